/*
 * Click listener that ignores the clicked view and calls the Opener's getMore action.
 */
package tech.torvotix.catmania.app;

import android.view.View;

public class GetMore implements View.OnClickListener {

	final Opener opener;

	GetMore(Opener opener) {
		this.opener = opener;
	}

	@Override
	public final void onClick(View v) {
		opener.getMore();
	}
}
