/*
 * Click listener that ignores the clicked view and calls the Opener's openWallpaper action.
 */
package tech.torvotix.catmania.app;

import android.view.View;

public class OpenWallpaper implements View.OnClickListener {

	final Opener opener;

	OpenWallpaper(Opener opener) {
		this.opener = opener;
	}

	@Override
	public final void onClick(View v) {
		opener.openWallpaper();
	}
}
