package app.common;

import app.ui.StackTraceFormatter;

public final class EnumFromIntException extends StackTraceFormatter
{
    /**
     * Stack index 3 skips getStackTrace, this constructor and the superclass constructor call
     * chain to point at the code that threw.
     */
    public EnumFromIntException(String info, int value)
    {
        super("EnumFromIntException occur! [" + formatStackElement(Thread.currentThread().getStackTrace()[3]) + "], value = " + value + ", " + info);
    }
}
