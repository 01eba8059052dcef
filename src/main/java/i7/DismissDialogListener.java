/*
 * Closes the clicked dialog, then tells the iWeb it was dismissed; the button index is ignored.
 */
package i7;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final iWeb web;

	DismissDialogListener(iWeb web) {
		this.web = web;
	}

	@Override
	public final void onClick(DialogInterface p1, int p2) {
		p1.dismiss();
		this.web.DialogDismiss();
	}
}
