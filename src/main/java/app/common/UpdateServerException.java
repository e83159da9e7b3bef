/*
 * Exception whose message starts with a formatted frame from the current call stack. The
 * one-argument form appends the info text, and the two-argument form appends the description
 * followed by "not found".
 */
package app.common;

import app.ui.AppException;

public final class UpdateServerException extends AppException
{
    public UpdateServerException(String info)
    {
        super("UpdateServerException occur! [" + formatStackElement(Thread.currentThread().getStackTrace()[3]) + "], " + info);
    }

    public UpdateServerException(String desc, int stereotype)
    {
        super("EnumFromIntException occur! [" + formatStackElement(Thread.currentThread().getStackTrace()[3]) + "], value = " + desc + ", not found");
    }
}
