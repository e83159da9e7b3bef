/*
 * Shows the start screen with a logo, a company name and a progress indicator, and on each onStart
 * runs a DeferredTask on a new background thread. The waiting flag pairs showProgress with
 * dismissProgressDialog, so the views are hidden at most once per showing. The constructor
 * registers an activity-result launcher whose results go to an ActivityResultHandler. goToLogin
 * opens LoginActivity and finishes this screen.
 */
package com.brilaria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.listener.DeferredTask;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brilaria.daolmini.R;

import app.ui.PermissionActivity;

import callback.ActivityResultHandler;

import config.AppConfig;

/***********************************************************************************************
 * Application Start Screen
 ***********************************************************************************************/
public class IntroActivity extends PermissionActivity {
	// default attribute value.
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Reset to false on every onStart, before the deferred task starts.
	 */
	public boolean started = false;

	public ImageView logoView;
	public TextView companyNameView;
	public ProgressBar progressBar;
	public TextView messageView;
	
	/**
	 * True once the progress views are hidden; showProgress sets it back to false.
	 */
	public boolean waiting;
	
	/** Dismiss process-progress. */
	@Override
	public void dismissProgressDialog() {
		// 중복 막기
		if ( waiting ) return;
		// Setting the flag first makes a second dismiss call return early without touching the
		// views.
		waiting = true;
		progressBar.setVisibility(View.INVISIBLE);
		messageView.setVisibility(View.INVISIBLE);
	}
	
	/** Show process-progress. */
	@Override
	public void showProgress() {
		String msg = getString(R.string.please_wait);
		
		// 중복 막기
		waiting = false;

		if (msg == null || msg.length() == 0) {
			msg = getString(R.string.please_wait);
		}
		progressBar.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(msg);
	}
	
	/** Go to login-screen. */
	public void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from login does not return
        // here.
        finish();
	}
	
	public final ActivityResultLauncher resultLauncher;
	
	public IntroActivity() {
		waiting = false;
		
		// Registering in the constructor meets the rule that result launchers must be registered
		// before the activity reaches STARTED.
		resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(6, this));
	}
	
	@Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        
        setContentView(R.layout.activity_intro);
        
        logoView = findViewById(R.id.iv_company_logo);
        companyNameView = findViewById(R.id.tv_company_name);
        progressBar = findViewById(R.id.pb_wait);
        messageView = findViewById(R.id.tv_message);
        
		// GONE also removes the view's space from the layout, unlike INVISIBLE.
		if ( AppConfig.hideCompanyName ) companyNameView.setVisibility(View.GONE);
        
		if ( AppConfig.hideCompanyLogo ) logoView.setVisibility(View.GONE);
    }
	
	@Override
	public void onStart() {
		super.onStart();
		started = false;
		// A new thread is started on every onStart, so coming back to this screen runs the
		// deferred task again.
		new Thread(new DeferredTask(15, this)).start();
    }

	@Override
    public void onStop() {
        super.onStop();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
