package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * The application context and the small UI helpers every screen shares.
 */
public final class AppContext {
	/**
	 * attach sets this to the application context, so it outlives any single activity. It stays
	 * null until the first attach.
	 */
	public static Context context = null;
	public static Vibrator vibrator = null;
	public static byte[] bytes = null;

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
	 * them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// Sign-up input: id of letters and digits, password of visible ASCII characters.
	public static final Pattern ID_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");
	/**
	 * 0x21 to 0x7E leaves out the space and control characters. Because of the +, an empty
	 * password fails.
	 */
	public static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]+$");
	public static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	// Typed text: names take letters and Hangul only, other fields also digits and spaces.
	public static final Pattern restrictedPattern = Pattern.compile("^[A-Za-z\\u3131-\\u318E\\uAC00-\\uD7A3]*$");
	/**
	 * Both typed-text patterns use *, so an empty string matches.
	 */
	public static final Pattern defaultPattern = Pattern.compile("^[A-Za-z0-9 \\u3131-\\u318E\\uAC00-\\uD7A3]*$");
	public static final InputFilter nameInputFilter = new RegexInputFilter(4);
	public static final InputFilter memoInputFilter = new RegexInputFilter(0);

	public static void attach(Activity activity) {
		context = activity.getApplicationContext();
	}

	/**
	 * Uses the application context, so attach must have run first.
	 */
	public static void toast(String message, boolean longDuration) {
		Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		mainHandler.postDelayed(runnable, delayMillis);
	}

	/** Keeps a double tap from acting twice: the view takes no touches for half a second. */
	public static void handleClick(View view) {
		throttleClick(view, 500L);
	}

	public static void throttleClick(final View view, long millis) {
		// The view is enabled again after millis on the main thread, whatever happened to it in
		// between.
		view.setEnabled(false);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, millis);
	}

	/** The text as typed, spaces kept. */
	public static String textOf(EditText editText) {
		return editText.getText().toString();
	}

	/** "1,000원" gives "1000". */
	public static String digitsOnly(String text) {
		// Signs and decimal points are dropped too: "-1.5" gives "15".
		return text.replaceAll("[^0-9]", "");
	}

	public static void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is closed for the window this view belongs to.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
