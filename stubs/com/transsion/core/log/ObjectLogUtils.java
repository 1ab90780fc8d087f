// Stand-in for the maker's com.transsion core library: ObjectLogUtils, written from its callers in
// this project. It writes to android.util.Log under the global tag while the log switch is on.
package com.transsion.core.log;

import android.util.Log;

public class ObjectLogUtils {

    private static final String BORDER = "────────────────────────────────────────";

    private final Builder builder;

    private ObjectLogUtils(Builder builder) {
        this.builder = builder;
    }

    /**
     * The logger reads its settings from this builder on every call, so a change made through it,
     * e.g. setLogSwitch(false), applies at once.
     */
    public Builder getBuilder() {
        return builder;
    }

    /**
     * The parts are joined with spaces, so d("a", 1) logs "a 1".
     */
    public void d(Object... parts) {
        print(Log.DEBUG, parts);
    }

    public void w(Object... parts) {
        print(Log.WARN, parts);
    }

    public void e(Object... parts) {
        print(Log.ERROR, parts);
    }

    private void print(int priority, Object[] parts) {
        if (!builder.logSwitch) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (builder.logHeadSwitch) {
            // [0] is print, [1] is d/w/e, [2] is the code that logged.
            StackTraceElement[] stack = new Throwable().getStackTrace();
            if (stack.length > 2) {
                text.append(stack[2].getMethodName()).append('(').append(stack[2].getFileName())
                        .append(':').append(stack[2].getLineNumber()).append(") ");
            }
        }
        for (int i = 0; parts != null && i < parts.length; i++) {
            text.append(i == 0 ? "" : " ").append(parts[i]);
        }
        String message = builder.borderSwitch ? BORDER + "\n" + text + "\n" + BORDER : text.toString();
        Log.println(priority, builder.globalTag, message);
    }

    public static class Builder {
        private volatile String globalTag = "ObjectLogUtils";
        private volatile boolean logHeadSwitch = true;
        private volatile boolean borderSwitch = true;
        private volatile boolean logSwitch = true;

        public Builder setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        /**
         * On: each line starts with the logging method and its file:line.
         */
        public Builder setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        /**
         * On: each message is framed by a line above and below.
         */
        public Builder setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        /**
         * Off: nothing is logged.
         */
        public Builder setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        public ObjectLogUtils create() {
            return new ObjectLogUtils(this);
        }
    }
}
