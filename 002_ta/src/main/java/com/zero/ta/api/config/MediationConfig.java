/*
 * Holds exposure settings for an ad: a visible pixel percentage, an impression time and a server
 * address string. The Builder collects values through chainable setters, and build() copies them
 * into public fields once. Any value never set stays 0 for the ints and null for the address.
 * Later edits to the Builder do not reach a config that is already built.
 */
package com.zero.ta.api.config;

public class MediationConfig {
    /**
     * visible px percent
     */
    public int visiblePxPercent;
    /**
     * impreesion time need to judge if need count as a impression
     */
    public int impressionTime;

    /**
     * hippo server address
     */
    public String hippoServerAddress;

    public MediationConfig(Builder builder) {
        this.visiblePxPercent = builder.visiblePxPercent;
        this.impressionTime = builder.impressionTime;
        this.hippoServerAddress = builder.hippoServerAddress;
    }

    public static final class Builder  {
        private int visiblePxPercent;
        private int impressionTime;
        private String hippoServerAddress;


        public Builder setVisiblePx(int visiblePxPercent) {
            this.visiblePxPercent = visiblePxPercent;
            return this;
        }

        public Builder setHippoAddress(String hippoServerAddr) {
            this.hippoServerAddress = hippoServerAddr;
            return this;
        }

        public Builder setImpTime(int impTime) {
            this.impressionTime = impTime;
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig(this);
        }
    }
}
