package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.x_2;

import com.brilaria.daolmini.R;
import com.brilaria.xutil.XToolbar;

import compat.CompatActivity;

import res.ColorCompat;
import res.DrawableResources;
import res.ResourceCache;

/**
 * Lifecycle overrides only set D to true, without calling super.
 */
public class BaseFragment extends x_2 {
	public CharSequence title = null;

	@Override
	public View B(LayoutInflater inflater, ViewGroup container) {
		// implement on sub-class
		return null;
	}

	@Override
	public void A(Bundle savedInstanceState) {
		super.A(savedInstanceState);
	}

	@Override
	public void D() {
		this.D = true;
	}

	@Override
	public void E() {
		this.D = true;
	}

	@Override
	public void H() {
		this.D = true;
	}

	@Override
	public void J() {
		this.D = true;
	}

	@Override
	public void L() {
		this.D = true;
	}

	@Override
	public final void M() {
		this.D = true;
	}

	@Override
	public void C() {
		this.D = true;
	}

	public final int getColorRes(int id) {
		Resources rs = p();
		ThreadLocal tmp = ResourceCache.TEMP_VALUE;
		return ColorCompat.getColor(rs, id, null);
	}

	public final Drawable getDrawableRes(int id) {
		Resources rs = p();
		ThreadLocal tmp = ResourceCache.TEMP_VALUE;
		return DrawableResources.getDrawable(rs, id, null);
	}

	/**
	 * Returns null when detached or hosted by another activity.
	 */
	public final PermissionActivity getPermissionActivity() {
		a0_2 activity = g();

		if (activity instanceof PermissionActivity) {
			return (PermissionActivity) activity;
		}

		return null;
	}

	/**
	 * This throws if the fragment is not in a PermissionActivity.
	 */
	public final void showMessage(String message) {
		getPermissionActivity().showAlert(null, message);
	}

	/**
	 * Non-null text is remembered in title; null reapplies the remembered title, or "" if none.
	 */
	public final void setToolbarTitle(CharSequence text) {

		if (text != null) {
			this.title = text;
		} else {
			text = this.title;
		}

		if (text == null) {
			text = "";
		}

		CompatActivity activity = (CompatActivity) g();

		// Returns quietly when detached or when the layout has no toolbar.
		if (activity == null) return;

		XToolbar bar = (XToolbar) activity.findViewById(R.id.toolbar);

		if (bar == null) return;

		bar.setTitle(text);
	}

	@Override
	public final void z(Context context) {
		Configuration config = context.getResources().getConfiguration();

		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			context = context.createConfigurationContext(config);
		}

		super.z(context);
	}

}
