/*
 * Compound view pairing a ViewPager with a row of dot views, one per adapter page, where the dot
 * for the selected page is drawn more opaque. The constructor inflates the layout and registers
 * this view as the pager's page change listener. setAdapter gives the adapter an offset of 1,
 * attaches it to the pager and rebuilds the dots. onPageSelected then sets each dot's alpha.
 */
package com.orange.vvm.views;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.orange.vvm.R;
import com.orange.vvm.util.VoicemailUtils;

public class CustomCarousel extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    private ViewPager viewPager;
    private ViewGroup paginationLayout;
    private View[] dots;

    private CarouselAdapter adapter;

    public CustomCarousel(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        // Inflate the custom_carousel layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_carousel, this, true);

        // Find the view pager and pagination layout elements
        viewPager = findViewById(R.id.carousel);
        viewPager.setOnPageChangeListener(this);
        paginationLayout = findViewById(R.id.pagination);

    }

    /**
     * Clears the old dots first. Each dot is 10 dp square with a 7 dp right margin, and all dots
     * share one LayoutParams object. Dot 0 starts at the selected alpha of 0.4.
     */
    private void buildPagination() {

        paginationLayout.removeAllViews();
        dots = new View[0 + adapter.getCount()];

        int size = VoicemailUtils.dpToPx(this.context, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(0,0, VoicemailUtils.dpToPx(this.context, 7), 0);
        for (int i = 0; i < dots.length; i++) {

            View v = new View(this.context);
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.pagination_dot);
            v.setAlpha(i == 0 ? 0.4f : 0.1f);
            dots[i] = v;

            paginationLayout.addView(v);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {

        for (int i = 0; i < dots.length; i++) {
            // Positions past the last dot light the last one; for example, with 3 dots, position 4
            // lights dot index 2.
            if (position == i || (position >= dots.length && i == dots.length - 1)) {
                dots[i].setAlpha(0.4f);
            } else {
                dots[i].setAlpha(0.1f);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public void setAdapter(CarouselAdapter adapter) {

        adapter.setOffset(1);

        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        buildPagination();
    }
}
