/*
 * Lets the user pick recipients for the gift chosen in a GiftSendSheet, then checks the cost and
 * hands the send to the sheet. The back button pops this screen and makes the sheet's gift list
 * visible again. The send button reads the chosen recipients from UserSelectAdapter and computes
 * the total cost from the sheet's selected gift and selectedCount. It then either calls the
 * sheet's sendGifts or offers a purchase when the session's coins fall short. sendSheet must be
 * set before any button is tapped, since both handlers use it directly.
 */
package app.gift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.TextHolder;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.HomeActivity;
import com.golive.android.R;

import java.util.ArrayList;

public class GiftListFragment extends Fragment {
    public GiftListViews views;
    public GiftSendSheet sendSheet;
    /**
     * Passed to the UserSelectAdapter built in GiftListViews.
     */
    public ArrayList<TextHolder> selectedUsers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views and their click handlers exist only once onCreateView has run.
        views = new GiftListViews(inflater.inflate(R.layout.gift_user_list_fragment, container, false));
        return views.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * This is an inner class, so it reaches the fragment's getActivity, selectedUsers and
     * sendSheet while wiring up the layout.
     */
    public class GiftListViews{
        public final View root;
        public final View backButton;
        public final RecyclerView recyclerView;
        public final TextView sendButton;
        public final LinearLayoutManager layoutManager;
        public final UserSelectAdapter adapter;

        public GiftListViews(View root) {
            this.root=root;
            this.backButton=root.findViewById(R.id.btnBack);
            this.recyclerView=root.findViewById(R.id.recycler);
            this.sendButton=root.findViewById(R.id.btnSend);
            // getActivity is called during onCreateView, while the fragment is attached.
            this.layoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
            this.adapter=new UserSelectAdapter(selectedUsers);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSheet.viewHolder.giftList.setVisibility(View.VISIBLE);
                    getFragmentManager().popBackStack();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> ids=adapter.getSelectedCredits();
                    // An empty selection only shows a toast and sends nothing.
                    if(ids.isEmpty()){
                        AppUtils.showToastRes(R.string.msg_select_broadcaster);
                    }else{
                        // A gift must already be selected in the sheet's adapter, because its
                        // price is read from it directly.
                        Gift gift=sendSheet.viewHolder.adapter.selectedItem;
                        // Cost is unit price times count, then times the number of recipients:
                        // price 10, count 3 and 2 users give 30, then 60 coins, checked against
                        // the session balance.
                        int toDeduct=gift.getCreditAmount()*sendSheet.selectedCount;
                        int totalCredits=toDeduct*ids.size();
                        // Not enough coins: offer to buy more
                        if(totalCredits>App.getSession().getCoins()){
                            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder2.setMessage(AppUtils.getStringSafe(R.string.str_dont_have_coins));
                            alertDialogBuilder2.setPositiveButton(AppUtils.getStringSafe(R.string.str_purchase), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    sendSheet.dismiss();
                                    // Purchase closes the dialog and the sheet, sets
                                    // HomeActivity.pendingProfileFragment, then finishes the host
                                    // activity.
                                    HomeActivity.pendingProfileFragment =true;
                                    getActivity().finish();
                                }
                            });
                            alertDialogBuilder2.setNegativeButton(AppUtils.getStringSafe(R.string.str_report_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder2.show();
                            // Returning here stops the send when coins are short; cancel only
                            // closes the dialog.
                            return;
                        }



                        // No coins are deducted in this method; the sheet receives the live id,
                        // recipients, gift and count.
                        sendSheet.sendGifts(sendSheet.liveId, ids, gift,sendSheet.selectedCount);
                    }
                }
            });


        }
    }
}
