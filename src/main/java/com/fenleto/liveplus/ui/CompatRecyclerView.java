package com.fenleto.liveplus.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.golive.android.R;

public class CompatRecyclerView extends RecyclerView {
	
	public View emptyView;
	/**
	 * Zero means no empty view was declared in XML, and onAttachedToWindow then skips the lookup.
	 */
	public int emptyViewId;
	
	public CompatRecyclerView(Context context) {
		super(context);
		emptyViewId = 0;
		loadEmptyViewId(null);
	}
	

    public CompatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyViewId = 0;
        loadEmptyViewId(attrs);
    }
    
    public CompatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        emptyViewId = 0;
        loadEmptyViewId(attrs);
    }
    
    
	public final void loadEmptyViewId(AttributeSet attrs) {
		if(attrs != null) {
			TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CompatRecyclerView);
			if(array != null) {
				emptyViewId = array.getResourceId(0, 0);
				array.recycle();
			}
		}
	}
    
    
    @Override
    public void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Only grid layouts get row and column parameters. With no adapter, or with any other
        // layout manager, the default index-only parameters are used.
        if ((getAdapter() == null) || !(layoutManager instanceof GridLayoutManager)) {
            super.attachLayoutAnimationParameters(child, params, index, count);
            return;
        }

        GridLayoutAnimationController.AnimationParameters animationParams =
                (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

        if (animationParams == null) {
            // If there are no animation parameters, create new once and attach them to
            // the LayoutParams.
            animationParams = new GridLayoutAnimationController.AnimationParameters();
            params.layoutAnimationParameters = animationParams;
        }

        animationParams.count = count;
        animationParams.index = index;

        int columns = ((GridLayoutManager) layoutManager).getSpanCount();
        animationParams.columnsCount = columns;
        animationParams.rowsCount = (count + columns - 1) / columns;

        // Positions are counted from the last child, so the final row is full and any short row is
        // the first one, aligned right. For 10 children in 3 columns, rowsCount is (10+2)/3 = 4.
        // Index 0 has invertedIndex 9, so its column is 2-0 = 2 and its row is 3-3 = 0. Index 9
        // lands at column 2, row 3.
        final int invertedIndex = count - 1 - index;
        animationParams.column = columns - 1 - (invertedIndex % columns);
        animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;
    }
    
    
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		try {
			if(emptyViewId != 0) {
				// The lookup searches the parent's subtree. If the parent is not a View, the cast
				// fails and the exception is caught. If no match is found, setEmptyView receives
				// null.
				View rootView = (View) getParent();
				setEmptyView(rootView.findViewById(emptyViewId));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Re-checks the empty view after change, insert, remove and range-change notifications from
	 * the current adapter.
	 */
	public final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			updateEmptyViewVisibility(CompatRecyclerView.this);
		}
		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			updateEmptyViewVisibility(CompatRecyclerView.this);
		}
		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			super.onItemRangeChanged(positionStart, itemCount);
			updateEmptyViewVisibility(CompatRecyclerView.this);
		}
		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			updateEmptyViewVisibility(CompatRecyclerView.this);
		}
	};

	
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // The old adapter is read before super replaces it, so the observer can be detached from
        // the right adapter.
        super.setAdapter(adapter);

        if (oldAdapter != null) {
        	oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        if (adapter != null) {
        	adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        // Registering an observer fires no notification, so the empty view is synced once here. A
        // null adapter counts as empty.
        updateEmptyViewVisibility(this);
    }
    

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Passing null only forgets the previous empty view and leaves that view's visibility as
        // it was.
        if (emptyView != null) {
        	setEmptyViewVisibility(isAdapterEmpty());
        }
    }
    
    
    public void setEmptyViewVisibility(boolean isVisible) {
        if (emptyView != null) {
            emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    
    public void setVisibility(boolean isVisible) {
    	setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    
    
	public boolean isAdapterEmpty() {
		return (getAdapter() == null || getAdapter().getItemCount() == 0);
	}
    
    public static void updateEmptyViewVisibility(CompatRecyclerView rv) {
    	if (rv.emptyView != null) {
    		rv.setEmptyViewVisibility(rv.isAdapterEmpty());
        }
    }

}
