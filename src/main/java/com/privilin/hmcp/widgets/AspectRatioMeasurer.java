/*
 * Computes the size a video view should take from four inputs: the parent's measure specs, the
 * video's pixel size, its sample aspect ratio and its rotation, plus a numeric scaling mode.
 * Callers push video data and the mode through the setters, call doMeasure during the view's
 * measure pass, and then read the result from getMeasuredWidth and getMeasuredHeight. Nothing is
 * computed until doMeasure runs, so both getters return 0 before the first call. The view is held
 * only through a weak reference, and no method shown reads it.
 */
package com.privilin.hmcp.widgets;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 视频的宽高适配工具
 *
 */
public final class AspectRatioMeasurer {
    private WeakReference<View> viewRef;
    /**
     * Sample aspect ratio numerator and denominator. They are applied only in the default ratio
     * case of the two-AT_MOST branch, and only when both are positive.
     */
    private int sarNum;
    private int sarDen;
    /**
     * Rotation in degrees. Only 90 and 270 have an effect: they swap the specs and invert the
     * fixed 16:9 and 4:3 ratios.
     */
    private int videoRotation;
    private int videoWidth;
    private int videoHeight;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Modes handled here: 0 fits inside the parent, 1 fills it, 3 takes the specs as they are, 4
     * forces 16:9 and 5 forces 4:3. Any other value takes the default branch, which caps the
     * result at the video's own size.
     */
    private int aspectMode = 0;

    public AspectRatioMeasurer(View view) {
        viewRef = new WeakReference<>(view);
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public void setVideoRotation(int degree) {
        videoRotation = degree;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setAspectMode(int mode) {
        aspectMode = mode;
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a quarter-turn video the specs are swapped so the rest of the method measures in the
        // video's own frame. The results are not swapped back afterwards.
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // These are the fallback values kept when the video size is not yet known (0 or less).
        // getDefaultSize returns the video dimension for UNSPECIFIED and the spec size for AT_MOST
        // or EXACTLY.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // mode 3: take the measure specs as they are
        if (aspectMode == 3) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            final int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            final int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            final int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;
                switch (aspectMode) {
                    case 4: // 16:9
                        displayAspectRatio = 16.0f / 9.0f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    case 5: // 4:3
                        displayAspectRatio = 4.0f / 3f;
                        if (videoRotation == 90 || videoRotation == 270)
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        break;
                    default:
                        // Pixel ratio scaled by the sample aspect ratio. For example, 720x576 with
                        // SAR 16:15 gives 1.25 * 16 / 15 ≈ 1.333.
                        displayAspectRatio = (float) videoWidth / (float) videoHeight;
                        if (sarNum > 0 && sarDen > 0)
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        break;
                }
                // True when the video is relatively wider than the space offered. Example: a
                // 640x480 video (1.333) in a 1920x1080 space (1.778) gives false. Mode 0 then
                // gives 1440x1080, mode 1 gives 1920x1440, and the default mode gives min(480,
                // 1080) = 480 high and 640 wide.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (aspectMode) {
                    case 0: // fit inside the parent
                    case 4:
                    case 5:
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1: // fill the parent
                        if (shouldBeWider) {
                            // not high enough, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            // not wide enough, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    default:
                        if (shouldBeWider) {
                            // too wide, limit width
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, limit height
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // Cross products compare the two ratios without floating point. The mode and the
                // SAR are ignored in this branch. Example: video 640x480 in 1920x1080 gives
                // 640*1080 = 691200 < 480*1920 = 921600, so width becomes 640*1080/480 = 1440
                // while height keeps 1080 from getDefaultSize.
                if (videoWidth * heightSpecSize < videoHeight * widthSpecSize) {
                    width = videoWidth * heightSpecSize / videoHeight;
                } else if (videoWidth * heightSpecSize > videoHeight * widthSpecSize) {
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // trust by width
                width = widthSpecSize;
                // Height follows the video ratio. If it is then clamped to an AT_MOST limit, width
                // is not recomputed, so the ratio is not kept in that case.
                height = videoHeight * width / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // scale down, trust by height
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // trust by height
                height = heightSpecSize;
                // Mirror of the width-exact branch: if width is clamped, height keeps its
                // ratio-derived value.
                width = videoWidth * height / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // scale down, trust by width
                    width = widthSpecSize;
                }
            } else {
                // no size yet, just adopt the contents size
                width = videoWidth;
                height = videoHeight;
                // The height clamp runs first and the width clamp second, so when both limits are
                // exceeded the width clamp decides. Example: video 1920x1080 with AT_MOST
                // 1280x1280 leaves height at 1080, then width 1920 > 1280 gives 1280x720.
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // scale down, trust by height
                    width = videoWidth * heightSpecSize / videoHeight;
                    height = heightSpecSize;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // scale down, trust by width
                    width = widthSpecSize;
                    height = videoHeight * widthSpecSize / videoWidth;
                }
            }
        }
        // Stored only here. The getters return these values until the next doMeasure.
        measuredWidth = width;
        measuredHeight = height;
    }
}
