/*
 * Abstract checked exception with a message, and a helper that renders a stack frame as its short
 * class name and line.
 */
package app.ui;

public abstract class AppException extends Exception {
	public AppException(String message) {
		super(message);
	}

	public static String formatStackElement(StackTraceElement object) {
		String optimized = "";
		if (object == null)
			return optimized;
		String string = object.getClassName();
		int last = object.getLineNumber();
		// A name with no dot is kept whole; app.ui.Foo at 42 gives "Foo - 42", and a null frame
		// gives "".
		int pos = string.lastIndexOf(".");
		if (pos > 0) {
			optimized = string.substring(pos + 1);
		} else {
			optimized = string;
		}
		return optimized + " - " + last;
	}
}
