/*
 * Registration screen that strips spaces from its fields and checks them in a fixed order, showing
 * only the first failing message in an alert. If every check passes, it looks up the server for
 * the user id and copies that server's host and ports into the static ServerEndpoints fields. It
 * then starts a PushHandler task with this activity and shows a cancelable progress dialog. Task
 * completion and RegisterResultEvent callbacks are moved to the main thread through mainHandler as
 * ConnectionFollowUp and JoinResultTask runnables.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.listener.JoinResultTask;
import androidx.appcompat.widget.AppCompatSpinner;

import com.brilaria.daolmini.R;

import app.notice.EventCallback;
import app.notice.PushHandler;
import app.notice.TaskListener;
import app.protocol.ServerConfig;
import app.ui.AppContext;
import app.ui.ServerEndpoints;
import app.ui.PermissionActivity;
import app.ui.listener.TaskCancelListener;

import event.RegisterResultEvent;

import app.menu.ConnectionFollowUp;

import app.task.NetTaskStatus;

import model.LoginResult;

import config.AppConfig;

public class JoinActivity extends PermissionActivity implements View.OnClickListener, TaskListener, EventCallback {
    public static final int DEFAULT_VALUE;
    public EditText accountInput;
    public EditText idInput;
    public EditText password1Input;
    public EditText emailInput;
    public AppCompatSpinner bankSpinner;
    public EditText recommenderInput;
    public EditText mobileInput;
    public EditText password2Input;
    public EditText nameInput;
    public EditText ownerInput;
    /**
     * Created in the constructor on the main looper. Every callback from PushHandler is posted
     * through it, so no view is touched off the UI thread.
     */
    public final Handler mainHandler;

    @Override
    public final void onEvent(Class eventClass, Object payload, Object extra) {
        // Only a RegisterResultEvent that carries an Integer code and a String id is handled; it is posted
        // to the main thread because onEvent may be called from another thread.
        if (eventClass == RegisterResultEvent.class) {
            boolean isIntegerInstance = payload instanceof Integer;
            boolean isStringInstance = extra instanceof String;
            if (isIntegerInstance && isStringInstance) {
                int statusCode = (Integer) payload;
                String userId = (String) extra;
                this.mainHandler.post(new JoinResultTask(this,
                        statusCode, userId, 6));
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_register) {
            // Taps are throttled by AppContext with a 1000 ms window before any field is read.
            AppContext.throttleClick(view, 1000L);

            // removeSpaces writes the stripped text back into each field, so the user sees the
            // spaces gone even when validation then fails. The two passwords are read with textOf
            // instead, so any spaces in them are kept and checked by PASSWORD_PATTERN.
            String userIdWithoutSpaces = removeSpaces(idInput);
            String password1Text = AppContext.textOf(password1Input);
            String password2Text = AppContext.textOf(password2Input);
            String nameWithoutSpaces = removeSpaces(nameInput);
            String emailWithoutSpaces = removeSpaces(emailInput);
            String mobileWithoutSpaces = removeSpaces(mobileInput);
            String accountWithoutSpaces = removeSpaces(accountInput);
            String ownerWithoutSpaces = removeSpaces(ownerInput);
            String recommenderWithoutSpaces = removeSpaces(recommenderInput);
            String bankName = bankSpinner.getSelectedItem().toString();

            int idLengthError = R.string.error_id_length;
            // Every check below runs only while message is still null, so the first failure wins.
            // For example, a 4-character id together with mismatched passwords reports only the id
            // length error.
            String message = null;
            // The id must be 5 to 20 characters after spaces are removed, and then it must fully
            // match ID_PATTERN.
            if (message == null && (userIdWithoutSpaces.length() < 5 || userIdWithoutSpaces.length() > 20)) {
                message = getString(idLengthError);
            }
            int idErrorMessage = R.string.error_id_char;
            if (message == null && !AppContext.ID_PATTERN.matcher(userIdWithoutSpaces).matches()) {
                message = getString(idErrorMessage);
            }
            int passwordLengthError = R.string.error_password_length;
            // The password must be 5 to 20 characters and fully match PASSWORD_PATTERN, and the
            // confirmation must be exactly equal to it.
            if (message == null && (password1Text.length() < 5 || password1Text.length() > 20)) {
                message = getString(passwordLengthError);
            }
            int passwordCharError = R.string.error_password_char;
            if (message == null && !AppContext.PASSWORD_PATTERN.matcher(password1Text).matches()) {
                message = getString(passwordCharError);
            }
            int password2Error = R.string.error_password2;
            if (message == null && !password1Text.equals(password2Text)) {
                message = getString(password2Error);
            }
            int nameError = R.string.error_name_info;
            // Limits after stripping: the name is 2 to 20 characters, the email is 1 to 30
            // characters and must match EMAIL_PATTERN, and the mobile number is 9 to 20 characters
            // with no check on which characters it contains.
            if (message == null && (nameWithoutSpaces.length() < 2 || nameWithoutSpaces.length() > 20)) {
                message = getString(nameError);
            }
            int emailError = R.string.error_email_info;
            if (message == null && (emailWithoutSpaces.length() == 0 || emailWithoutSpaces.length() > 30 || !AppContext.EMAIL_PATTERN.matcher(emailWithoutSpaces).matches())) {
                message = getString(emailError);
            }
            int mobileError = R.string.error_mobile_number_info;
            if (message == null && (mobileWithoutSpaces.length() < 9 || mobileWithoutSpaces.length() > 20)) {
                message = getString(mobileError);
            }
            int recommenderInfoError = R.string.error_recommender_info;
            int recommenderInputError = R.string.error_input_recommender_info;
            if (message == null) {
                int bankNameError = R.string.error_bank_info;
                // The bank entry fails when the spinner's text is empty, the account number is
                // empty, or the owner name is outside 2 to 20 characters.
                if (message == null && (bankName.length() == 0 || accountWithoutSpaces.length() == 0 || ownerWithoutSpaces.length() < 2 || ownerWithoutSpaces.length() > 20)) {
                    message = getString(bankNameError);
                }
            }

            // An empty recommender fails only when AppConfig.recommenderRequired is set, but a
            // recommender longer than 20 characters fails in every case.
            if (message == null && AppConfig.recommenderRequired && recommenderWithoutSpaces.length() == 0) {
                message = getString(recommenderInputError);
            }

            if (message == null && recommenderWithoutSpaces.length() > 20) {
                message = getString(recommenderInfoError);
            }

            if (message != null) {
                showAlert(null, message);
                return;
            }

            // The server is chosen from the id itself. When no config is found, a warning is shown
            // and no task is started.
            ServerConfig server = ServerConfig.find(userIdWithoutSpaces);
            if (server == null) {
                String title = getString(R.string.warning);
                String body = getString(R.string.query_info_error_retry_after);
                showAlert(title, body);
                return;
            }

            // These fields are static and shared, so the chosen server stays in place for the rest
            // of the process until something overwrites it.
            ServerEndpoints.host = server.host;
            ServerEndpoints.notifyPort = server.notifyPort;
            ServerEndpoints.streamPort = server.streamPort;
            ServerEndpoints.dataPort = server.dataPort;

            PushHandler.getInstance().startSimpleTask(this);
            showProgressWithCancel(new TaskCancelListener(2));
        } else if (id == R.id.btn_close) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_join);

        ImageView companyLogoView = (ImageView) findViewById(R.id.iv_company_logo);
        TextView companyNameView = (TextView) findViewById(R.id.tv_company_name);
        idInput = (EditText) findViewById(R.id.et_user_id);
        password1Input = (EditText) findViewById(R.id.et_password_1);
        password2Input = (EditText) findViewById(R.id.et_password_2);
        nameInput = (EditText) findViewById(R.id.et_name);
        emailInput = (EditText) findViewById(R.id.et_email);
        mobileInput = (EditText) findViewById(R.id.et_mobile_number);
        bankSpinner = (AppCompatSpinner) findViewById(R.id.spinner_bank_name);
        accountInput = (EditText) findViewById(R.id.et_bank_account_number);
        ownerInput = (EditText) findViewById(R.id.et_deposit_owner_name);
        recommenderInput = (EditText) findViewById(R.id.et_recommender);

        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public JoinActivity() {
        Looper mainLooper = Looper.getMainLooper();
        mainHandler = new Handler(mainLooper);
    }

    /**
     * Removes only the plain space character, not tabs or other whitespace, so "ab c d" becomes
     * "abcd". The result is written back into the field before it is returned.
     */
    public static String removeSpaces(EditText editText) {
        String text = editText.getText().toString();
        String noSpaces = text.replaceAll(" ", "");
        editText.setText(noSpaces);
        return noSpaces;
    }

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onTaskFinished(PushHandler pushHandler, NetTaskStatus netTaskStatus, LoginResult loginResult, String message) {
        // The listener is cleared before the follow-up is posted, so this activity no longer hangs
        // off the PushHandler instance.
        if (pushHandler != null) {
            pushHandler.listener = null;
        }
        // The result is handled on the main thread by a ConnectionFollowUp built with code 5.
        mainHandler.post(new ConnectionFollowUp(this, netTaskStatus, pushHandler, loginResult, 5));
    }
}
