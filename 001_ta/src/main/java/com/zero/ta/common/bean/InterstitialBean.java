package com.zero.ta.common.bean;

import java.io.Serializable;

/**
 * The interstitial ad handed from InterstitialAdController to TAdActivity as the
 * "InterstitialBean" intent extra.
 */
public class InterstitialBean implements Serializable {
    /**
     * Fixed because the bean crosses activities serialized in an intent extra.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 3: adm markup, 2: h5 url or html, 1: image url.
     */
    private int renderType;
    /**
     * Read according to renderType: markup, url or html, or image url.
     */
    private String renderContent;
    /**
     * Deep link of the ad.
     */
    private String dpl;
    /**
     * Prefix of the actions of the broadcasts TAdActivity sends back to the controller.
     */
    private String broadCastPrefix;

    //视图监测的阈值, 同MeasureConfig
    public int minImpressionTime;   //unit of ms.
    /**
     * Same threshold as in MeasureConfig.
     */
    public float minVisiblePercent;
    public int minVisiblePx;

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public String getRenderContent() {
        return renderContent;
    }

    public void setRenderContent(String renderContent) {
        this.renderContent = renderContent;
    }

    public String getDpl() {
        return dpl;
    }

    public void setDpl(String dpl) {
        this.dpl = dpl;
    }

    public String getBroadCastPrefix() {
        return broadCastPrefix;
    }

    public void setBroadCastPrefix(String broadCastPrefix) {
        this.broadCastPrefix = broadCastPrefix;
    }
}
