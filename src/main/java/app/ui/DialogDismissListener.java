/*
 * Clears the activity's dialog field on dismiss: mode 0 clears the progress dialog and any other
 * mode clears the alert dialog.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final PermissionActivity owner;
	public final int mode;

	public DialogDismissListener(PermissionActivity activity, int mode) {
		this.mode = mode;
		owner = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		switch (mode) {
		case 0:
			// The identity check keeps a newer dialog stored in the field from being cleared.
			if (owner.progressDialog == dialog) {
				owner.progressDialog = null;
			}
			break;
		default:
			if (owner.alertDialog == dialog) {
				owner.alertDialog = null;
			}
			break;
		}
	}
}
