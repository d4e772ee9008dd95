/*
 * Stand-in for BGALocalImageSize of cn.bingoogolapple:bga-banner, which the served 2.1.7 lacks;
 * written for this app from GuideActivity's call only. The bounds within which BGABanner decodes
 * a local image; this stand-in uses the maximum only.
 */
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth;
    final int maxHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }
}
