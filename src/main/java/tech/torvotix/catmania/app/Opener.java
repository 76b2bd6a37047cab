/*
 * Launcher screen whose buttons each get a small listener that calls back one of the public open
 * methods here. The wallpaper picker and the settings screen are started for a result with the
 * same request code, and onActivityResult finishes this activity when either returns. The other
 * actions start plain activities and leave this screen open. An API-level check picks between
 * opening this app's wallpaper preview directly and opening the generic chooser with a toast
 * naming the app, and onCreate labels the button to match.
 */
package tech.torvotix.catmania.app;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import tech.torvotix.catmania.R;
import tech.torvotix.catmania.wallpaper.Service;
import tech.torvotix.catmania.wallpaper.SettingsActivity;

public class Opener extends Activity {

	/**
	 * Request code shared by both startActivityForResult calls; onActivityResult compares against
	 * it to decide whether to close.
	 */
	private int requestCode = 1;
	/**
	 * Filled in onCreate and only read by the pre-Jelly Bean toast, so openWallpaper relies on
	 * onCreate having run.
	 */
	private String appName;

	public final void openWallpaper() {
		Intent intent = new Intent();
		// From API 16 the preview of this app's own Service can be opened directly; older systems
		// only offer the full chooser, so the toast tells the user which entry to pick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, Service.class));
			startActivityForResult(intent, requestCode);
		} else {
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivityForResult(intent, requestCode);
			Toast.makeText(this, getResources().getString(R.string.opener_app_toast_prefix)+" '"+appName+"'", Toast.LENGTH_LONG).show();
		}
	}

	public final void openFacebook() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(getResources().getString(R.string.facebook_url)));
		startActivity(intent);
	}

	public final void openSocialShare() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Marks the share target so it is cleared from this task when the task is reset.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.pref_identech_social_share_subject));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.pref_identech_social_share_text));
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.pref_identech_social_share_chooser)));
	}

	public final void openWallpaperSettings() {
		startActivityForResult(new Intent(this, SettingsActivity.class), requestCode);
	}

	public final void getMore() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:example.studio"));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so a cancelled picker or a backed-out settings screen
		// also closes this activity.
		if (requestCode == this.requestCode) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appName = getResources().getString(R.string.app_name);
		// Window features must be requested before setContentView; the icon drawable can only be
		// set once the feature exists.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.opener_activity);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.wallpaper_icon);

		ImageButton opener_social_facebook = findViewById(R.id.opener_social_facebook);
		ImageButton opener_social_share = findViewById(R.id.opener_social_share);
		Button buttonOpenWallpaper = findViewById(R.id.opener_app_button_open);
		TextView textOpenWallpaper = findViewById(R.id.opener_app_text);
		Button buttonSettings = findViewById(R.id.opener_app_button_settings);
		Button buttonGetMore = findViewById(R.id.opener_app_button_more);

		// Same API check as openWallpaper, so the label describes what a click will actually open.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			buttonOpenWallpaper.setText(R.string.opener_app_button_open);
			textOpenWallpaper.setText(R.string.opener_app_text_open);
		} else {
			buttonOpenWallpaper.setText(R.string.opener_app_button_select);
			textOpenWallpaper.setText(R.string.opener_app_text_select);
		}
		buttonOpenWallpaper.setOnClickListener(new OpenWallpaper(this));
		buttonSettings.setOnClickListener(new OpenWallpaperSettings(this));
		opener_social_facebook.setOnClickListener(new OpenSocialFacebook(this));
		opener_social_share.setOnClickListener(new OpenSocialShare(this));
		buttonGetMore.setOnClickListener(new GetMore(this));
	}
}
