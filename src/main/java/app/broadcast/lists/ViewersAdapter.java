/*
 * Shows viewers as a row of avatar images. Each TextHolder's text is turned into an avatar URL,
 * and a tap hands that TextHolder and its bind-time index to clickListener when one is set. The
 * list is the one passed in by the caller, and a null list counts as empty.
 */
package app.broadcast.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ValueCallback;
import app.model.TextHolder;
import app.util.UrlResolver;

import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class ViewersAdapter extends RecyclerView.Adapter {

    public ArrayList<TextHolder> viewers;
    public ValueCallback<TextHolder> clickListener;

    public ViewersAdapter(ArrayList<TextHolder> data, ValueCallback<TextHolder> listener) {
        this.viewers = data;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.horiz_viewers_repeat_item, parent, false);
        return new ViewerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        final ViewerViewHolder holder = (ViewerViewHolder) viewHolder;
        TextHolder item = this.viewers.get(i);
        holder.bind(item, i);
    }

    @Override
    public int getItemCount() {
        return this.viewers != null ? this.viewers.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One row type for every position, so all rows share the single layout.
        return 1;
    }

    public class ViewerViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;

        public ViewerViewHolder(@NonNull View v) {
            super(v);
            this.image = (ImageView) v.findViewById(R.id.imgPic);
        }

        /**
         * Loads the avatar and wires the tap. A null viewer skips only the image load; its click
         * handler still fires and passes null to the listener.
         */
        public void bind(final TextHolder viewer, final int index) {

            if (viewer != null) {
                // getNonNullText supplies the text used to build the avatar URL, and ic_avatar is
                // shown while loading and on error.
                RequestCreator rc = App.getPicasso().load(UrlResolver.resolveAvatarUrl(viewer.getNonNullText()));
                rc.placeholder(R.drawable.ic_avatar);
                rc.error(R.drawable.ic_avatar);
                rc.noFade();
                rc.fit();
                // fit scales the image to the view's measured size, and centerCrop fills it,
                // cropping the overflow.
                rc.centerCrop();
                rc.into(this.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so changing clickListener after binding
                    // takes effect.
                    if (clickListener != null) {
                        clickListener.onValue(viewer, index);
                    }
                }
            });

        }
    }

}
