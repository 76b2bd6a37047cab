/*
 * Checks the launcher activity: its texts and title icon, the intent each button starts, and that
 * a result from the wallpaper preview or the settings screen finishes it.
 */
package tech.torvotix.catmania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.torvotix.catmania.R;
import tech.torvotix.catmania.wallpaper.Service;
import tech.torvotix.catmania.wallpaper.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenerTest {

	private Opener opener;

	@Before
	public void launch() {
		// A fresh activity for each test, taken through create, start and resume by setup.
		opener = Robolectric.buildActivity(Opener.class).setup().get();
	}

	/**
	 * performClick is true only when a click listener ran; the intent returned is the next one the
	 * shadow recorded, or null if the click started none.
	 */
	private Intent click(int id) {
		assertTrue(opener.findViewById(id).performClick());
		return shadowOf(opener).getNextStartedActivity();
	}

	@Test
	public void opensWithTheOpenTextsAndTheTitleIcon() {
		assertEquals(opener.getString(R.string.opener_app_button_open), ((TextView) opener.findViewById(R.id.opener_app_button_open)).getText().toString());
		assertEquals(opener.getString(R.string.opener_app_text_open), ((TextView) opener.findViewById(R.id.opener_app_text)).getText().toString());
		// left_icon is a platform view id, looked up by name; a drawable in it shows that the
		// window title got its icon.
		int leftIcon = Resources.getSystem().getIdentifier("left_icon", "id", "android");
		assertNotNull(((ImageView) opener.getWindow().getDecorView().findViewById(leftIcon)).getDrawable());
	}

	@Test
	public void openWallpaperShowsThePreviewAndItsResultFinishes() {
		Intent intent = click(R.id.opener_app_button_open);
		// The picker is asked to preview this app's own Service, not just any live wallpaper.
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(opener, Service.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertFalse(opener.isFinishing());
		// Hands the activity onActivityResult for that intent, as the preview would on its return.
		shadowOf(opener).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(opener.isFinishing());
	}

	@Test
	public void settingsOpensTheSettingsScreenAndItsResultFinishes() {
		Intent intent = click(R.id.opener_app_button_settings);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// A cancelled settings screen finishes the activity as well.
		shadowOf(opener).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertTrue(opener.isFinishing());
	}

	@Test
	public void facebookViewsThePage() {
		Intent intent = click(R.id.opener_social_facebook);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The page address comes from the facebook_url string resource.
		assertEquals(opener.getString(R.string.facebook_url), intent.getDataString());
	}

	@Test
	public void shareOffersAChooserOfTextSenders() {
		Intent chooser = click(R.id.opener_social_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(opener.getString(R.string.pref_identech_social_share_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The text to send travels inside the chooser under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(opener.getString(R.string.pref_identech_social_share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(opener.getString(R.string.pref_identech_social_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void getMoreSearchesThePublishersApps() {
		Intent intent = click(R.id.opener_app_button_more);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The exact market: URI the button views.
		assertEquals("market://search?q=pub:example.studio", intent.getDataString());
	}
}
