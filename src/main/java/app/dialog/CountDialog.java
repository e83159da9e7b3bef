/*
 * Number-pad dialog for editing a whole-number count. The starting value comes from the "Count"
 * argument in onCreate. onCreateView wires every pad button to onClick and shows the value.
 * onClick replaces the value, adds to it, resets it or closes the dialog. The positive and
 * negative buttons report true or false through notifyListener before dismissing, leaving the
 * final value in the public count field.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.ui.BaseDialogFragment;

public class CountDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Current value; the add buttons clamp it at 0, while the count buttons set it directly to 1,
     * 2, 3, 5 or 10.
     */
    public int count;

    /**
     * Kept so onClick can refresh the shown number after each change.
     */
    public TextView countView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle args = getArguments();
        if (args != null) {
            // A missing key yields 0.
            count = args.getInt("Count");
        }

        setStyle(STYLE_NO_TITLE, 0);
        setStyle(STYLE_NO_FRAME, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_count_number_pad, container);
        int[] buttons = {
                R.id.btn_positive, R.id.btn_negative, R.id.btn_number_minus, R.id.btn_number_plus, R.id.btn_clear,
                R.id.btn_count_1, R.id.btn_count_2, R.id.btn_count_3, R.id.btn_count_5, R.id.btn_count_10,
                R.id.btn_number_1, R.id.btn_number_2, R.id.btn_number_3, R.id.btn_number_5, R.id.btn_number_10
        };
        View button;
        // Every id must exist in the inflated layout, since findViewById's result is used without
        // a null check.
        for (int id : buttons) {
            button = root.findViewById(id);
            button.setOnClickListener(this);
        }

        countView = (TextView) root.findViewById(R.id.tv_count);
        countView.setText(String.valueOf(count));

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

        // Confirm and cancel both dismiss; the boolean tells the listener which one was pressed.
        if (id == R.id.btn_positive) {
            notifyListener(true);
            dismiss();
            return;
        }
        if (id == R.id.btn_negative) {
            notifyListener(false);
            dismiss();
            return;
        }
        if (id == R.id.btn_clear) {
            count = 0;
            countView.setText("0");
            return;
        }

        // btn_count_* set the count, btn_number_* add to it
        int diff = 0;
        // When true, diff replaces count; when false, diff is added to it. An id that matches no
        // branch leaves diff at 0, so nothing changes.
        boolean override = false;
        if (id == R.id.btn_count_1) {
            diff = 1;
            override = true;
        } else if (id == R.id.btn_count_2) {
            diff = 2;
            override = true;
        } else if (id == R.id.btn_count_3) {
            diff = 3;
            override = true;
        } else if (id == R.id.btn_count_5) {
            diff = 5;
            override = true;
        } else if (id == R.id.btn_count_10) {
            diff = 10;
            override = true;
        } else if (id == R.id.btn_number_minus) {
            diff = -1;
        } else if (id == R.id.btn_number_1) {
            diff = 1;
        } else if (id == R.id.btn_number_2) {
            diff = 2;
        } else if (id == R.id.btn_number_3) {
            diff = 3;
        } else if (id == R.id.btn_number_5) {
            diff = 5;
        } else if (id == R.id.btn_number_10) {
            diff = 10;
        } else if (id == R.id.btn_number_plus) {
            // Same step as btn_number_1.
            diff = 1;
        }

        // Example: count 7 and btn_count_3 gives 3; count 2 and btn_number_5 gives 7; count 0 and
        // btn_number_minus gives -1, which is clamped to 0.
        if (diff != 0) {
            if (override) {
                count = diff;
            } else {
                int temp = count;
                temp += diff;
                if (temp < 0) {
                    temp = 0;
                }
                count = temp;
            }
            countView.setText(String.valueOf(count));
        }
    }

}
