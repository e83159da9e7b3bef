/*
 * Password-change screen. The clear button empties the three fields, and the change button checks
 * the entries locally and sends a change-password packet through the PushHandler singleton only
 * when they pass. Each failed check picks one string resource that is shown as a message; a
 * request that is sent shows nothing here.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import app.ui.AppContext;
import app.ui.BaseFragment;
import logging.ErrorLogger;

import com.brilaria.daolmini.R;

public final class ChangePasswordFragment extends BaseFragment implements View.OnClickListener
{
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;

    public ChangePasswordFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting_change_password, container, false);
        // Both buttons share onClick, which tells them apart by view id.
        for (int id : new int[] {R.id.btn_change, R.id.btn_init_all})
            view.findViewById(id).setOnClickListener(this);

        currentPasswordField = (EditText)view.findViewById(R.id.et_current_password);
        newPasswordField = (EditText)view.findViewById(R.id.et_new_password_1);
        confirmPasswordField = (EditText)view.findViewById(R.id.et_new_password_2);
        return view;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    /**
     * Checks run in a fixed order and the first failure wins: both the current and the new
     * password are non-empty, the new one equals its confirmation, it has at least 4 chars, and
     * every char is below 128. For example, "abc" typed twice fails the length check and shows
     * password_is_upper_4.
     */
    public final void onClick(View view)
    {
        AppContext.handleClick(view);
        int id = view.getId();
        int message = 0;
        if (id == R.id.btn_init_all) {
            currentPasswordField.setText("");
            newPasswordField.setText("");
            confirmPasswordField.setText("");

        } else if (id == R.id.btn_change) {
            String currentPassword = AppContext.textOf(currentPasswordField);
            String newPassword = AppContext.textOf(newPasswordField);
            String confirmPassword = AppContext.textOf(confirmPasswordField);
            // Each failing check sets message and breaks out of this block. An empty current or
            // new password falls out of the first check's body and sets input_request_info, so
            // showMessage never receives the initial 0.
            validation:
            {
                if (currentPassword.length() != 0 && newPassword.length() != 0)
                {
                    if (!newPassword.equals(confirmPassword)) {
                        message = R.string.incorrect_new_password;
                        break validation;

                    }
                    if (newPassword.length() >= 4)
                    {
                        // A char of 128 or above, such as an accented letter, rejects the password
                        // with password_is_alphanumeric_and_special_char.
                        char[] charArray = newPassword.toCharArray();
                        boolean nonAscii = false;
                        for (char ch : charArray) {
                            if (ch >= 128) {
                                nonAscii = true;
                                break;
                            }
                        }

                        if (!nonAscii) {
                            PushHandler pushHandler = PushHandler.getInstance();
                            // Both the success and the failure path return, so no message is
                            // shown; a failed send is only logged.
                            try {
                                PacketBuilder packet = new PacketBuilder();
                                packet.changePassword(currentPassword, newPassword);
                                pushHandler.sendPacket(packet);
                                return;
                            } catch (Exception e) {
                                ErrorLogger.log(pushHandler, e);
                                return;
                            }

                        }
                        message = R.string.password_is_alphanumeric_and_special_char;
                        break validation;

                    }
                    message = R.string.password_is_upper_4;
                    break validation;

                }
                message = R.string.input_request_info;
            }
            showMessage(getString(message));
        }
    }
}
