/*
 * A vertical grid that recomputes its column count from its current width before every layout
 * pass.
 */
package com.orange.essentials.appsplus.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class AutoFitGridLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private final Context context;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1, RecyclerView.VERTICAL, false);
        this.columnWidth = columnWidth;
        this.context = context;
    }

    private void updateSpanCount() {
        // Converts pixels to dp: 1080 px at density 3 gives 360 dp, which fits one 320 dp column;
        // a width of 0 before the first measure clamps to one column.
        int widthDp = (int) (getWidth() / context.getResources().getDisplayMetrics().density);
        int spanCount = widthDp / columnWidth;
        setSpanCount(spanCount > 1 ? spanCount : 1);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        updateSpanCount();
        super.onLayoutChildren(recycler, state);
    }
}
