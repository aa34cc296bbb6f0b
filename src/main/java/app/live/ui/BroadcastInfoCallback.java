/*
 * Fills the broadcast details sheet, BroadCastMoreDialog, from the server reply to a broadcast
 * info request. onSuccess copies the first element of "result" into the dialog's broadCastInfo and
 * then drives the views from it: author name and picture, viewer count, a follow label chosen by
 * the first true flag, report and follow layout visibility, and a live or recorded time label. For
 * a presenter on an "online" broadcast, the viewer count comes from a static field of the
 * presenter activity instead. The loading and error callbacks leave the sheet untouched.
 */
package app.live.ui;

import android.view.View;

import app.api.base.Callback;
import app.util.AppUtils;
import app.util.CircleTransform;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.MultiSeatM2MAdminActivity;
import com.golive.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastInfoCallback implements Callback {

    public final BroadCastMoreDialog fragment;

    public BroadcastInfoCallback(BroadCastMoreDialog fragment) {
        this.fragment = fragment;
    }

    /**
     * No progress is shown for this request.
     */
    @Override
    public void onLoadingChanged(boolean isProgress) {
    }

    @Override
    public void onSuccess(String response) {
        // A detached dialog has no activity to read resources from, so the reply is dropped before
        // any view is touched.
        if (fragment.getActivity() == null) {
            return;
        }
        // These layouts are shown before parsing, so they stay visible even when the reply fails
        // to parse.
        fragment.broadDetailLay.setVisibility(View.VISIBLE);
        fragment.broadCastUserLay.setVisibility(View.VISIBLE);
        fragment.aboveDetailView.setVisibility(View.VISIBLE);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            // Only the first element of "result" is read; an empty array throws a JSONException,
            // which is caught at the end.
            JSONObject propertyObject = jsonArray.getJSONObject(0);
            // Each absent key stores null, under the field named after its key.
            fragment.broadCastInfo.setBroadcastId(propertyObject.has("broadcast_id") ? propertyObject.getString("broadcast_id") : null);
            fragment.broadCastInfo.setBroadcastName(propertyObject.has("broadcast_name") ? propertyObject.getString("broadcast_name") : null);
            fragment.broadCastInfo.broadcastStatus = propertyObject.has("broadcast_status") ? propertyObject.getString("broadcast_status") : null;
            fragment.broadCastInfo.authorId = propertyObject.has("author_id") ? propertyObject.getString("author_id") : null;
            fragment.broadCastInfo.authorName = propertyObject.has("author_name") ? propertyObject.getString("author_name") : null;
            fragment.broadCastInfo.authorPic = propertyObject.has("author_pic") ? propertyObject.getString("author_pic") : null;
            fragment.broadCastInfo.setAuthorCountry(propertyObject.has("author_country") ? propertyObject.getString("author_country") : null);
            fragment.broadCastInfo.setLatitude(propertyObject.has("latitude") ? propertyObject.getString("latitude") : null);
            fragment.broadCastInfo.setLongitude(propertyObject.has("longitude") ? propertyObject.getString("longitude") : null);
            fragment.broadCastInfo.likeCount = propertyObject.has("like_count") ? propertyObject.getString("like_count") : null;
            fragment.broadCastInfo.setIsLike(propertyObject.has("is_like") ? propertyObject.getString("is_like") : null);
            fragment.broadCastInfo.viewerCount = propertyObject.has("viewer_count") ? propertyObject.getString("viewer_count") : null;
            fragment.broadCastInfo.setCreatedAt(propertyObject.has("created_at") ? propertyObject.getString("created_at") : null);
            fragment.broadCastInfo.isFollow = propertyObject.has("is_follow") ? propertyObject.getString("is_follow") : null;
            fragment.broadCastInfo.isBlock = propertyObject.has("is_block") ? propertyObject.getString("is_block") : null;
            fragment.broadCastInfo.isRequested = propertyObject.has("is_requested") ? propertyObject.getString("is_requested") : null;
            fragment.broadCastInfo.isFollowButton = propertyObject.has("is_follow_button") ? propertyObject.getString("is_follow_button") : null;

            fragment.userContentView.setText(fragment.broadCastInfo.authorName);
            // The viewer count is shown as the raw string from the reply; for presenters it may be
            // replaced at the end.
            fragment.totalViewerView.setText(fragment.broadCastInfo.viewerCount);

            // Loads author_pic into userImageView with a
            // circular crop.
            com.squareup.picasso.RequestCreator requestCreator = App.getImageLoader().load(fragment.broadCastInfo.authorPic);
            CircleTransform transformation = new CircleTransform();
            requestCreator.transform(transformation);
            requestCreator.fit();
            // No completion callback is given, so image load failures are not reported here.
            requestCreator.into(fragment.userImageView, null);

            // The flags are tested in order and the first "true" wins: followed, then blocked,
            // then request sent. The report and follow layouts change only when none of these
            // holds and is_follow_button is true.
            if (fragment.broadCastInfo.isFollow.equalsIgnoreCase("true")) {
                fragment.followText.setText(fragment.getActivity().getResources().getString(R.string.str_val_Followed));
            } else if (fragment.broadCastInfo.isBlock.equalsIgnoreCase("true")) {
                fragment.followText.setText(fragment.getActivity().getResources().getString(R.string.str_val_Blocked));
            } else if (fragment.broadCastInfo.isRequested.equalsIgnoreCase("true")) {
                fragment.followText.setText(fragment.getActivity().getResources().getString(R.string.str_val_request_Sent));
            } else if (fragment.broadCastInfo.isFollowButton.equalsIgnoreCase("true")) {

                // Presenters get both layouts hidden here, and viewers get them shown.
                if (fragment.userType.equalsIgnoreCase("Presenter")) {

                    fragment.reportBroadCastLay.setVisibility(View.GONE);
                    fragment.followLay.setVisibility(View.GONE);
                } else {
                    fragment.reportBroadCastLay.setVisibility(View.VISIBLE);
                    fragment.followLay.setVisibility(View.VISIBLE);
                }

                // This check runs second and sets both layouts again, so it decides their final
                // state: hidden when the author id equals the session user id, shown otherwise.
                if (fragment.broadCastInfo.getAuthorId().equalsIgnoreCase(App.getSession().getUserId())) {
                    fragment.reportBroadCastLay.setVisibility(View.GONE);
                    fragment.followLay.setVisibility(View.GONE);
                } else {
                    fragment.reportBroadCastLay.setVisibility(View.VISIBLE);
                    fragment.followLay.setVisibility(View.VISIBLE);
                }
            }
            // A "stop" status labels the broadcast as recorded, but only for non-presenters, so a
            // presenter's time view keeps its earlier text. Any other status labels it live.
            if (fragment.broadCastInfo.broadcastStatus.equalsIgnoreCase("stop")) {
                if (!fragment.userType.equalsIgnoreCase("Presenter")) {
                    fragment.broadCastTimeView.setText(AppUtils.getStringSafe(R.string.str_val_Recorded));
                }
            } else {
                fragment.broadCastTimeView.setText(fragment.getActivity().getResources().getString(R.string.str_val_live));
            }
            // For a presenter while broadCastId is "online", the live viewer count of the presenter
            // screen that opened the sheet replaces the text set from viewerCount above.
            if (fragment.userType.equalsIgnoreCase("Presenter")  && fragment.broadCastId.equalsIgnoreCase("online")) {
                // The chain picks the static count of the host activity's class and falls back to
                // DramedexPresenterActivity's count for any other activity; String.valueOf turns
                // the count into text.
                fragment.totalViewerView.setText( String.valueOf(fragment.getActivity() instanceof DramedexM2MPresenterActivity ? DramedexM2MPresenterActivity.viewerCount
                        : fragment.getActivity() instanceof MultiSeatM2MAdminActivity ? MultiSeatM2MAdminActivity.viewerCount : DramedexPresenterActivity.viewerCount));
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here, and fields already copied into broadCastInfo stay
            // set.
            e.printStackTrace();
        }
    }

    /**
     * Errors are ignored, which leaves the sheet as it was.
     */
    @Override
    public void onError(Exception e) {
    }
}
