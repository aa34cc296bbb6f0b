/*
 * Turns incoming push data messages into system notifications for the signed-in user.
 * onMessageReceived reads type, text, ids and presenter type from the data map, drops pushes whose
 * sender is the current user, stores a fresh NotificationHelper in the shared field and hands the
 * fields to one of six show methods chosen by type. Each show method builds a PendingIntent to
 * HomeActivity carrying the push fields as extras when a user id is stored, or to LoginActivity
 * otherwise, and posts the notification only when a user id is present. onNewToken saves every
 * refreshed token to the preferences.
 */
package com.fenleto.liveplus.fcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppUtils;
import app.dialog.NotificationHelper;
import app.listener.CallType;
import app.listener.NotifType;
import app.util.AppUtils;
import app.util.UserPrefs;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.golive.android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMCallbackService extends FirebaseMessagingService {
 /**
  * Null until onMessageReceived assigns it; the show methods call it, so they work only after that
  * assignment, and each message replaces the previous helper.
  */
 public NotificationHelper notificationBuilder=null;
    /**
     * Posts the notification for NotifType.startedBroadcast under the title "Broadcast
     * Notification". The context argument backs the PendingIntent and the second user check, while
     * the first check and the Intent use the service itself.
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showBroadcastNotification(Context context, String message_,
                                           String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;


        App.getPrefs();
        // The destination depends on whether a user id is stored: HomeActivity with every push
        // field as an extra, or LoginActivity with none.
        if (!UserPrefs.getInstance(this).getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            // NEW_TASK lets an activity start from a service context, and CLEAR_TASK drops
            // whatever task exists, so a tap opens HomeActivity fresh.
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A timestamp action makes each Intent differ under Intent.filterEquals, so with
            // request code 0 and FLAG_UPDATE_CURRENT a new push gets its own PendingIntent instead
            // of rewriting the extras of an earlier one still on screen.
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            // The cast type travels as its value field rather than as the enum itself.
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        App.getPrefs();
        // A signed-out user gets no notification, although the intent above has already been
        // built.
        if (!UserPrefs.getInstance(context).getUserId().isEmpty()) {
            try {
                // Any exception from the helper, including a call on a null helper, is printed and
                // swallowed so message handling continues.
                notificationBuilder.showNotification("Broadcast Notification", message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showBroadcastNotification, used for NotifType.followed and titled "Follow
     * Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showFollowNotification(Context context, String message_,
                                        String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;


        App.getPrefs();
        if (!UserPrefs.getInstance(this).getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        App.getPrefs();
        if (!UserPrefs.getInstance(context).getUserId().isEmpty()) {
            try {
                notificationBuilder.showNotification("Follow Notification", message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showBroadcastNotification, used for NotifType.addedInGroup and titled "Group
     * Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showGroupNotification(Context context, String message_,
                                       String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;


        App.getPrefs();
        if (!UserPrefs.getInstance(this).getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        App.getPrefs();
        if (!UserPrefs.getInstance(context).getUserId().isEmpty()) {
            try {
                notificationBuilder.showNotification("Group Notification", message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fallback for every type the dispatch in onMessageReceived does not list; the intent building
     * matches the other show methods, but the title depends on the type.
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showGenericNotification(Context context, String message_,
                                         String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;
        String title;

        // For example, a type equal to NotifType.withdrawCancelled.value gets "Withdrawal Status",
        // giftReceived's value gets "Gift Received", and anything else gets the app name; matching
        // ignores case.
        if (type.equalsIgnoreCase(NotifType.withdrawApproved.value) || type.equalsIgnoreCase(NotifType.withdrawCancelled.value)) {
            title = "Withdrawal Status";
        } else if (type.equalsIgnoreCase(NotifType.giftReceived.value)) {
            title = "Gift Received";
        } else {
            title = AppUtils.getStringSafe(R.string.app_name);
        }
        // Unlike the other show methods, both user checks here read the id through App.getPrefs()
        // instead of UserPrefs.getInstance.
        if (!App.getPrefs().getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (!App.getPrefs().getUserId().isEmpty()) {
            try {
                notificationBuilder.showNotification(title, message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showBroadcastNotification, used for NotifType.acceptedFollowReq and titled
     * "Accept Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showAcceptNotification(Context context, String message_,
                                        String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;


        App.getPrefs();
        if (!UserPrefs.getInstance(this).getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        App.getPrefs();
        if (!UserPrefs.getInstance(context).getUserId().isEmpty()) {
            try {
                notificationBuilder.showNotification("Accept Notification", message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as showBroadcastNotification, used for NotifType.receivedFollowReq and titled
     * "Request Notification".
     */
    @SuppressLint("LongLogTag")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void showRequestNotification(Context context, String message_,
                                         String type, String pushnotification_id, String objectId, String fromid, String fromName, CallType castTypeId) {
        Intent pushintent = null;
        PendingIntent pendingIntent;


        App.getPrefs();
        if (!UserPrefs.getInstance(this).getUserId().equals("")) {
            pushintent = new Intent(this,
                    HomeActivity.class);
            pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            pushintent.setAction(Long.toString(System.currentTimeMillis()));
            pushintent.putExtra("pushnotification_id", pushnotification_id);
            pushintent.putExtra("type", type);
            pushintent.putExtra("object_id", objectId);
            pushintent.putExtra("sender_userid", fromid);
            pushintent.putExtra("sender_username", fromName);
            pushintent.putExtra("cast_type", castTypeId.value);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pushintent = new Intent(this, LoginActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, pushintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        App.getPrefs();
        if (!UserPrefs.getInstance(context).getUserId().isEmpty()) {
            try {
                notificationBuilder.showNotification("Request Notification", message_, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppUtils.newBuilder("PushMessage : ").append(message.getData()).toString();
        Map data = message.getData();
        // The type string is mapped once through NotifType.fromValue, and the branches below
        // compare the result by identity.
        NotifType notifType = NotifType.fromValue((String) data.get("type"));
        String message1 = (String) data.get("message");
        String pushId = (String) data.get("push_notification_id");
        String objectId = (String) data.get("object_id");
        String fromId = (String) data.get("sender_user_id");
        String fromName = (String) data.get("sender_user_name");
        // singleVideo is kept as the cast type when fromValue throws; a push without
        // presenter_type passes "" to fromValue.
        CallType castType = CallType.singleVideo;
        try {
            String presenterType = "";
            if (data.containsKey("presenter_type")) {
                presenterType = (String) data.get("presenter_type");
            }
            castType = CallType.fromValue(presenterType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pushes sent by the signed-in user themselves are dropped before any
        // notification work. A missing or empty sender id is never filtered.
        if (!TextUtils.isEmpty(fromId) && AppUtils.isCurrentUser(fromId)) {
            return;
        }

        Context context = getApplicationContext();
        // A new helper per message, built on the application context, with the small and large
        // icons set before any show method runs.
        notificationBuilder = new NotificationHelper(context);
        notificationBuilder.iconRes = R.drawable.ic_stat_notification;
        notificationBuilder.largeIconRes = R.drawable.logo_notif_big;
        // Exactly one branch runs, and a type not listed here falls to showGenericNotification;
        // each call is wrapped so an exception drops only that notification.
        if (notifType == NotifType.addedInGroup) {
            try {
                showGroupNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (notifType == NotifType.receivedFollowReq) {
            try {
                showRequestNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (notifType == NotifType.followed) {
            try {
                showFollowNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (notifType == NotifType.acceptedFollowReq) {
            try {
                showAcceptNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  else if (notifType == NotifType.startedBroadcast) {
            try {
                showBroadcastNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                showGenericNotification(FCMCallbackService.this, message1, notifType.value, pushId, objectId, fromId, fromName, castType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        // Saves each refreshed token through App.getPrefs() right after the superclass call.
        App.getPrefs().setDeviceToken(refreshedToken);
    }
}
