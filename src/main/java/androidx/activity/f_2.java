package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brilaria.daolmini.R;
import com.brilaria.ui.JoinActivity;

import app.ui.listener.FinishOnDismissListener;
import app.task.NetTaskStatus;
import app.notice.PushHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one of several tasks chosen by kind. What owner, index and data hold depends on kind.
 */
public final class f_2 implements Runnable {
    public int kind;
    public final Object owner;
    public final int index;
    public final Object data;

    public f_2(Object owner, int index, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.data = data;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.owner;
        int i2 = this.index;
        Object obj2 = this.data;
        switch (i) {
            default:
                JoinActivity joinActivity = (JoinActivity) obj;
                String message = (String) obj2;
                int i6 = JoinActivity.DEFAULT_VALUE;
                joinActivity.getClass();
                // The listener is removed first so no further push callbacks arrive. Status 9
                // counts as success, and only the success alert has a dismiss handler.
                PushHandler.getInstance().removeListener(joinActivity);
                joinActivity.dismissProgressDialog();
                if (i2 == 9) {
                    joinActivity.showAlert(joinActivity.getString(R.string.success), message).setOnDismissListener(new FinishOnDismissListener(2, joinActivity));
                } else {
                    joinActivity.showAlert(joinActivity.getString(R.string.failed), message);
                }
                // Stopped as complete whatever the outcome.
                PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_COMPLETE);
                return;
        }
    }
}
