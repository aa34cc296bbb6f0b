/*
 * Stand-in for the GridPagerSnapHelper library (com.hhl:gridpagersnaphelper, not served by any
 * registry): snaps a horizontal grid RecyclerView page by page, a page being row x column cells.
 */
package com.hhl.gridpagersnaphelper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class GridPagerSnapHelper extends SnapHelper {
    private int row = 1;
    private int column = 1;

    public GridPagerSnapHelper setRow(int row) {
        if (row <= 0) {
            throw new IllegalArgumentException("row must be greater than zero");
        }
        this.row = row;
        return this;
    }

    public GridPagerSnapHelper setColumn(int column) {
        if (column <= 0) {
            throw new IllegalArgumentException("column must be greater than zero");
        }
        this.column = column;
        return this;
    }

    private int columnWidth(RecyclerView.LayoutManager lm) {
        final View child = lm.getChildCount() > 0 ? lm.getChildAt(0) : null;
        return child == null ? 0 : lm.getDecoratedMeasuredWidth(child);
    }

    /** Pixels scrolled from the start, worked out from the first laid-out cell. */
    private int scrollOffset(RecyclerView.LayoutManager lm) {
        final View child = lm.getChildCount() > 0 ? lm.getChildAt(0) : null;
        if (child == null) {
            return 0;
        }
        final int col = lm.getPosition(child) / row;
        return col * lm.getDecoratedMeasuredWidth(child) - (lm.getDecoratedLeft(child) - lm.getPaddingLeft());
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View targetView) {
        final int pageWidth = columnWidth(lm) * column;
        final int page = lm.getPosition(targetView) / (row * column);
        return new int[]{lm.canScrollHorizontally() ? page * pageWidth - scrollOffset(lm) : 0, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager lm) {
        final int pageWidth = columnWidth(lm) * column;
        if (pageWidth <= 0 || !lm.canScrollHorizontally()) {
            return null;
        }
        final int page = Math.round(scrollOffset(lm) / (float) pageWidth);
        for (int i = 0; i < lm.getChildCount(); i++) {
            final View child = lm.getChildAt(i);
            if (lm.getPosition(child) / (row * column) == page) {
                return child;
            }
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager lm, int velocityX, int velocityY) {
        final int pageWidth = columnWidth(lm) * column;
        if (pageWidth <= 0 || lm.getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int page = scrollOffset(lm) / pageWidth;
        if (velocityX > 0) {
            page++;
        }
        final int lastPage = (lm.getItemCount() - 1) / (row * column);
        return Math.max(0, Math.min(page, lastPage)) * row * column;
    }
}
