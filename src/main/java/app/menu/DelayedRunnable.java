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
 * Runs one of several deferred actions chosen by kind. The meaning and type of owner, first,
 * second and third depend on kind, so a mismatched combination fails with ClassCastException when
 * run.
 */
public final class DelayedRunnable implements Runnable {

	// Selects which deferred action run() performs
	public final int kind;
	public final Object owner;
	public final Object first;
	public final Object second;
	public final Object third;

	public DelayedRunnable(Object owner, Object first, Object second, Object third, int kind) {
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
			NetTaskStatus p1 = (NetTaskStatus) first;
			PushHandler p2 = (PushHandler) second;
			JoinActivity p4 = (JoinActivity) owner;

			// Only a successful status with a handler sends the join request. Any other status
			// takes the failure branch, where third must be a LoginResult.
			if (p1 == NetTaskStatus.NET_TASK_SUCCESS && p2 != null) {
				String idStr = JoinActivity.removeSpaces(p4.idInput);
				String passwordStr = AppContext.textOf(p4.password1Input);
				String nameStr = JoinActivity.removeSpaces(p4.nameInput);
				String emailStr = JoinActivity.removeSpaces(p4.emailInput);
				String phoneStr = JoinActivity.removeSpaces(p4.mobileInput);
				String bankStr = JoinActivity.removeSpaces(p4.accountInput);
				String bankHolderStr = JoinActivity.removeSpaces(p4.ownerInput);
				String recomIdStr = JoinActivity.removeSpaces(p4.recommenderInput);
				String bankNameStr = p4.bankSpinner.getSelectedItem().toString();
				// The activity is registered before the packet is sent so it can receive the
				// reply. It is unregistered again if building or sending throws.
				PushHandler.getInstance().addListener(RegisterResultEvent.class, p4);
				boolean flag = false;
				try {
					PacketBuilder pb = new PacketBuilder();
					pb.writeAuthDetails(idStr, nameStr, passwordStr, emailStr, phoneStr,
							bankNameStr, bankStr, bankHolderStr, recomIdStr);
					p2.sendPacket(pb);
					flag = true;
				}
				catch (Exception ex) {
					ErrorLogger.logError(p2, ex);
				}

				if (flag) {
					p4.showProgressWithCancel(null);
				}
				else {
					PushHandler.getInstance().removeListener(p4);
				}
			}
			else {
				p4.dismissProgressDialog();
				if (p2 != null) {
					p2.stopTask(NetTaskStatus.NET_TASK_NONE);
				}

				LoginResult p3 = (LoginResult) third;
				// With code 7 the alert reads the connect_server_failed text followed by "(7, "
				// plus the status description and ")".
				String str = "(";
				str = str
						+ p3.getCode() + ", " + p1.getDescription() + ")";
				String str2 = p4.getString(R.string.connect_server_failed);
				p4.showAlert(null, str2 + str);
			}

			return;
		// Every kind other than 0 to 5 is handled here, with first as the LoginResult and third as
		// the status.
		default:
			LoginResult result = (LoginResult) first;

			if (result != LoginResult.BDN_LOGIN_SUCCESS) {
				result.toString();

				LoginActivity activity = (LoginActivity) owner;
				LoginResult res = (LoginResult) first;
				NetTaskStatus ns = (NetTaskStatus) third;
				String str = "(";
				str += res.getCode() + ", " + ns.getDescription() + ")";
				String str2 = activity.getString(R.string.connect_server_failed);

				activity.showAlert(null, str2 + str);
			}
			else {
				LoginActivity activity = (LoginActivity) owner;
				String loginErrandMsg = activity.pendingValue;
				String nextValue = loginErrandMsg;
				// A pending value on the activity takes precedence over second as the toast text.
				if (loginErrandMsg == null) {
					nextValue = (String) second;
				}
				PermissionActivity.showToast(nextValue);

				activity.getClass();
				// Listener references to this activity are cleared before it finishes, so the
				// singletons stop calling back into it.
				UpdateSession.getInstance().loginActivity = null;
				PushHandler.getInstance().listener = null;
				if (AppConfig.tradeSessionEnabled) {
					SessionManager.getInstance().listener = null;
				}

				Intent nextIntent = new Intent(activity, MainActivity.class);
				// These flags start MainActivity in a fresh task with the old one cleared, so Back
				// does not return to login.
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
