/*
 * Confirmation dialog showing a message, an optional second message and one or two buttons. create
 * packs the texts, a dialog type and a vertical position into arguments, and onCreate unpacks
 * them. onCreateView builds the layout, hiding or relabelling buttons by type and attaching a
 * layout listener when a position is requested. A positive or negative click reports true or false
 * through notifyListener and then dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.ui.BaseDialogFragment;
import enums.IntEnums;

public class MessageDialog extends BaseDialogFragment implements View.OnClickListener {

    public int dialogType;
    public String message;
    public String bottomMessage;
    public int defaultCount = 0;
    /**
     * -1 means no repositioning; any other value makes onCreateView attach a
     * VerticalPositionListener.
     */
    public int verticalPosition = -1;

    public MessageDialog() { }

    /**
     * Returns null for a null or empty message, so callers must check before showing it.
     */
    public static MessageDialog create(String message, String bottomMessage, int verticalPosition) {
        if (message == null || message.length() == 0) {
            return null;
        }
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        // The type is stored as an int and turned back by indexing IntEnums.values(3) in onCreate,
        // so the stored number must be a valid index into that array.
        args.putInt("DialogType", IntEnums.ordinal(2));
        args.putString("Message", message);
        // BottomMessage is left out when empty, so onCreate reads null and the bottom text view is
        // hidden.
        if (bottomMessage != null && bottomMessage.length() > 0) {
            args.putString("BottomMessage", bottomMessage);
        }
        args.putInt("VerticalPosition", verticalPosition);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle args = getArguments();
        if (args != null) {
            dialogType = IntEnums.values(3)[args.getInt("DialogType")];
            message = args.getString("Message");
            bottomMessage = args.getString("BottomMessage");
            verticalPosition = args.getInt("VerticalPosition");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_custom, container);
        int[] buttons = { R.id.btn_positive, R.id.btn_negative };
        Button btn;
        for (int id : buttons) {
            btn = (Button) root.findViewById(id);
            btn.setOnClickListener(this);
        }

        TextView tv;
        tv = (TextView) root.findViewById(R.id.tv_message);
        tv.setText(message);
        if (bottomMessage != null && bottomMessage.length() > 0) {
            tv = (TextView) root.findViewById(R.id.tv_bottom_message);
            tv.setText(bottomMessage);
        } else {
            tv = (TextView) root.findViewById(R.id.tv_bottom_message);
            tv.setVisibility(View.GONE);
        }

        // Type 1 shows only the positive button; type 3 keeps both but labels them yes and no; any
        // other type keeps both with the layout's labels.
        if (dialogType == 1) {
            btn = (Button) root.findViewById(R.id.btn_negative);
            btn.setVisibility(View.GONE);
        } else if (dialogType == 3) {
            Button btnPositive = (Button) root.findViewById(R.id.btn_positive);
            btnPositive.setText(R.string.yes);
            Button btnNegative = (Button) root.findViewById(R.id.btn_negative);
            btnNegative.setText(R.string.no);
        }
        if (verticalPosition != -1) {
            root.addOnLayoutChangeListener(new VerticalPositionListener(this));
        }

        return root;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.cdr_transparent);
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_positive) {
            notifyListener(true);
        } else if (id == R.id.btn_negative) {
            notifyListener(false);
        } else {
            // Clicks on other views are ignored and do not dismiss.
            return;
        }
        dismiss();
    }
}
