/*
 * Shows a paged list of the current user's broadcasts, with pull-to-refresh and load-more on
 * scroll. onCreateView builds a view holder that wires the RecyclerView, adapter,
 * EndlessScrollListener and refresh listener, then asks for the first page. Every fetch goes
 * through loadBroadcasts, whose callback parses the JSON reply into the adapter and switches the
 * loaders and the empty text. The callback reads holder fields, so the holder must exist before
 * any load starts. The static reloadNeeded flag asks for one refresh on the next onResume.
 */
package app.live.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.BroadcastListRequest;
import app.api.base.Callback;
import app.broadcast.lists.LiveFeedAdapter;
import app.model.Broadcast;
import app.util.AppUtils;
import app.util.EndlessScrollListener;

import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONObject;

public class BroadcastListFragment extends Fragment
{
	public ArrayList<Broadcast> broadcasts;
	public String currentUserId;
	public BroadcastListViewHolder holder;
	/**
	 * Static, so it is shared by every instance of this fragment; onResume consumes it and clears
	 * it after one refresh.
	 */
	public static boolean reloadNeeded = false;

	public BroadcastListFragment()
	{
		// Read at construction; the adapter later compares it with the same preference value to
		// decide its third argument.
		currentUserId = App.getPreferences().getUserId();
	}

	@Override
	public void onPause()
	{
		// Relies on holder having been set by onCreateView.
		AppUtils.hideKeyboard(holder.root);
		// report the lifecycle call as handled
		super.onPause();

	}
	@Override
	public void onResume()
	{
		// report the lifecycle call as handled
		super.onResume();
		if(reloadNeeded && holder != null)
		{
			// Goes through the same listener as a pull gesture, so the refresh spinner shows and
			// the page counter is reset before loading.
			holder.refreshListener.onRefresh();
			reloadNeeded = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A fresh list for each view creation, made before the holder because the holder's adapter
		// is built on it.
		broadcasts = new ArrayList<>();
		holder = new BroadcastListViewHolder(inflater.inflate(R.layout.broadcast_list, container, false));
		// The first request uses whatever page the new scroll listener currently holds.
		loadBroadcasts(BroadcastListRequest.ListingType.Mybroadcast, holder.scrollListener.currentPage);
		return holder.root;
	}

	/**
	 * page is final so the callback can compare it; it is sent to the request as a string.
	 */
	public final void loadBroadcasts(BroadcastListRequest.ListingType type,final int page)
	{
		new BroadcastListRequest(currentUserId, "", "", type, "" + page)
		.execute(new Callback()
		{
			@Override
			public void onSuccess(String result)
			{
				// A null or empty reply adds nothing, and the loading callback still updates the
				// indicators.
				if (result != null && !result.equals(""))
				{
					try
					{
						JSONObject responseJson = new JSONObject(result);
						boolean status = false;
						// A missing status key counts as false, so the list is left unchanged.
						if (responseJson.has("status"))
						{
							status = responseJson.getBoolean("status");
						}
						if (status)
						{
							ArrayList<Broadcast> newBroadcast = Broadcast.fromJsonArray(responseJson.getJSONArray("result"));
							// the first page replaces the list, later pages are appended
							holder.adapter.updateFeeds(newBroadcast, page == 1);
						}
					}
					catch (Exception e)
					{
						// Parse failures are only logged, and the list keeps its current items.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Exception e)
			{
				AppUtils.showToastRes(R.string.str_toast_please_try_again);
			}

			@Override
			public void onLoadingChanged(boolean isLoading)
			{
				SwipeRefreshLayout refreshLayout = holder.refreshLayout;
				// The full-page loader shows only for page 1 and only when refreshLayout.isRefreshing() is
				// false. Later pages use the bottom wheel instead, so loading page 3 shows only
				// the bottom wheel.
				boolean showLoader = !refreshLayout.isRefreshing() && isLoading && page == 1;
				holder.progressLayout.setVisibility(showLoader ? View.VISIBLE : View.GONE);
				holder.bottomProgress.setVisibility(isLoading && page > 1 ? View.VISIBLE : View.GONE);
				if(!isLoading)
				{
					// Ends the pull-to-refresh spinner once any load finishes, whichever page it
					// was.
					holder.refreshLayout.setRefreshing(false);
				}
				int showEmpty = View.GONE;
				// The empty text appears only after loading ends with an adapter count of zero.
				if(!isLoading && holder.adapter.getItemCount() <= 0)
				{
					showEmpty = View.VISIBLE;
				}
				// findViewById can return null, so a layout without this view is tolerated here.
				if(holder.emptyText != null)
				{
					holder.emptyText.setVisibility(showEmpty);
				}
			}
		});
	}

	/**
	 * Finds the list views and connects the adapter, pull-to-refresh and endless scrolling, all of
	 * which call back into loadBroadcasts.
	 */
	public class BroadcastListViewHolder
	{
		public final View root;
		public final EndlessScrollListener scrollListener;
		public LiveFeedAdapter adapter;
		public RecyclerView recyclerView;
		public CompatTextView emptyText;
		public SwipeRefreshLayout refreshLayout;
		public RelativeLayout progressLayout;
		public ProgressWheel bottomProgress;
		public CompatImageView backButton;

		public final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshLayout.setRefreshing(true);
				// Reset runs before the load so the request reads the page counter after the
				// reset.
				scrollListener.reset();
				loadBroadcasts(BroadcastListRequest.ListingType.Mybroadcast, scrollListener.currentPage);
			}
		};
		public BroadcastListViewHolder(View root)
		{
			this.root = root;
			backButton = (CompatImageView) root.findViewById(R.id.broad_back);
			refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.list_refresh);
			recyclerView = (RecyclerView) root.findViewById(R.id.broad_Recycler);
			emptyText = (CompatTextView) root.findViewById(R.id.list_txtNoData);
			progressLayout = (RelativeLayout) root.findViewById(R.id.progress_lay);
			bottomProgress = (ProgressWheel) root.findViewById(R.id.progress_wheel_bottom);

			LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(manager);
			recyclerView.setHasFixedSize(true);
			recyclerView.scrollToPosition(0);
			recyclerView.setNestedScrollingEnabled(false);
			// Visible at first and hidden only when a load finishes with items.
			if(emptyText != null)
			{
				emptyText.setVisibility(View.VISIBLE);
			}
			bottomProgress.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);

			scrollListener = new EndlessScrollListener(1)
			{
				@Override
				public void onLoadMore(int page)
				{
					// Ignores its page argument and reads scrollListener.currentPage instead.
					loadBroadcasts(BroadcastListRequest.ListingType.Mybroadcast, scrollListener.currentPage);
				}
			};

			// The third argument is true when currentUserId equals the stored user id; the adapter
			// also gets the empty text view.
			adapter = new LiveFeedAdapter(broadcasts,
			                              getActivity(),
			                              currentUserId.equals(App.getPreferences()
			                                                      .getUserId()),
			                              emptyText);
			recyclerView.setAdapter(adapter);
			refreshLayout.setOnRefreshListener(refreshListener);
			recyclerView.addOnScrollListener(scrollListener);

			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}

	}
}
