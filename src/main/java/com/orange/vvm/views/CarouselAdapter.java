package com.orange.vvm.views;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The pages of a CustomCarousel. The carousel sets the offset before it takes the adapter; the
 * pages read it from the field.
 */
public abstract class CarouselAdapter extends PagerAdapter {

    protected int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
