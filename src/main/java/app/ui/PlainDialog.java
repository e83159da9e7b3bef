/*
 * Dialog that builds its own content from a layout with a title, an optional message and up to two
 * buttons. Button clicks are routed through ButtonClickListener, so listeners receive this dialog
 * and a DialogInterface button constant.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.ui.listener.ExitConfirmClickListener;

public final class PlainDialog extends Dialog {
    public static final int DEFAULT_VALUE = 0;

    public PlainDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Set by setupLayout and by PermissionActivity's progress dialog, which updates its text.
     */
    public TextView messageView = null;

    public final void setupLayout(
            Context context,
            String title,
            String message,
            String positiveText,
            ExitConfirmClickListener positiveListener,
            String negativeText,
            DialogInterface.OnClickListener negativeListener
    ) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.xdialog, null);

        TextView titleView = (TextView) mainView.findViewById(R.id.tv_title);
        titleView.setText(title);

        if (positiveText != null) {
            Button button = (Button)mainView.findViewById(R.id.btn_positive);
            button.setText(positiveText);

            // A positive button with no listener is shown but has no click handler.
            if (positiveListener != null) {
                mainView.findViewById(R.id.btn_positive).setOnClickListener(
                        new ButtonClickListener(this,positiveListener, 0)
                );
            }
        } else {
            mainView.findViewById(R.id.btn_positive).setVisibility(View.GONE);
        }

        // Giving negativeText needs a non-null negativeListener, since the click calls it
        // unchecked. showAlert passes OK with DismissClickListener here, so its one button closes
        // the alert.
        if (null != negativeText) {
            Button button = (Button) mainView.findViewById(R.id.btn_negative);
            button.setText(negativeText);
            mainView.findViewById(R.id.btn_negative).setOnClickListener(
                    new ButtonClickListener(this, negativeListener, 1)
            );
        } else {
            mainView.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        }

        // The third button is always hidden.
        mainView.findViewById(R.id.btn_other).setVisibility(View.GONE);

        messageView = (TextView) mainView.findViewById(R.id.tv_message);
        if (message != null) {
            messageView.setText(message);
        } else {
            // A null message hides the message view; an empty one keeps it visible but blank.
            messageView.setVisibility(View.GONE);
        }

        setContentView(mainView);
    }
}
