// Stand-in for the maker's com.transsion core library: CoreUtil, written from its callers in this
// project. It holds the process-wide application Context that the SDK reads everywhere.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    private static volatile Context context;

    /**
     * Keeps the application context, so receivers registered through it can be unregistered
     * through it later and no Activity is leaked.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Only the library's own logging reads this flag, and the stand-ins have none of it, so the
     * flag is ignored.
     */
    public static void setDebug(boolean debug) {
    }
}
