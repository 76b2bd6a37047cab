/*
 * Click listener that ignores the clicked view and calls the Opener's openFacebook action.
 */
package tech.torvotix.catmania.app;

import android.view.View;

public class OpenSocialFacebook implements View.OnClickListener {

	final Opener opener;

	OpenSocialFacebook(Opener opener) {
		this.opener = opener;
	}

	@Override
	public final void onClick(View v) {
		opener.openFacebook();
	}
}
