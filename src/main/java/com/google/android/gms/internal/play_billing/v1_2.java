package com.google.android.gms.internal.play_billing;

import logging.ExceptionLogger;

/**
 * The app's own string and log helpers under the short names a shrinker gave them; they are not
 * part of Play Billing. l, n and o are the ExceptionLogger helpers; h, i and j join strings.
 */
public final class v1_2 {

    private v1_2() {
    }

    /** Same as ExceptionLogger.log. */
    public static void l(Throwable e, String msg) {
        ExceptionLogger.log(e, msg);
    }

    /** Same as ExceptionLogger.logDebug. */
    public static void n(StringBuilder sb, String tag, String msg) {
        ExceptionLogger.logDebug(sb, tag, msg);
    }

    /** Same as ExceptionLogger.logError. */
    public static void o(StringBuilder sb, String tag, String msg, Throwable e) {
        ExceptionLogger.logError(sb, tag, msg, e);
    }

    public static String h(String s, int n) {
        return s + n;
    }

    public static String i(String a, String b) {
        return a + b;
    }

    public static String j(String a, String b, String c) {
        return a + b + c;
    }
}
