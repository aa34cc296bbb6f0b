/*
 * A dialog that lists the room's current viewers in a vertical RecyclerView, each row showing a
 * name and a profile picture loaded through Picasso. The caller must assign the viewers map before
 * showing; show() refuses to open when it is null or empty. onCreate inflates the layout, builds
 * DialogViews and then the adapter, and the adapter reads the shared views and viewers fields on
 * every pass. Each bound row starts an image load whose ImageLoadCallback hides that row's spinner
 * once the load finishes.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import app.room.OrderedMap;
import app.room.Viewer;

public class LiveViewersDialog extends Dialog{
    public ViewersAdapter adapter;
    public DialogViews views;
    /**
     * Read by the adapter on every count and bind; it must be non-null before the RecyclerView
     * first queries the adapter.
     */
    public OrderedMap<String, Viewer> viewers;

    protected LiveViewersDialog(Context context){
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_live_viewers_dialog);
        // Views are looked up only after setContentView, since findViewById on the dialog searches
        // the inflated layout.
        views = new DialogViews(this);

        views.recyclerView.setHasFixedSize(true);
        views.recyclerView.setLayoutManager(views.layoutManager);
        // Starts the list at the first viewer each time the dialog is created.
        views.recyclerView.scrollToPosition(0);

        adapter = new ViewersAdapter();
        // Enable stable ids; not allowed once observers are registered
        if (adapter.hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        adapter.setHasStableIds(true);
        views.recyclerView.setAdapter(adapter);
    }


    /**
     * Looks up the dialog's widgets once, wires the close button to dismiss the dialog, and
     * creates the vertical layout manager that onCreate attaches.
     */
    public static class DialogViews {

        public final RecyclerView recyclerView;
        public final TextView closeButton, noViewersText;
        public final LinearLayoutManager layoutManager;

        public DialogViews(final Dialog dialog) {
            RelativeLayout root = dialog.findViewById(R.id.root);
            RelativeLayout layoutHeader = dialog.findViewById(R.id.layoutHeader);
            RelativeLayout layoutContent = dialog.findViewById(R.id.layoutContent);
            dialog.findViewById(R.id.layoutProgress);

            TextView headerText = dialog.findViewById(R.id.txtTitle);
            closeButton = dialog.findViewById(R.id.imgClose);
            recyclerView = dialog.findViewById(R.id.recycler);
            noViewersText = dialog.findViewById(R.id.txtNoViewers);

            // The close button is a TextView that draws its icon as a FontAwesome glyph, so it
            // needs that typeface.
            closeButton.setTypeface(App.getFonts().getFontAwesome());

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            layoutManager = new LinearLayoutManager(dialog.getContext(), RecyclerView.VERTICAL, false);
        }
    }

    /**
     * Binds entries of the outer viewers map by index; all rows share one view type and one item
     * layout.
     */
    public class ViewersAdapter extends RecyclerView.Adapter {
        public class ViewerHolder extends RecyclerView.ViewHolder {
            public final ImageView profileImage;
            public final TextView usernameText;
            public final ProgressBar imageLoader;
            public ViewerHolder(View itemView) {
                super(itemView);
                RelativeLayout layoutRoot = itemView.findViewById(R.id.layoutRoot);
                RelativeLayout ImageLayout = itemView.findViewById(R.id.layoutImage);

                usernameText = itemView.findViewById(R.id.txtUserName);
                profileImage = itemView.findViewById(R.id.imgProfile);
                imageLoader = itemView.findViewById(R.id.imageLoader);
            }


        }
        /**
         * Besides returning the count, this toggles visibility as a side effect: the list shows
         * when there are viewers and the "no viewers" text shows when there are none.
         */
        @Override
        public int getItemCount() {
            DialogViews mUi = views;
            boolean hasViewers = !viewers.isEmpty();

            mUi.recyclerView.setVisibility(hasViewers ? View.VISIBLE : View.GONE);
            mUi.noViewersText.setVisibility(!hasViewers ? View.VISIBLE : View.GONE);

            return viewers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
            ViewerHolder holder = (ViewerHolder)holder1;
            // Position maps straight to insertion order in the OrderedMap, so row 0 is the first
            // viewer entry.
            Viewer viewer = viewers.valueAt(position);

            // A null entry leaves the recycled row showing whatever it last displayed.
            if (viewer != null) {
                holder.usernameText.setText(viewer.name);
                // The spinner is shown before the load starts and hidden again by
                // ImageLoadCallback on success or on error.
                holder.imageLoader.setVisibility(View.VISIBLE);

                RequestCreator creator = App.getImageLoader().load(viewer.getProfilePicUrl());
                // fit() scales the image to the ImageView's measured size; noFade() draws it
                // without the fade-in animation.
                creator.fit();
                creator.noFade();
                creator.into(holder.profileImage, new ImageLoadCallback(this,holder));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewToLoad = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_viewer_item, parent, false);
            return new ViewerHolder(viewToLoad);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the index, so a row's id follows its position rather than a
            // particular viewer.
            return position;
        }
    }

    @Override
    public void show() {
        // Keeps the dialog closed when there is nothing to list, so an empty dialog never appears.
        if(viewers == null || viewers.isEmpty()){
            return;
        }
        super.show();
    }
}
