/*
 * RecyclerView scroll listener that asks for the next page when the user nears the end of the
 * list. Each scroll updates the counts, clears the loading flag once the item total has grown, and
 * then, if the last items are within visibleThreshold of the view, increments currentPage and
 * calls onLoadMore. The loading flag blocks further requests until the adapter reports more items.
 * Call reset() when the list is cleared so that paging starts again at page 1.
 */
package app.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Held per instance; reset() clears it for this listener only.
     */
    public int previousTotal = 0;
    public int currentPage = 1;
    public int firstVisibleItem = 0;
    /**
     * Starts as true so that the first batch of items is treated as the finished load of page 1.
     */
    public boolean loading = true;
    public int totalItemCount = 0;
    public int visibleItemCount = 0;
    public int visibleThreshold = 5;

    /**
     * Receives the page number to fetch; the first call passes 2, because currentPage starts at 1.
     */
    public abstract void onLoadMore(int i);

    public EndlessScrollListener() {
        reset();
    }

    public void reset() {
        this.currentPage = 1;
        this.visibleItemCount = 0;
        this.totalItemCount = 0;
        this.firstVisibleItem = 0;
        previousTotal = 0;
        this.loading = true;
    }

    public EndlessScrollListener(int visibleThreshold2) {
        reset();
        this.visibleThreshold = visibleThreshold2;
    }

    @Override
    public void onScrolled(RecyclerView ui, int dX, int dY) {
        this.visibleItemCount = ui.getChildCount();
        RecyclerView.LayoutManager layoutManager = ui.getLayoutManager();
        this.totalItemCount = layoutManager.getItemCount();
        if (layoutManager instanceof LinearLayoutManager) {
            this.firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            this.firstVisibleItem =  ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm = ((StaggeredGridLayoutManager) layoutManager);
            int[] positions = lm.findFirstVisibleItemPositions(null);
            // Only the first span's position is used; -1 when there are no spans.
            this.firstVisibleItem = positions.length > 0 ? positions[0] : -1;
        }
        // A growing total marks the previous request as finished; if the total never grows, no
        // further page is requested.
        if (this.loading && this.totalItemCount > previousTotal) {
            this.loading = false;
            previousTotal = this.totalItemCount;
        }
        // With a total of 20, 10 visible, the first visible at 6 and a threshold of 5, 20-10=10 is
        // at most 6+5=11, so page 2 is requested. A threshold of 0 turns paging off.
        if (this.visibleThreshold > 0 && !this.loading && this.totalItemCount - this.visibleItemCount <= this.firstVisibleItem + this.visibleThreshold) {
            this.currentPage++;
            onLoadMore(this.currentPage);
            this.loading = true;
        }
    }
}
