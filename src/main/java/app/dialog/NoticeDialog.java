/*
 * Dialog that shows one notice and, for notices that must be read, blocks closing until the read
 * button is pressed. newInstance keeps the Notice in a field. onCreateView fills in the title,
 * date-time and content and sets mustRead. onStart widens the window, and onViewCreated turns off
 * cancelling while mustRead holds. The read button clears mustRead, stores a per-notice flag and
 * sends a message through PushHandler; the close button then calls notifyListener(true) and
 * dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.config.Notice;
import app.notice.PushHandler;
import config.FeatureFlags;
import androidx.core.text.HtmlCompat;
import app.ui.BaseDialogFragment;
import view.AppValues;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    public Notice notice;

    public Button readButton;
    public Button closeButton;

    /**
     * True while a type 2 or 3 notice is unread; it disables close and cancelling until the read
     * button clears it.
     */
    public boolean mustRead = false;

    public NoticeDialog() { }

    public static NoticeDialog newInstance(Notice notice) {
        // A null notice, a null category or an empty title yields null instead of a dialog.
        if (notice == null || notice.category == null || notice.title.length() == 0) {
            return null;
        }
        NoticeDialog dialog = new NoticeDialog();
        dialog.notice = notice;
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_notice, container);
        readButton = (Button) root.findViewById(R.id.btn_read);
        closeButton = (Button) root.findViewById(R.id.btn_close);
        readButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        TextView tv;
        tv = (TextView) root.findViewById(R.id.tv_title);
        tv.setText(notice.title);
        tv = (TextView) root.findViewById(R.id.tv_date);
        String datetime = notice.date + " " + notice.time;
        tv.setText(datetime);
        tv = (TextView) root.findViewById(R.id.tv_message);
        String content = notice.content;
        CharSequence text = content;
        // Content starting with "<!DOCTYPE" or "<p>" is rendered as legacy-mode HTML; anything
        // else is shown as plain text.
        if (content.startsWith("<!DOCTYPE") || content.startsWith("<p>")) {
            text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY);
        }
        tv.setText(text);
        // Lets links in the content respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        mustRead = false;
        if ((notice.type == 2 || notice.type == 3) && !AppValues.isNoticeRead(notice.id)) {
            mustRead = true;
        }
        // Notices that need no reading hide the read button and leave close enabled.
        if (mustRead) {
            closeButton.setEnabled(false);
        } else {
            readButton.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // 90% of the screen width, e.g. 1080 px gives 972; the height follows the content.
                int width = (int) (metrics.widthPixels * 0.9);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both the fragment and the dialog flags are set, so back presses and outside touches
            // cannot dismiss an unread mandatory notice.
            setCancelable(!mustRead);
            dialog.setCancelable(!mustRead);
            dialog.setCanceledOnTouchOutside(!mustRead);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.cdr_transparent);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_read) {
            mustRead = false;
            readButton.setEnabled(false);
            closeButton.setEnabled(true);
            setCancelable(true);
            // The key joins a fixed prefix and the notice id, e.g. id 42 gives
            // MustReadNoticeId_42.
            String key = "MustReadNoticeId_" + notice.id;
            FeatureFlags.putBoolean(key, true);
            PushHandler.getInstance().sendMessage(getString(R.string.action_notice_read_ok, notice.id));
        } else if (id == R.id.btn_close) {
            // Ignores close while mustRead still holds, even though the button is disabled then.
            if (mustRead) {
                return;
            }
            notifyListener(true);
            dismiss();
        }
    }

}
