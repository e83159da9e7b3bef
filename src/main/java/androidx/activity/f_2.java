package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.emoji2.text.k_2;
import androidx.fragment.app.o_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brilaria.daolmini.R;
import com.brilaria.ui.JoinActivity;

import app.ui.decor.ActivityRefHolder;
import config.AppConfig;
import app.ui.listener.ActivityDismissListener;
import net.NetTaskStatus;
import permission.PermissionCallbacks;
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

    public f_2(int index, ArrayList list) {
        this(list, index, null);
    }

    public f_2(k_2 initCallback, int index) {
        this(createCallbackList(initCallback), index, null);
    }

    /**
     * This constructor and the next differ only in parameter order.
     */
    public f_2(Object owner, int index, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.data = data;
    }

    public f_2(Object owner, Object data, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.index = index;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the callbacks. A null
     * list is rejected.
     */
    public f_2(List list, int index, Throwable error) {
        this.kind = 4;
        if (list == null) {
            throw new NullPointerException("initCallbacks cannot be null");
        }
        this.data = new ArrayList(list);
        this.index = index;
        this.owner = error;
    }

    /**
     * Builds a one-element list. Null is rejected before any list is made.
     */
    private static List createCallbackList(k_2 initCallback) {
        k_2[] initCallbackArr = new k_2[1];
        if (initCallback != null) {
            initCallbackArr[0] = initCallback;
            return Arrays.asList(initCallbackArr);
        }
        throw new NullPointerException("initCallback cannot be null");
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.owner;
        int i2 = this.index;
        Object obj2 = this.data;
        switch (i) {
            case 0:
                androidx.activity.result.g_2 activityResultRegistry = (androidx.activity.result.g_2) obj;
                Object result = ((o_2) obj2).a;
                // An index with no key drops the result.
                String str = (String) activityResultRegistry.b.get(i2);
                if (str != null) {
                    androidx.activity.result.e_2 resultRecord = (androidx.activity.result.e_2) activityResultRegistry.f.get(str);
                    if (resultRecord != null) {
                        androidx.activity.result.c_2 resultCallback = resultRecord.a;
                        if (resultCallback != null) {
                            // The result reaches the callback only if the key could be removed
                            // from e, so it is delivered at most once per entry.
                            if (activityResultRegistry.e.remove(str)) {
                                resultCallback.a(result);
                                return;
                            }
                            return;
                        }
                    }
                    // With no record or no callback, the result is kept in g under the key.
                    activityResultRegistry.h.remove(str);
                    activityResultRegistry.g.put(str, result);
                    return;
                }
                return;
            case 1:
                ((androidx.activity.result.g_2) obj).a(i2, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) obj2));
                return;
            case 2:
                String[] permissions = (String[]) obj2;
                int[] grantResults = new int[permissions.length];
                Activity activity = (Activity) obj;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                for (int i3 = 0; i3 < length; i3++) {
                    // Reports the current grant state of each permission without prompting. Each
                    // entry is 0 if granted and -1 if denied.
                    grantResults[i3] = packageManager.checkPermission(permissions[i3], packageName);
                }
                ((PermissionCallbacks) activity).onRequestPermissionsResult(i2, permissions, grantResults);
                return;
            case 3:
                AppConfig appConfig = (AppConfig) ((ActivityRefHolder) obj2).config;
                // Nothing happens when no config is attached.
                if (appConfig != null) {
                    appConfig.onStatusChanged(i2);
                    return;
                }
                return;
            case 4:
                List list = (List) obj2;
                int size = list.size();
                // Index 1 selects b() on every callback. Any other value selects a().
                if (i2 != 1) {
                    for (int i4 = 0; i4 < size; i4++) {
                        ((k_2) list.get(i4)).a();
                    }
                    return;
                }
                for (int i5 = 0; i5 < size; i5++) {
                    ((k_2) list.get(i5)).b();
                }
                return;
            case 5:
                ((BottomSheetBehavior) obj).F((View) obj2, i2, false);
                return;
            default:
                JoinActivity joinActivity = (JoinActivity) obj;
                String message = (String) obj2;
                int i6 = JoinActivity.DEFAULT_VALUE;
                joinActivity.getClass();
                // The listener is removed first so no further push callbacks arrive. Status 9
                // counts as success, and only the success alert has a dismiss handler.
                PushHandler.getInstance().removeListener(joinActivity);
                joinActivity.hideLoading();
                if (i2 == 9) {
                    joinActivity.showAlert(joinActivity.getString(R.string.success), message).setOnDismissListener(new ActivityDismissListener(2, joinActivity));
                } else {
                    joinActivity.showAlert(joinActivity.getString(R.string.failed), message);
                }
                // Stopped as complete whatever the outcome.
                PushHandler.getInstance().stopTask(NetTaskStatus.NET_TASK_COMPLETE);
                return;
        }
    }
}
