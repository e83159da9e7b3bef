/*
 * Wraps a deferred step that runs after a connection attempt, with kind choosing one branch in
 * run(). The four Object fields are cast differently in each branch, so the constructor's
 * arguments must match the kind. Kinds 2 to 4 call a start method on owner, passing first as the
 * listener and second and third as strings. Kind 5 either reads the join form from owner and sends
 * it through the push handler, or shows a failure alert. Any other kind shows a login failure
 * alert, or clears the session listeners and replaces the login screen with the main screen.
 */
package app.menu;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;

import com.brilaria.daolmini.R;
import com.brilaria.ui.JoinActivity;
import com.brilaria.ui.LoginActivity;
import com.brilaria.ui.MainActivity;

import app.trade.net.SessionManager;
import app.trade.net.ResponseListener;
import app.notice.PushHandler;
import app.notice.TaskListener;
import event.RegisterResultEvent;
import updateprotocol.UpdateSession;
import updateprotocol.UpdateListener;
import app.task.NetTaskStatus;
import app.protocol.PacketBuilder;
import app.ui.AppContext;
import app.ui.PermissionActivity;
import model.LoginResult;
import logging.ErrorLogger;
import config.AppConfig;

/**
 * Runs the step that follows a connection attempt, chosen by kind: restart the trade session (2),
 * the push task (3) or the update login (4), send the join request (5), or end the login (any
 * other kind). The meaning and type of owner, first,
 * second and third depend on kind, so a mismatched combination fails with ClassCastException when
 * run.
 */
public final class ConnectionFollowUp implements Runnable {

	// Selects which deferred action run() performs
	public final int kind;
	/**
	 * Receiver of the call: a SessionManager, PushHandler or UpdateSession for kinds 2 to 4, a
	 * JoinActivity for kind 5, and a LoginActivity otherwise.
	 */
	public final Object owner;
	/**
	 * A listener for kinds 2 to 4, the NetTaskStatus for kind 5, and the LoginResult in the
	 * default branch.
	 */
	public final Object first;
	/**
	 * A string for kinds 2 to 4, a PushHandler that may be null for kind 5, and the fallback toast
	 * text after a successful login.
	 */
	public final Object second;
	/**
	 * A string for kinds 2 to 4, a LoginResult for kind 5 and a NetTaskStatus in the default
	 * branch; the last two branches read it only on their failure path.
	 */
	public final Object third;

	public ConnectionFollowUp(Object owner, Object first, Object second, Object third, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public void run() {
		switch (kind) {
		case 2:
			((SessionManager) owner).start((ResponseListener) first, (String) second, (String) third);

			return;
		case 3:
			((PushHandler) owner).startTask((TaskListener) first, (String) second, (String) third);

			return;
		case 4:
			((UpdateSession) owner).startUpdate((UpdateListener) first, (String) second, (String) third);

			return;
		case 5:
			NetTaskStatus status = (NetTaskStatus) first;
			PushHandler pushHandler = (PushHandler) second;
			JoinActivity joinActivity = (JoinActivity) owner;

			// A successful status with a null handler still takes the failure branch.
			if (status == NetTaskStatus.NET_TASK_SUCCESS && pushHandler != null) {
				String idStr = JoinActivity.removeSpaces(joinActivity.idInput);
				String passwordStr = AppContext.textOf(joinActivity.password1Input);
				String nameStr = JoinActivity.removeSpaces(joinActivity.nameInput);
				String emailStr = JoinActivity.removeSpaces(joinActivity.emailInput);
				String phoneStr = JoinActivity.removeSpaces(joinActivity.mobileInput);
				String bankStr = JoinActivity.removeSpaces(joinActivity.accountInput);
				String bankHolderStr = JoinActivity.removeSpaces(joinActivity.ownerInput);
				String recomIdStr = JoinActivity.removeSpaces(joinActivity.recommenderInput);
				String bankNameStr = joinActivity.bankSpinner.getSelectedItem().toString();
				// The activity is registered for RegisterResultEvent before the packet goes out,
				// and the registration is undone below when building or sending throws.
				PushHandler.getInstance().addListener(RegisterResultEvent.class, joinActivity);
				boolean flag = false;
				try {
					PacketBuilder pb = new PacketBuilder();
					pb.writeAuthDetails(idStr, nameStr, passwordStr, emailStr, phoneStr,
							bankNameStr, bankStr, bankHolderStr, recomIdStr);
					pushHandler.sendPacket(pb);
					// Set only when writeAuthDetails and sendPacket both return without throwing.
					flag = true;
				}
				catch (Exception ex) {
					ErrorLogger.log(pushHandler, ex);
				}

				// On success a cancellable progress dialog is shown while the result is awaited.
				if (flag) {
					joinActivity.showProgressWithCancel(null);
				}
				else {
					PushHandler.getInstance().removeListener(joinActivity);
				}
			}
			else {
				joinActivity.dismissProgressDialog();
				if (pushHandler != null) {
					// Stops the push task and passes NET_TASK_NONE as its status.
					pushHandler.stopTask(NetTaskStatus.NET_TASK_NONE);
				}

				LoginResult loginResult = (LoginResult) third;
				String detail = "(";
				// For a result code C and a status description D, the alert reads the
				// connect_server_failed text followed by (C, D).
				detail = detail
						+ loginResult.getCode() + ", " + status.getDescription() + ")";
				String failedText = joinActivity.getString(R.string.connect_server_failed);
				joinActivity.showAlert(null, failedText + detail);
			}

			return;
		default:
			LoginResult result = (LoginResult) first;

			// Any result other than BDN_LOGIN_SUCCESS shows the same kind of alert, built from
			// this result's code and the network status, and the activity stays open.
			if (result != LoginResult.BDN_LOGIN_SUCCESS) {
				LoginActivity activity = (LoginActivity) owner;
				NetTaskStatus netStatus = (NetTaskStatus) third;
				String detail = "(";
				detail += result.getCode() + ", " + netStatus.getDescription() + ")";
				String failedText = activity.getString(R.string.connect_server_failed);

				activity.showAlert(null, failedText + detail);
			}
			else {
				LoginActivity activity = (LoginActivity) owner;
				String pendingMessage = activity.pendingMessage;
				String toastText = pendingMessage;
				// A pending message on the activity takes precedence over second as the toast text.
				if (pendingMessage == null) {
					toastText = (String) second;
				}
				PermissionActivity.showToast(toastText);

				// Clears the login screen from the update session and the push handler, and from
				// the trade session when it is enabled, so none of them keep a reference to the
				// activity being finished.
				UpdateSession.getInstance().loginActivity = null;
				PushHandler.getInstance().listener = null;
				if (AppConfig.tradeSessionEnabled) {
					SessionManager.getInstance().listener = null;
				}

				Intent nextIntent = new Intent(activity, MainActivity.class);
				// NEW_TASK together with CLEAR_TASK replaces the whole task, so MainActivity
				// becomes its root and Back does not return to the login screen.
				nextIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP |
								Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(nextIntent);
				activity.finish();
			}

			return;
		}
	}
}
