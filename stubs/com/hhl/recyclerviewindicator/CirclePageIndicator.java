/* Stand-in for the recyclerviewindicator library's CirclePageIndicator (no registry serves it):
 * draws one dot per page of a paged RecyclerView and fills the dot of the page in view. */
package com.hhl.recyclerviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private int pageColumn = 1;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    /** Items per page. */
    public void setPageColumn(int column) {
        pageColumn = Math.max(1, column);
        invalidate();
    }

    public int getPageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) return 0;
        return (recyclerView.getAdapter().getItemCount() + pageColumn - 1) / pageColumn;
    }

    public int getCurrentPage() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return 0;
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return Math.max(0, first) / pageColumn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pages = getPageCount();
        if (pages <= 1) return;
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float start = (getWidth() - gap * (pages - 1)) / 2f;
        int current = getCurrentPage();
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
