/*
 * Image view that scales its drawable to the view width, keeping the aspect ratio and anchoring at
 * the top-left, so any part taller than the view is cut off at the bottom.
 */
package com.orange.vvm.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCroppedImageView extends AppCompatImageView {

    public TopCroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMatrix();
    }

    public TopCroppedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMatrix();
    }

    private  void setupMatrix() {
        setScaleType(ScaleType.MATRIX);
    }

    // Scales the image to the view width, anchored at the top-left corner
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Matrix matrix = getImageMatrix();
        // Example: a 1080 px wide frame and a 540 px wide drawable give a scale of 2 on both axes.
        float scaleFactor = (r - l) / (float) getDrawable().getIntrinsicWidth();
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
