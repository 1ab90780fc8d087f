/*
 * Holds two request settings: a fill type, meant to take a FillType constant, and an ad count. The
 * Builder defaults fillType to 0, IMAGE, and adCount to 1. No checks are made, so any int passes
 * through to the fields.
 */
package com.zero.ta.api.config;

public final class AdsConfig {
    public int fillType; // fill type requested
    public int adCount; // number of ads requested

    public AdsConfig(int fillType, int adCount) {
        this.fillType = fillType;
        this.adCount = adCount;
    }

    public static final class Builder {
        private int fillType;
        /**
         * Default 1, so a build without adCount asks for a single ad.
         */
        private int adCount = 1;

        public AdsConfig build() {
            return new AdsConfig(fillType, adCount);
        }

        public Builder fillType(int fillType) {
            this.fillType = fillType;
            return this;
        }

        public Builder adCount(int adCount) {
            this.adCount = adCount;
            return this;
        }
    }

    public interface FillType {
        int IMAGE = 0;
        int ALL = 1;
        int ICON = 2;
    }

    /**
     * These constants are not read anywhere in this class.
     */
    public interface DownloadType {
        int SINGLE = 0;
        int UNIFIED = 1;
        int ADCHOICE = 2;
        int MEDIA = 3;
    }
}
