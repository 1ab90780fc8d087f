/*
 * Carries an ad listener and a schedule time, set through the nested TaRequestBuild builder and
 * read back through getters; the request has no setters, so its values stay as built.
 */
package com.zero.ta.api.listener;

public class TaRequest {
    private AdListener listener = null;
    private int scheduleTime = 0;

    /**
     * The builder must not be null; a null listener is copied as it is.
     */
    public TaRequest(TaRequestBuild builder) {
        this.listener = builder.listener;
        this.scheduleTime = builder.scheduleTime;
    }

    public AdListener getListener() {
        return listener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }


    public static class TaRequestBuild {
        private AdListener listener = null;
        /**
         * 60000 applies when setScheduleTime is never called; the outer field's 0 is always
         * overwritten by the constructor.
         */
        private int scheduleTime = 60000;

        public TaRequestBuild() {
        }

        public TaRequestBuild setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public TaRequestBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public TaRequest build() {
            return new TaRequest(this);
        }

        @Override
        public String toString() {
            return "TAdRequestBuild{" + "mListener=" + listener + ", scheduleTime=" +
                    scheduleTime + '}';
        }
    }

    @Override
    public String toString() {
        return "TaRequest{" + "mListener=" + listener + ", scheduleTime=" + scheduleTime + '}';
    }
}
