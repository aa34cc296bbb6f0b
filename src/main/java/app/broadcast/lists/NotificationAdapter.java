/*
 * Lists notifications, each row showing the sender's avatar, a title, the message and the creation
 * time. The adapter hands binding to NotificationViewHolder.bindNotification, which also connects
 * a row tap to the item callback given to the adapter. When that callback exists, a tap reports
 * the notification and its position, then sends a NotificationsUpdate request with the
 * notification's id. The reply is parsed, but no local state changes as a result.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.fenleto.liveplus.App;
import com.golive.android.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.api.NotificationsUpdate;
import app.api.base.Callback;
import app.listener.ItemCallback;
import app.model.NotificationData;
import app.util.AppUtils;

public class NotificationAdapter extends RecyclerView.Adapter {

    public ArrayList<NotificationData> items;
    public Context context;
    /**
     * May be null; rows still render, but taps then do nothing and send no update request.
     */
    public ItemCallback<NotificationData> itemListener = null;

    public NotificationAdapter(Context context, ArrayList<NotificationData> values, ItemCallback<NotificationData> listener) {
        this.context = context;
        // A null list becomes empty, so items is non-null after construction.
        items = values == null ? new ArrayList<>() : values;
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an id only stays tied to a notification while the
        // list order is unchanged.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder contactsHolder = (NotificationViewHolder) holder;
        contactsHolder.bindNotification(items.get(position), position, itemListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(context);
        View view = vi.inflate(R.layout.activities_layout_item, parent, false);
        return new NotificationViewHolder(view);
    }


    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public final ImageView avatarImage;
        public final RelativeLayout notificationLayout;
        public final TextView timeText,titleText,contentText;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notificationLayout = itemView.findViewById(R.id.notification_rela);
            itemView.findViewById(R.id.layoutRoot);
            LinearLayout mDefaultLayoutUserPic =(LinearLayout) itemView.findViewById(R.id.layoutUserPic);
            ImageView mDefaultImgUser1 = (ImageView) itemView.findViewById(R.id.imgUser1);
            ImageView mDefaultImgUser2 = (ImageView) itemView.findViewById(R.id.imgUser2);
            avatarImage = (ImageView) itemView.findViewById(R.id.imgUser3);
            LinearLayout mLayoutMessage = (LinearLayout) itemView.findViewById(R.id.layoutMessage);
              titleText = (TextView) itemView.findViewById(R.id.txtTitle);
             contentText = (TextView) itemView.findViewById(R.id.txtContent);
            timeText = (TextView) itemView.findViewById(R.id.txtTime);
            TextView mDefaultTxtDate = (TextView) itemView.findViewById(R.id.txtDate);
        }


        public void bindNotification(final NotificationData notification, final int position, final ItemCallback<NotificationData> itemListener) {


            // The placeholder image also serves as the error image, so a failed load leaves the
            // default avatar in place.
            com.squareup.picasso.RequestCreator	request = App.getImageLoader().load(notification.profilePic);
            request.placeholder(R.drawable.ic_avatar);
            request.error(R.drawable.ic_avatar);
            request.fit();
            request.noFade();
            request.into(avatarImage, null);


            // The title is compared case-insensitively with this text and replaced by the
            // localized follow-accepted string; any other title is shown as given. The title must
            // be non-null for this comparison.
            if(notification.title.equalsIgnoreCase("Request Accepted")){
                titleText.setText(AppUtils.getStringSafe(R.string.str_val_follow_accept));
            }
            else {
                titleText.setText(notification.title);
            }
            contentText.setText(notification.message);
            timeText.setText(notification.createdAt);

            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The update request depends on the callback: with no listener, a tap neither
                    // reports the item nor sends a request.
                    if (itemListener != null) {
                        itemListener.onItem(notification, position);
                        sendRequest(notification.id);
                    }
                }
            });

        }

        /**
         * Sends the notification id with NotificationsUpdate. Errors and loading changes are
         * ignored, and a reply is only checked for a boolean status field.
         */
        public final void sendRequest(String nid) {
            NotificationsUpdate notificationsUpdate = new NotificationsUpdate(nid);
            notificationsUpdate.execute(new Callback() {

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        // getBoolean throws when status is missing or is not a boolean, and the
                        // catch below only logs that.
                        boolean isSuccess=jsonObject.getBoolean("status");
                        if(isSuccess){
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }
            });
        }
    }


}
