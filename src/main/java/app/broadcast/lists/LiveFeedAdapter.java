/*
 * Shows a list of broadcasts, each row with avatar, thumbnail, title, author, a live or completed
 * label and a viewer count. A tap checks the listed runtime permissions and sends the user to the
 * app's settings page if any is missing; otherwise it opens the broadcast. When deleteEnabled, a
 * long press highlights the row through selectedPosition, then opens an options dialog followed by
 * a confirmation dialog whose yes starts deleteBroadcast. The deleting flag covers that request
 * and blocks new long-press deletes, and a successful reply removes the row and refreshes the
 * list.
 */
package app.broadcast.lists;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.BroadcastActionRequest;
import app.api.base.Callback;
import app.util.AppUtils;
import app.model.Broadcast;
import app.util.UrlResolver;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class LiveFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Whether long presses open the delete dialogs; with false, long presses do nothing.
     */
    public boolean deleteEnabled;
    /**
     * True from the confirmation tap until the delete request reports success or error. While
     * true, a long press only shows a toast.
     */
    public boolean deleting = false;
    /**
     * Hidden or shown after a successful delete depending on whether rows remain; may be null.
     */
    public CompatTextView emptyText;
    /**
     * Optional view that getItemCount shows when feeds is empty and hides otherwise. It is null by
     * default, so nothing is toggled until it is set.
     */
    public View emptyView = null;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    public int selectedPosition = -1;
    /**
     * When true, the live or completed label is hidden on every row.
     */
    public boolean hideLiveStatus = false;
    /**
     * Every permission here must be granted before a tap opens a broadcast.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO
    };

    public ArrayList<Broadcast> feeds;

    public LiveFeedAdapter(ArrayList<Broadcast> feeds, Context context, boolean deleteEnabled, CompatTextView emptyText) {
        this.feeds = feeds;
        this.context = context;
        this.deleteEnabled = deleteEnabled;
        this.emptyText = emptyText;
    }

    /**
     * With initiator true the list is replaced and fully refreshed; otherwise the new items are
     * appended and only the inserted range is announced. Example: 10 rows and 5 new items give
     * notifyItemRangeInserted(10, 5). newFeeds must not be null, since addAll throws on null.
     */
    public void updateFeeds(ArrayList<Broadcast> newFeeds, boolean initiator) {
        if (feeds == null)
            feeds = new ArrayList<>();
        if (initiator) feeds.clear();
        int prev = feeds.size();
        feeds.addAll(newFeeds);
        if (initiator) notifyDataSetChanged();
        else notifyItemRangeInserted(prev, newFeeds.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_feed_item, parent, false);
        final LiveFeedViewHolder holder = new LiveFeedViewHolder(itemView);
        return holder;
    }


    /**
     * Second step of deleting: a full-screen confirmation dialog with a transparent background.
     * Yes dismisses it, sets deleting and sends the delete request for the broadcast at position;
     * no only dismisses it.
     */
    public void confirmDelete(final int position) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_del_confirmation);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        CompatTextView no = (CompatTextView) dialog.findViewById(R.id.btn_no);
        CompatTextView yes = (CompatTextView) dialog.findViewById(R.id.btn_yes);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleting = true;
                // The id is read from feeds at tap time, so position must still index this
                // broadcast when the user confirms.
                deleteBroadcast(BroadcastActionRequest.ActionType.DELETE, feeds.get(position).getId(), position);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * First step of deleting, reached by long press: a dialog titled with the broadcast's name.
     * Yes closes it and opens confirmDelete; no, back or any other dismissal ends the flow.
     */
    public void showOptionsDialog(final int position) {
        final Dialog dialog = new Dialog(context, R.style.NewDialog);
        dialog.setContentView(R.layout.dialog_broadcast_delete);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Cancel and dismiss both clear the highlight, so it goes away however the dialog closes,
        // including just before the confirmation dialog opens.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                       @Override
                                       public void onCancel(DialogInterface dialog) {
                                           clearSelection();
                                       }
                                   }
        );

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            clearSelection();
                                        }
                                    }

        );

        CompatTextView no = (CompatTextView) dialog.findViewById(R.id.btn_no);
        CompatTextView yes = (CompatTextView) dialog.findViewById(R.id.btn_yes);

        CompatTextView deleteHead=(CompatTextView)dialog.findViewById(R.id.deleteHead);
        deleteHead.setText(feeds.get(position).getName());


        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmDelete(position);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Moves the highlight by notifying the old row first, so it loses its background, and then the
     * new one. Example: moving from 2 to 5 calls notifyItemChanged(2) then notifyItemChanged(5). A
     * negative position leaves no row highlighted.
     */
    public final void setSelectedPosition(int position) {
        try {
            if (selectedPosition >= 0)
                notifyItemChanged(selectedPosition);

            selectedPosition = position;
            if (selectedPosition >= 0)
                notifyItemChanged(selectedPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the highlight only while the index is within the list. notifyItemChanged only
     * schedules the rebind, so the -1 set afterwards is what the redrawn row sees. An out-of-range
     * index is left unchanged.
     */
    public void clearSelection() {
        try {
            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                notifyItemChanged(selectedPosition);
                selectedPosition = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one row. Each step sits in its own try, so a failure in one still lets the later steps
     * run. The click and long-click handlers capture this bind's position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        final int position = i;
        final Broadcast item = this.feeds.get(i);

        final LiveFeedViewHolder holder = (LiveFeedViewHolder) viewHolder;

        try {
            RequestCreator rc = App.getPicasso().load(UrlResolver.resolveAvatarUrl(item.getAuthorId()));
            rc.noFade();
            rc.fit();
            rc.placeholder(R.drawable.ic_avatar);
            rc.into(holder.presenterImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            RequestCreator creator = App.getPicasso().load(UrlResolver.resolveThumbnailUrl(item.getId()));
            creator.noFade();
            creator.fit();
            creator.placeholder(R.drawable.rectanglegray);
            creator.into(holder.feedImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            holder.descriptionText.setText(item.getName());
            holder.presenterText.setText(item.getAuthorName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Three cases: hideLiveStatus hides the label; otherwise it reads live or completed
            // according to isLive.
            if (hideLiveStatus) {
                holder.liveLabel.setVisibility(View.GONE);
            } else if (item.isLive()) {
                holder.liveLabel.setVisibility(View.VISIBLE);
                holder.liveLabel.setText(R.string.str_search_board_live);
            } else {
                holder.liveLabel.setText(R.string.str_search_board_completed);
                holder.liveLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Shown in parentheses; for example, 12 viewers gives "(12)".
            holder.viewersText.setText("(" + feeds.get(position).viewerCount + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Permissions are checked in listed order. The first one not granted shows a
                // toast, opens this app's details page in system settings and stops, so the
                // broadcast is not opened.
                try {
                    if (permissions != null) {
                        for (String permission : permissions) {
                            int check = ContextCompat.checkSelfPermission(App.getContext(), permission);
                            if (check != PackageManager.PERMISSION_GRANTED) {
                                AppUtils.showToast("Required permissions are missing. Please enable it in app settings");
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.fromParts("package", v.getContext().getPackageName(), null));
                                v.getContext().startActivity(i);
                                return;
                            }
                        }
                    }

                    // A live broadcast is addressed by its id alone; any other by its escaped id,
                    // a comma and its id.
                    String broadcastId = feeds.get(position).isLive() ? feeds.get(position).getId() : feeds.get(position).getEscapedId() + "," + feeds.get(position).getId();
                    // When the broadcast is live and its author id matches the session user id,
                    // ignoring case, the overload with the raw id and a trailing true is used.
                    // Otherwise the call takes broadcastId and the viewer count as text.
                    Intent intent = item.isLive() && item.getAuthorId().equalsIgnoreCase(App.getSession().getUserId()) ? App.createBroadcastIntent(context, item.getId(), item.getAuthorId(), item.getAuthorName(), item.getPresenterType(), true) : App.createBroadcastIntent(context, broadcastId, item.getAuthorId(), item.getAuthorName(), String.valueOf(item.viewerCount), item.getPresenterType());
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Both the selected state and the background follow selectedPosition, so rebinding
            // after a selection change updates the highlight.
            viewHolder.itemView.setSelected(position == selectedPosition);
            boolean selected = selectedPosition == position;
            if (selected) {
                viewHolder.itemView.setBackgroundColor(this.context.getResources().getColor(R.color.srch_item_txt_color));
            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Without deleteEnabled the long press does nothing; while a delete is pending it
                // shows a toast instead of the dialogs.
                if (deleteEnabled) {
                    if (!deleting) {
                        try {
                            setSelectedPosition(position);
                            showOptionsDialog(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppUtils.showToastRes(R.string.str_toast_delete_broadcast_msg);
                    }
                }

                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // Runs whenever RecyclerView asks for the count, so the empty view tracks the list size as
        // a side effect.
        if (emptyView != null) {
            emptyView.setVisibility(feeds.size() > 0 ? View.GONE : View.VISIBLE);
        }
        return feeds.size();
    }

    /**
     * Sends the action request for broadcastId and handles the reply in callbacks. position is the
     * row removed on success and must still point at that broadcast when the reply arrives.
     */
    public void deleteBroadcast(BroadcastActionRequest.ActionType actionType, final String broadcastId, final int position) {
        new BroadcastActionRequest(actionType, broadcastId, "", "").execute(new Callback() {
            @Override
            public void onSuccess(final String response) {

                // Cleared before parsing, so a reply that is not a success still allows new
                // deletes.
                deleting = false;

                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Only a status field equal to "true", ignoring case, counts as deleted. A
                    // missing field or bad JSON throws, is caught below and removes nothing.
                    if (status.equalsIgnoreCase("true")) {
                        AppUtils.showToastRes(R.string.str_val_delete_successfully);
                        feeds.remove(position);
                        selectedPosition = -1;
                        setSelectedPosition(selectedPosition);
                        // A full refresh, because every row after the removed one changes position
                        // and the bound click handlers hold the old indexes.
                        notifyDataSetChanged();
                        if (feeds.size() > 0 && emptyText != null) {
                            emptyText.setVisibility(View.GONE);
                        } else {
                            if (emptyText != null)
                                emptyText.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onError(Exception e) {
                // A failure re-enables deleting and tells the user the delete did not happen.
                deleting = false;
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    public class LiveFeedViewHolder extends RecyclerView.ViewHolder {

        public final ImageView feedImage;
        public final ImageView presenterImage;
        public final TextView descriptionText;
        public final TextView liveLabel;
        public final TextView viewersText;
        public final TextView presenterText;

        public LiveFeedViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.layoutRoot);
            this.feedImage = (ImageView) itemView.findViewById(R.id.imgLiveFeed);
            ImageView playButton = (ImageView) itemView.findViewById(R.id.imgPlay);
            this.liveLabel = (TextView) itemView.findViewById(R.id.txtLive);
            this.viewersText = (TextView) itemView.findViewById(R.id.txtViewersCount);
            this.descriptionText = (TextView) itemView.findViewById(R.id.txtDescription);
            this.presenterImage = (ImageView) itemView.findViewById(R.id.imgPresenter);
            this.presenterText = (TextView) itemView.findViewById(R.id.txtPresenter);
        }

    }

}
