/*
 * Base fragment giving subclasses resource lookups, an alert shortcut through the host
 * PermissionActivity, and a toolbar title setter that remembers the last non-null title. Attaching
 * forces font scale 1.0 so fragment text ignores the system font size.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brilaria.daolmini.R;

public class BaseFragment extends Fragment {
	/**
	 * Last title passed to setToolbarTitle; it is reused when that method is called with null.
	 */
	public CharSequence title = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// implement on sub-class
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public final int getColorRes(int id) {
		Resources rs = getResources();
		return ResourcesCompat.getColor(rs, id, null);
	}

	public final Drawable getDrawableRes(int id) {
		Resources rs = getResources();
		return ResourcesCompat.getDrawable(rs, id, null);
	}

	/**
	 * Returns null when the fragment is detached or hosted by another activity type.
	 */
	public final PermissionActivity getPermissionActivity() {
		FragmentActivity activity = getActivity();

		if (activity instanceof PermissionActivity) {
			return (PermissionActivity) activity;
		}

		return null;
	}

	/**
	 * Needs a PermissionActivity host, since the returned activity is used without a null check.
	 */
	public final void showMessage(String message) {
		getPermissionActivity().showAlert(null, message);
	}

	public final void setToolbarTitle(CharSequence text) {

		// A null text reuses the stored title, then "" if none was stored; for example, "Orders"
		// followed by null shows "Orders" again.
		if (text != null) {
			this.title = text;
		} else {
			text = this.title;
		}

		if (text == null) {
			text = "";
		}

		// The host must be an AppCompatActivity; a detached fragment or a missing toolbar view
		// ends the call quietly.
		AppCompatActivity activity = (AppCompatActivity) getActivity();

		if (activity == null) return;

		Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);

		if (bar == null) return;

		bar.setTitle(text);
	}

	@Override
	public final void onAttach(Context context) {
		// A new context is built from the changed configuration only when the scale differs.
		Configuration config = context.getResources().getConfiguration();

		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			context = context.createConfigurationContext(config);
		}

		super.onAttach(context);
	}

}
