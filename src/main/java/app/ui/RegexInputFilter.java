/*
 * Accepts an edit only when the whole inserted text matches an AppContext pattern:
 * restrictedPattern for mode 4, defaultPattern otherwise.
 */
package app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public final class RegexInputFilter implements InputFilter {
	public final int mode;

	public RegexInputFilter(int mode) {
		this.mode = mode;
	}

	@Override
	public final CharSequence filter(
			final CharSequence source,
			final int start,
			final int end,
			final Spanned dest,
			final int dstart,
			final int dend
	) {
		// Returning "" drops the insertion, while null keeps the source as typed.
		final String WRONG = "";

		switch (mode) {
			case 4: return AppContext.restrictedPattern.matcher(source).matches() ? null : WRONG;
			default: return AppContext.defaultPattern.matcher(source).matches() ? null : WRONG;
		}
	}
}
