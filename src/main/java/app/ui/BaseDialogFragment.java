/*
 * Base for dialog fragments whose subclasses build the view. Cancelling reports false to the
 * optional listener and then dismisses. Attaching forces font scale 1.0 so dialog text ignores the
 * system font size setting.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
	public FragmentDismissListener listener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// implement on sub-class
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// implement on sub-class
	}

	/**
	 * Does nothing when no listener is set; onCancel passes false.
	 */
	public final void notifyListener(boolean isAgree) {
		if (listener != null) {
			listener.onResult(this, isAgree);
		}
	}

	public final Drawable getDrawableRes(int id) {
		Resources rs = getResources();
		return ResourcesCompat.getDrawable(rs, id, null);
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		notifyListener(false);
		dismiss();
	}

	@Override
	public final void onAttach(Context context) {
		// A copy is changed so the resources' own Configuration object keeps its font scale, and
		// createConfigurationContext builds the context used instead.
		Configuration config = new Configuration(context.getResources().getConfiguration());

		if (config.fontScale != 1.0f) {
			config.fontScale = 1.0f;
			context = context.createConfigurationContext(config);
		}

		super.onAttach(context);
	}

}
