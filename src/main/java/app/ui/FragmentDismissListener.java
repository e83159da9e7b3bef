/*
 * Receives a BaseDialogFragment's outcome; cancelling the dialog reports isAgree as false.
 */
package app.ui;

public interface FragmentDismissListener {
	void onResult(BaseDialogFragment dialog, boolean isAgree);
}
