package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.q_2;

import res.DrawableResources;
import res.ResourceCache;

/**
 * Subclasses supply the view and post-creation setup.
 */
public class BaseDialogFragment extends q_2 {
	public FragmentDismissListener listener = null;

	@Override
	public View B(LayoutInflater inflater, ViewGroup container) {
		// implement on sub-class
		return null;
	}

	@Override
	public void N(View view) {
		// implement on sub-class
	}

	public final void notifyListener(boolean isAgree) {
		if (listener != null) {
			listener.onResult(this, isAgree);
		}
	}

	/**
	 * The tmp local is never used.
	 */
	public final Drawable getDrawableRes(int id) {
		Resources rs = p();
		ThreadLocal tmp = ResourceCache.TEMP_VALUE;
		return DrawableResources.getDrawable(rs, id, null);
	}

	/**
	 * Cancel reports disagreement before the dialog closes.
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		notifyListener(false);
		V(false, false);
	}

	/**
	 * Forces font scale to 1 so dialog text ignores the system setting.
	 */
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
