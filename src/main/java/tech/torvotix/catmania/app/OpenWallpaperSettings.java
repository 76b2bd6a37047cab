/*
 * Click listener that ignores the clicked view and calls the Opener's openWallpaperSettings
 * action.
 */
package tech.torvotix.catmania.app;

import android.view.View;

public class OpenWallpaperSettings implements View.OnClickListener {

	final Opener opener;

	OpenWallpaperSettings(Opener opener) {
		this.opener = opener;
	}

	@Override
	public final void onClick(View v) {
		opener.openWallpaperSettings();
	}
}
