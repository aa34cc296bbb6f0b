/*
 * Lists pending requests as Attachment rows with an avatar and a name, and sends accept or decline
 * answers for them through FollowResponseRequest. The accept and decline listeners made on each
 * bind call sendRequestAction with the item's url and mime. The server reply decides whether the
 * item leaves the shared list and which toast is shown. Changes made here reach the screen through
 * notifyDataSetChanged.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.FollowResponseRequest;
import app.api.base.Callback;
import app.model.Attachment;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.util.AppUtils;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestViewHolder> {

    public ArrayList<Attachment> items;

    public Context context;

    public RequestsAdapter(Context context, ArrayList<Attachment> list ) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RequestsAdapter.RequestViewHolder holder, int position) {

        // The avatar is loaded from the item's size value, fit and center-cropped, with ic_avatar
        // shown until it arrives.
        com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(items.get(position).size);
        requestCreator.fit();
        requestCreator.centerCrop();
        requestCreator.placeholder(R.drawable.ic_avatar);
        requestCreator.into(holder.avatar, null);

        holder.nameView.setText(items.get(position).fileName);

        // Both buttons get new listeners that hold this adapter and the bound position.
        holder.acceptButton.setOnClickListener(new AcceptClickListener(this, position));
        holder.declineButton.setOnClickListener(new DeclineClickListener(this, position));
    }

    /**
     * Sends an accept or decline. On a confirmed reply it drops the item that was at position
     * when the request was sent.
     */
    public final void sendRequestAction(final String connectId,String followerId, FollowResponseRequest.ResponseStatus status, final int position)
    {
        // The item is captured before the request is sent so the reply removes that object with
        // remove(Object) rather than by index, even if positions shift while the request is
        // pending.
        final Attachment item = items.get(position);
        FollowResponseRequest request=new FollowResponseRequest(connectId,followerId,status);
        request.execute(new Callback() {
            @Override
            public void onSuccess( String resp) {
                // A null or empty reply is ignored, and no toast is shown.
                if (resp != null && !resp.equals(""))
                {

                try {
                    JSONObject jObject = new JSONObject(resp);

                    // A missing or false status skips everything below, so the list and the view
                    // stay as they are.
                    boolean b= jObject.has("status") && jObject.getBoolean("status");

                    if (b){
                        JSONObject result=jObject.getJSONObject("result");
                        String msg=result.getString("message");
                        // The message is matched ignoring case: for example,
                        // {"status":true,"result":{"message":"Accept"}} removes the item and shows
                        // the accept toast. Any other message leaves the list unchanged, but the
                        // view is still refreshed.
                        if (msg.equalsIgnoreCase("accept"))
                        {
                            items.remove(item);
                            AppUtils.showToastRes(R.string.str_toast_accept_success);
                        }
                        else if (msg.equalsIgnoreCase("decline"))
                        {
                            items.remove(item);

                            AppUtils.showToastRes(R.string.str_toast_decline_success);
                        }

                        notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Malformed JSON, or a true status without a result or message, ends up here
                    // and is only printed.
                    e.printStackTrace();
                }
            }

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onError(Exception exception) {
                // Any request failure shows a please-try-again toast and leaves the list
                // untouched.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);

            }
        });



    }


    @Override
    public RequestsAdapter.RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.requestlist_repeatitem, parent, false);

        return new RequestViewHolder(v);
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {

        public CircularImageView avatar;
        public CompatTextView nameView;
        public CompatTextView acceptButton;
        public CompatTextView declineButton;


        public RequestViewHolder(View itemView) {
            super(itemView);

            avatar = (CircularImageView) itemView.findViewById(R.id.imguser);
            nameView = (CompatTextView) itemView.findViewById(R.id.name_txt);
            acceptButton = (CompatTextView) itemView.findViewById(R.id.accept_txt);
            declineButton = (CompatTextView) itemView.findViewById(R.id.decline_txt);


        }
    }

}
