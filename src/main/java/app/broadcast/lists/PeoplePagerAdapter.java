/*
 * Shows a ViewPager of Banner users, with one page per item holding an avatar, a name and a follow
 * button. instantiateItem inflates a page and builds the name from title and body or from
 * imageUrl. It loads the avatar by id, makes the avatar open a profile and makes the button send
 * Follow or UnFollow through the shared followManager. PagerFollowCallback then redraws the page
 * and updates the Banner's footer field. Each page object is its own view, which destroyItem later
 * removes.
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

import app.api.FollowBlock;
import app.live.ui.ProfileFragment;
import app.model.Banner;
import app.util.AppUtils;
import app.util.UserPrefs;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import java.util.ArrayList;

public class PeoplePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    // Declare Variables
    public Context context;
    /**
     * This manager is used to open a ProfileFragment when an avatar is tapped.
     */
    public androidx.fragment.app.FragmentManager hostFragment;
    public ArrayList<Banner> users;
    public LayoutInflater inflater;
    /**
     * One FollowBlock is shared by every page, and each click overwrites its action and memberId
     * before execute.
     */
    public FollowBlock followManager = new FollowBlock();

    public PeoplePagerAdapter(Context context, androidx.fragment.app.FragmentManager hostFragment, ArrayList<Banner> users) {
        this.context = context;
        this.users = users;
        this.hostFragment = hostFragment;
    }

    // Number of pages
    @Override
    public int getCount() {
        return users.size();
    }

    // Whether the page view belongs to the given page object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys because instantiateItem returns the inflated view itself.
        return view == object;
    }

    // Builds and adds the page for the given position
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = "";
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.ppleimg_viewpager_item, container, false);

        // The found view is cast to CompatImageView, so img_item in the layout must be of that
        // type or a ClassCastException is thrown.
        ImageView imgView = (CompatImageView) itemView.findViewById(R.id.img_item);
        LinearLayout followLayout = itemView.findViewById(R.id.follow_linear);
        CompatImageView followImg = itemView.findViewById(R.id.follow_img);
        CompatTextView followTxtView = itemView.findViewById(R.id.follow_txt);
        TextView txtName = (TextView) itemView.findViewById(R.id.txtName);
        // When both parts are non-empty, the name is the title, a space and the body, so "Ana" and
        // "Lee" give "Ana Lee". If the body is null or empty, the title is used alone. If there is
        // no title, imageUrl is used, and otherwise the name stays empty.
        if (users.get(position).title != null && !users.get(position).title.isEmpty()) {
            name = users.get(position).title + (users.get(position).body != null && !users.get(position).body.isEmpty() ? AppUtils.newBuilder(" ").append(users.get(position).body).toString() : "");
        } else if (users.get(position).imageUrl != null && !users.get(position).imageUrl.isEmpty()) {
            name = users.get(position).imageUrl;
        }
        // A name built from two "null" strings is blanked; the check ignores case.
        if (name.equalsIgnoreCase("null null"))
            name = "";
        txtName.setText(name);

        // The avatar address is derived from the user id. The image is fitted to the view without
        // fading, with ic_avatar as the placeholder.
        com.squareup.picasso.RequestCreator p = App.getImageLoader().load(app.util.UrlResolver.resolveAvatarUrl(users.get(position).id));
        p.fit();
        p.noFade();
        p.placeholder(R.drawable.ic_avatar);
        p.into(imgView, null);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the captured parameter, so each listener acts on the item its page
                // was built for.
                if (users.get(position).id.equalsIgnoreCase(UserPrefs.getInstance(context).getUserId())) {//for navigating to own profile
                    ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getCurrentUser().getFullName(), "", "");
                    HomeActivity.openFragment(hostFragment, profilefrag, R.id.mainMenuContainer);
                } else {
                    // For other users, imageUrl is passed as the display value, the same field
                    // used as the fallback name above.
                    ProfileFragment profilefrag = ProfileFragment.newInstance("other", users.get(position).id, users.get(position).imageUrl, "", "");
                    HomeActivity.openFragment(hostFragment, profilefrag, R.id.mainMenuContainer);
                }
            }
        });

        //For follow button icon and text based on follow status
        if (users.get(position).footer.equalsIgnoreCase("2")) {
            // A footer value other than "0", "1" or "2" leaves the layout's default icon and text.
            followImg.setImageResource(R.drawable.ic_request);
            followTxtView.setText(context.getResources().getString(R.string.str_val_requested));
        } else if (users.get(position).footer.equalsIgnoreCase("1")) {
            followImg.setImageResource(R.drawable.ic_unfollow);
            followTxtView.setText(context.getResources().getString(R.string.str_val_following));
        } else if (users.get(position).footer.equalsIgnoreCase("0")) {
            followImg.setImageResource(R.drawable.ic_follow);
            followTxtView.setText(context.getResources().getString(R.string.str_val_Follow));
        }

        //To carry out follow ,unfollow ,request actions
        followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // footer is read again at tap time, so after PagerFollowCallback changes it the
                // next tap sends the opposite action; "2" only shows a toast.
                if (users.get(position).footer.equalsIgnoreCase("2"))
                    AppUtils.showToastRes(R.string.str_toast_already_requested);
                else if (users.get(position).footer.equalsIgnoreCase("1")) {
                    followManager.action = FollowBlock.FollowAction.UnFollow;
                    followManager.memberId = users.get(position).id;
                    // The callback gets this page's icon and label so it can redraw them on
                    // success.
                    followManager.execute(new PagerFollowCallback(PeoplePagerAdapter.this, position, followImg, followTxtView));
                } else if (users.get(position).footer.equalsIgnoreCase("0")) {
                    followManager.action = FollowBlock.FollowAction.Follw;
                    followManager.memberId = users.get(position).id;
                    followManager.execute(new PagerFollowCallback(PeoplePagerAdapter.this, position, followImg, followTxtView));
                }
            }
        });

        // PagerAdapter needs the page added to the container before it is returned.
        container.addView(itemView);

        return itemView;
    }

    // Removes the page for the given position
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast expects the root of the page layout to be a RelativeLayout; a different root
        // type would throw here.
        container.removeView((RelativeLayout) object);
    }

}
