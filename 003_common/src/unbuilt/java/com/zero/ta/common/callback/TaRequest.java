/*
 * Holds the options for one ad request, copied from a TaRequestBuild when build is called. The
 * builder collects a listener, schedule time, intercept and several flags through chained setters,
 * and the TaRequest constructor copies each one into its own private field. TaRequest offers only
 * getters, so a built request cannot be changed through its own methods.
 */
package com.zero.ta.common.callback;

public class TaRequest {
    private TaListener listener = null;
    /**
     * The initializers here never survive: the constructor always overwrites every field with the
     * builder's value.
     */
    private int scheduleTime = 0;
    private Intercept intercept = null;
    private boolean showByApk = false;
    private boolean urlsForImage = false;
    private boolean checkPkg = false;
    private int flags;

    /**
     * Copies references and primitives, so later builder calls do not change a request that is
     * already built.
     */
    public TaRequest(TaRequestBuild taRequestBuild) {
        this.listener = taRequestBuild.listener;
        this.scheduleTime = taRequestBuild.scheduleTime;
        this.intercept = taRequestBuild.intercept;
        this.showByApk = taRequestBuild.showByApk;
        this.urlsForImage = taRequestBuild.urlsForImage;
        this.checkPkg = taRequestBuild.checkPkg;
        this.flags = taRequestBuild.flags;
    }

    public TaListener getListener() {
        return listener;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public boolean isShowByApk() {
        return showByApk;
    }


    /**
     * Returns the same listener as getListener.
     */
    public TaListener getmListener() {
        return listener;
    }

    public Intercept getIntercept() {
        return intercept;
    }


    public boolean isUrlsForImage() {
        return urlsForImage;
    }

    public boolean isCheckPkg() {
        return checkPkg;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Leaves out intercept, urlsForImage, checkPkg and flags.
     */
    @Override
    public String toString() {
        return "TaRequest{" +
                "mListener=" + listener +
                ", scheduleTime=" + scheduleTime +
                ", showByApk=" + showByApk +
                '}';
    }

    public static class TaRequestBuild {
        private TaListener listener = null;
        /**
         * Default is 60 * 1000 = 60000 unless setScheduleTime is called, so a built request never
         * carries the TaRequest field's 0 default.
         */
        private int scheduleTime = 60 * 1000;
        private Intercept intercept = null;
        private boolean showByApk = false;
        private boolean urlsForImage = false;
        private boolean checkPkg = false;
        /**
         * Defaults to 0 when flags is never called.
         */
        private int flags;

        public TaRequestBuild intercept(Intercept intercept) {
            this.intercept = intercept;
            return this;
        }

        public TaRequestBuild urlsForImage(boolean urlsForImage) {
            this.urlsForImage = urlsForImage;
            return this;
        }

        public TaRequestBuild checkPkg(boolean checkPkg) {
            this.checkPkg = checkPkg;
            return this;
        }

        public TaRequestBuild flags(int flags) {
            this.flags = flags;
            return this;
        }

        public TaRequestBuild setListener(TaListener listener) {
            this.listener = listener;
            return this;
        }

        public TaRequestBuild setScheduleTime(int scheduleTime) {
            this.scheduleTime = scheduleTime;
            return this;
        }

        public TaRequestBuild showByApk(boolean showByApk) {
            this.showByApk = showByApk;
            return this;
        }

        /**
         * Each call makes a new TaRequest from the current values, so one builder can produce
         * several requests.
         */
        public TaRequest build() {
            return new TaRequest(this);
        }

        @Override
        public String toString() {
            return "TAdRequestBuild{" +
                    "mListener=" + listener +
                    ", scheduleTime=" + scheduleTime +
                    '}';
        }
    }
}
