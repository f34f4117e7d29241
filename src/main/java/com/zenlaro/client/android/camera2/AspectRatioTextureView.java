/*
 * A TextureView that sizes itself to a width:height ratio chosen at runtime. setAspectRatio stores
 * the ratio, a fixed-aspect flag and a height cap, then posts a RequestLayoutRunnable. onMeasure
 * fits the ratio into the measure-spec sizes and passes the result to clampHeight, which applies
 * the cap and records the size. While either side of the ratio is 0, the view keeps the spec
 * sizes.
 */
package com.zenlaro.client.android.camera2;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public final class AspectRatioTextureView extends TextureView {
    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private int maxHeight = 0;
    private boolean useFixedAspect;
    private int displayHeight = this.getResources().getDisplayMetrics().heightPixels;
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public AspectRatioTextureView(Context context) {
        super(context, null, 0);
    }

    public final void setAspectRatio(int width, int height, boolean fixedAspect, int maxHeight) {
        // Negative sides are ignored, while 0 is stored and turns ratio sizing off in onMeasure.
        if(width < 0 || height < 0) {
            return;
        }

        this.ratioWidth = width;
        this.ratioHeight = height;
        this.useFixedAspect = fixedAspect;
        this.maxHeight = maxHeight;
        this.post(new RequestLayoutRunnable(this));
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(this.ratioWidth == 0 || this.ratioHeight == 0) {
            this.setMeasuredDimension(width, height);
            return;
        }

        this.measuredWidth = widthMeasureSpec;
        this.measuredHeight = heightMeasureSpec;
        // Example: a 1080x1920 spec with ratio 3:4 gives 1920*3/4 = 1440, which is more than 1080,
        // so the height becomes 1080*4/3 = 1440. With fixed aspect the width then becomes
        // (int)(1440/1.33) = 1082.
        if(width < height * this.ratioWidth / this.ratioHeight) {
            this.measuredHeight = width * this.ratioHeight / this.ratioWidth;
            if(this.useFixedAspect) {
                this.measuredWidth = (int) (this.measuredHeight / 1.33);
            } else {
                this.measuredWidth = width;
            }

            this.clampHeight();
        } else {
            this.measuredWidth = height * this.ratioWidth / this.ratioHeight;
            if(this.useFixedAspect) {
                this.measuredHeight = (int) (this.measuredWidth / 1.33);
            } else {
                this.measuredHeight = height;
            }

            this.clampHeight();
        }
    }

    private void clampHeight() {
        // Skipped under fixed aspect; otherwise both sides shrink by the same factor, e.g.
        // 1080x1440 with a cap of 1200 gives ratio 1.2 and a size of 900x1200.
        if(measuredHeight > this.maxHeight && !this.useFixedAspect) {
            double ratio = (double) this.measuredHeight / this.maxHeight;
            this.measuredWidth = (int) (this.measuredWidth / ratio);
            this.measuredHeight = this.maxHeight;
        }

        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }
}
