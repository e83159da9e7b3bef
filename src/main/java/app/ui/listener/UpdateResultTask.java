package app.ui.listener;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import com.brilaria.ui.LoginActivity;

import app.notice.PushHandler;
import app.task.NetTaskStatus;
import logging.ErrorLogger;
import model.LoginResult;
import updateprotocol.UpdateSession;

/**
 * Carries the update server's answer to a login onto the login screen's UI thread. With no
 * newer version the login goes on with the push connection; with a newer
 * version downloaded, its installer opens; anything else is shown as a failed login.
 */
public final class UpdateResultTask implements Runnable {
    public final LoginActivity activity;
    public final LoginResult result;
    public final UpdateSession info;
    public final String message;
    public final NetTaskStatus status;

    public UpdateResultTask(LoginActivity activity, LoginResult result, UpdateSession info, String message, NetTaskStatus status) {
        this.activity = activity;
        this.result = result;
        this.info = info;
        this.message = message;
        this.status = status;
    }

    @Override
    public void run() {
        // Both the network status and the login result must report success; either one alone falls
        // through to onResult as a failed login.
        boolean success = this.status == NetTaskStatus.NET_TASK_SUCCESS && this.result == LoginResult.BDN_LOGIN_SUCCESS;
        if (success && "UpdateServer no need update, OK".equals(this.message)) {
            // The update connection has done its part; the id and password go on to the push login.
            this.info.stop(NetTaskStatus.NET_TASK_COMPLETE);
            PushHandler.getInstance().startTask(this.activity, this.info.userId, this.info.password);
        } else if (success && "NeedToUpdate".equals(this.message)) {
            // The installer is looked for in the "temp" folder of the external cache, under the
            // file name the update session gives.
            File file = new File(new File(this.activity.getExternalCacheDir(), "temp"), this.info.updateFileInfo.fileName);
            // The update connection and the progress dialog close before the installer starts, so
            // they close even when starting it throws.
            this.info.stop(NetTaskStatus.NET_TASK_COMPLETE);
            this.activity.dismissProgressDialog();
            try {
                // The authority must match the FileProvider this package declares, or
                // getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the package installer open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                // A failure is only logged and no result reaches onResult.
                ErrorLogger.log(this, e);
            }
        } else {
            this.activity.onResult(this.status, this.result, this.message);
        }
    }
}
