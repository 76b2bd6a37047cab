/*
 * Click listener that ignores the clicked view and calls the Opener's openSocialShare action.
 */
package tech.torvotix.catmania.app;

import android.view.View;

public class OpenSocialShare implements View.OnClickListener {

	final Opener opener;

	OpenSocialShare(Opener opener) {
		this.opener = opener;
	}

	@Override
	public final void onClick(View v) {
		opener.openSocialShare();
	}
}
