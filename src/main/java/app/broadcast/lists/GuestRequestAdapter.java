/*
 * Lists pending guest requests inside a GuestRequesterDialog. Each bound row gets its name and
 * avatar plus three click handlers that share the row's holder, viewer and bind-time index. The
 * avatar goes to itemClickListener, while the two buttons go to actionListener and then close the
 * host dialog. The listeners are public fields, read when a click happens rather than when the row
 * is bound.
 */
package app.broadcast.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ValueCallback;
import app.live.ui.GuestRequesterDialog;
import app.room.Viewer;

import com.fenleto.liveplus.App;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class GuestRequestAdapter extends RecyclerView.Adapter {

    /**
     * Dialog closed after either button's callback. It may be null, in which case nothing is
     * dismissed.
     */
    public final GuestRequesterDialog host;
    public ValueCallback<Viewer> itemClickListener = null;
    public GuestActionListener actionListener = null;
    public ArrayList<Viewer> requests;

    public GuestRequestAdapter(GuestRequesterDialog host, ArrayList<Viewer> data, GuestActionListener actionListener) {
        this.host = host;
        // A null list becomes an empty one, so a new adapter starts with zero rows.
        this.requests = data != null ? data : new ArrayList<Viewer>();
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_guest_requester_item, parent, false);
        return new GuestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        GuestViewHolder holder = (GuestViewHolder) viewHolder;
        Viewer item = requests.get(i);
        // The loader is hidden up front, and ImageLoadCallback hides it again once the avatar load
        // succeeds or fails.
        holder.loaderView.setVisibility(View.GONE);
        holder.nameText.setText(item.name);
        holder.avatar.setOnClickListener(new GuestItemClickListener(holder, item, i));
        // The URL is the requester's avatar. Placeholder and error both fall back to
        // ic_avatar.
        RequestCreator rc = App.getPicasso().load(item.getProfilePicUrl());
        rc.error(R.drawable.ic_avatar);
        rc.placeholder(R.drawable.ic_avatar);
        rc.noFade();
        rc.into(holder.avatar, new ImageLoadCallback(holder));
        // The delete button is wired to GuestAcceptClickListener, which calls onDelete, and the
        // accept button to GuestDeleteClickListener, which calls onAccept.
        holder.deleteButton.setOnClickListener(new GuestAcceptClickListener(holder, item, i));
        holder.acceptButton.setOnClickListener(new GuestDeleteClickListener(holder, item, i));
    }

    @Override
    public int getItemCount() {
        // requests is public and can be set to null after construction; this check then reports
        // zero rows.
        return this.requests != null ? this.requests.size() : 0;
    }

    public class GuestViewHolder extends RecyclerView.ViewHolder {
        // The adapter this holder belongs to, used by the click listeners
        final GuestRequestAdapter adapter = GuestRequestAdapter.this;
        public TextView nameText, deleteButton, acceptButton;
        public CircularImageView avatar;
        public View loaderView;

        GuestViewHolder(@NonNull View itemView) {
            super(itemView);
            this.loaderView = itemView.findViewById(R.id.imageLoader);
            this.avatar = (CircularImageView) itemView.findViewById(R.id.imgProfile);
            this.nameText = (TextView) itemView.findViewById(R.id.txtUserName);
            this.deleteButton = (TextView) itemView.findViewById(R.id.txtDelete);
            this.acceptButton = (TextView) itemView.findViewById(R.id.txtAccept);
        }

    }

    /**
     * Callbacks for the two row buttons. The click listeners here pass the adapter as the single
     * extra argument.
     */
    public interface GuestActionListener {

        void onDelete(Viewer v, int i, Object... obj);

        void onAccept(Viewer v, int i, Object... obj);

    }

}
