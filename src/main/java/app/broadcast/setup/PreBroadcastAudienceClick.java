/*
 * Opens the audience picker before a broadcast starts, seeded with the activity's current audience
 * type and its follower and group selections. The dialog's listener writes the user's choice back
 * to the activity's audience fields and then updates the audience label. The activity reached
 * through the views holder is both the dialog's host and the owner of all the state read and
 * written here.
 */
package app.broadcast.setup;

import android.view.View;

import com.fenleto.liveplus.activity.dramedex.PreBroadcastActivity;
import com.golive.android.R;

import app.dialog.CastAudienceDialog;
import app.listener.Visibility;

public class PreBroadcastAudienceClick implements View.OnClickListener {

    public final PreBroadcastActivity.BroadcastViews outer;

    public PreBroadcastAudienceClick(PreBroadcastActivity.BroadcastViews outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        final CastAudienceDialog castAudienceDialog = new CastAudienceDialog(outer.outer);
        final Visibility selectedAudience = outer.outer.audienceType;
        final String followerIds = outer.outer.audienceFilter;
        final String followerNames = outer.outer.audienceText;
        final String groupIds = outer.outer.groupId;
        final String groupNames = outer.outer.groupName;
        // Null fields are replaced before the dialog sees them: the type defaults to toPublic and
        // each text defaults to an empty string.
        castAudienceDialog.selectedAudience = selectedAudience == null ? Visibility.toPublic : selectedAudience;
        castAudienceDialog.followerIds = followerIds == null ? "" : followerIds;
        castAudienceDialog.followerName = followerNames == null ? "" : followerNames;
        castAudienceDialog.groupIds = groupIds == null ? "" : groupIds;
        castAudienceDialog.groupName = groupNames == null ? "" : groupNames;
        castAudienceDialog.listener = new CastAudienceDialog.AudienceSelectionListener() {
            @Override
            public void onAudienceSelected(Visibility type, String userIds, String groupIds, String userNames, String groupNames, String accessCode) {
                // type.value is read first, so a null type throws here before any activity field
                // changes.
                final String message = "onAudienceChanged " +
                        "type: " + type.value +
                        " userIds: " + userIds +
                        " groupIds: " + groupIds +
                        " userNames: " + userNames +
                        " groupNames: " + groupNames +
                        " accessCode: " + accessCode;

                // userNames goes to audienceText and groupNames to groupName; the fields change
                // before the label, so the stored selection is updated even when the switch sets
                // no text.
                outer.outer.audienceType = type;
                outer.outer.audienceFilter = userIds;
                outer.outer.groupId = groupIds;
                outer.outer.audienceText = userNames;
                outer.outer.groupName = groupNames;
                // The label depends on the enum's ordinal: 0 shows the fixed public string, 1 the
                // group names and 2 the user names. Any higher ordinal leaves the label as it was.
                switch (type.ordinal()) {

                    case 0: outer.outer.views.audienceText.setText(R.string.str_presenter_public); break;

                    case 1: outer.outer.views.audienceText.setText(groupNames); break;

                    case 2: outer.outer.views.audienceText.setText(userNames); break;
                }
            }
        };
        castAudienceDialog.show();
    }
}
