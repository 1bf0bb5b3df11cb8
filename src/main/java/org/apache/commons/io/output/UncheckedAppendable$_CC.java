/*
 * Static forms of UncheckedAppendable's three append overloads, each passing its arguments to the
 * instance's own append and returning that result, plus a factory for wrapping an Appendable.
 */
package org.apache.commons.io.output;

public final class UncheckedAppendable$_CC
{
    public static Appendable $default$append(UncheckedAppendable appendable, char c) {
        return appendable.append(c);
    }

    public static Appendable $default$append(UncheckedAppendable appendable, CharSequence csq) {
        return appendable.append(csq);
    }

    public static Appendable $default$append(UncheckedAppendable appendable, CharSequence csq, int start, int end) {
        return appendable.append(csq, start, end);
    }

    /**
     * Each call builds a new wrapper around the given appendable.
     */
    public static UncheckedAppendable on(Appendable appendable) {
        return new UncheckedAppendableImpl(appendable);
    }
}
