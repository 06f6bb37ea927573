/*
 * Holds shared Boolean flags. sslOpen is false, and SafeWebViewClient reads it to choose how TLS
 * errors are handled.
 */
package app.web;

public final class SwitchFlags {
    public static final Boolean trueValue = Boolean.TRUE;
    public static final Boolean falseValue = Boolean.FALSE;
    public static final Boolean defaultTrue = trueValue;
    public static final Boolean defaultFalse = falseValue;
    public static final Boolean sslOpen = defaultFalse;
}
