/*
 * Exception whose message joins a formatted frame from the current call stack, the rejected int
 * value and the given info text.
 */
package app.common;

import app.ui.AppException;

public final class EnumFromIntException extends AppException
{
    public EnumFromIntException(String info, int value)
    {
        super("EnumFromIntException occur! [" + formatStackElement(Thread.currentThread().getStackTrace()[3]) + "], value = " + value + ", " + info);
    }
}
