/*
 * Builds the gift sheet's screen and runs its two server calls: newInstance fills the fields,
 * onCreateView wraps the inflated layout in a SheetViews that every listener class receives, and
 * onViewCreated wires the 2-by-4 paged grid, the count spinner and the buttons before loading the
 * gift list. State is shared through the sheet's public fields: UnitSelectedListener writes
 * selectedCount, and SendClickListener reads it with userMap and sendType before calling back into
 * sendGifts. sendGifts charges the gift on the server and then signals each receiver through
 * giftSender.
 */
package app.gift;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.base.Callback;
import app.broadcast.setup.VideoSeatSession;
import app.gift.request.GiftListRequest;
import app.gift.request.SendGiftRequest;
import app.dramedex.signaling.DramedexM2MClient;
import app.listener.CallType;
import app.util.AppUtils;
import app.util.KeyboardHelper;

import com.hhl.gridpagersnaphelper.GridPagerSnapHelper;
import com.hhl.gridpagersnaphelper.GridPagerUtils;

import com.fenleto.liveplus.App;
import com.golive.android.R;
import com.hhl.recyclerviewindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet for choosing a gift and a count, then sending it to one receiver or, via a user
 * picker, to several. The fields are set by newInstance, not through arguments, so a sheet that
 * the system rebuilds closes itself.
 */
public class GiftSendSheet extends BottomSheetDialogFragment {

    /**
     * Built in onCreateView, so it is null until then; the load and send callbacks reach the views
     * through it.
     */
    public SheetViews viewHolder = null;
    public String videoId;
    public String liveId;
    /**
     * singleVideo sends straight to videoId; any other type sends to the entries of userMap.
     */
    public CallType sendType;
    /**
     * Gift count to send; UnitSelectedListener sets it from the spinner, and SendClickListener
     * multiplies it by the gift's credit for the coin check.
     */
    public int selectedCount = 0;

    /**
     * Receivers under the caller's keys, minus the current user; newInstance fills it once.
     */
    public HashMap<String, VideoSeatSession> userMap = new HashMap<>();
    /**
     * Signals each paid gift to its receiver after the server accepts the send.
     */
    public DramedexM2MClient giftSender;

    /**
     * Copies the entries of userMap and drops any session whose userId equals the current user's,
     * ignoring case; given users A, B and me, with me as the current user, the sheet keeps A and
     * B.
     */
    public static GiftSendSheet newInstance(String videoId, String liveId, CallType sendType, HashMap<String, VideoSeatSession> userMap, VideoSeatSession currentUserSession, DramedexM2MClient sender) {
        final GiftSendSheet sheet = new GiftSendSheet();
        sheet.videoId = videoId;
        sheet.liveId = liveId;
        sheet.sendType = sendType;
        sheet.giftSender = sender;

        // A null map leaves userMap empty, and the send path then finds no receiver and does
        // nothing.
        if (userMap != null) {
            for (Map.Entry<String, VideoSeatSession> ms : userMap.entrySet()) {
                // The current user is filtered out only when that session has a non-empty id;
                // otherwise every entry is copied.
                if (currentUserSession != null && !TextUtils.isEmpty(currentUserSession.userId) && currentUserSession.userId.equalsIgnoreCase(ms.getValue().userId)) {
                    continue;
                }
                sheet.userMap.put(ms.getKey(), ms.getValue());
            }
        }
        return sheet;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, restore), the sheet has lost its ids, receivers and
        // sender, which live only in the host's call, so it closes.
        if (savedInstanceState != null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and wrapped at once, so onViewCreated can use viewHolder.
        final View root = View.inflate(getContext(), R.layout.gift_root_bottom_sheet_fragment, null);
        viewHolder = new SheetViews(root);
        return root;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewHolder.recycler.setLayoutManager(viewHolder.layoutManager);
        viewHolder.recycler.setHasFixedSize(true);
        viewHolder.recycler.setNestedScrollingEnabled(false);
        final GridPagerSnapHelper helper = new GridPagerSnapHelper();
        // Two rows by four columns per page, the same shape as the layout manager's 2 rows and
        // getSpanCount columns.
        helper.setRow(2);
        helper.setColumn(4);
        // attach the paging helper to the gift list
        final RecyclerView recycler = viewHolder.recycler;
        // Attaching throws if the list already has a fling listener, because only one can be
        // set.
        helper.attachToRecyclerView(recycler);
        viewHolder.recycler.setAdapter(viewHolder.adapter);

        // The indicator follows the same recycler and pages by getSpanCount columns.
        viewHolder.pageIndicator.setRecyclerView(viewHolder.recycler);
        viewHolder.pageIndicator.setPageColumn(getSpanCount());

        // Counts offered in the spinner; UnitSelectedListener parses the chosen one into
        // selectedCount.
        final String[] units = new String[]{"1", "10", "99", "198", "999"};
        final ArrayAdapter<String> unitsAdapter = new ArrayAdapter<>(viewHolder.root.getContext(), R.layout.gift_spinner_item, units);
        unitsAdapter.setDropDownViewResource(R.layout.gift_spinner_item);
        viewHolder.unitSpinner.setAdapter(unitsAdapter);

        viewHolder.availCoinsLayout.setOnClickListener(new CloseSheetListener(viewHolder));
        // The search field starts hidden until SearchToggleListener shows it, and the user picker
        // container stays hidden until SendClickListener opens it.
        viewHolder.searchEdit.setVisibility(View.GONE);
        viewHolder.setProgressVisible(false);
        viewHolder.setListVisible(false);

        viewHolder.closeButton.setOnClickListener(new DismissSheetListener(viewHolder));
        viewHolder.searchEdit.addTextChangedListener(new SearchTextWatcher(viewHolder));
        viewHolder.searchButton.setOnClickListener(new SearchToggleListener(viewHolder));

        // Shows the balance stored in the session when the sheet opens; sendGifts updates the
        // session after a paid send.
        viewHolder.availCoinsText.setText(String.valueOf(App.getUserSession().getCoins()));
        // The label also steers SendClickListener: Next, shown for a non-singleVideo call with two
        // or more receivers, opens the user picker, while the send label sends at once; for
        // example, three receivers give Next and one gives the send label.
        viewHolder.sendButton.setText(sendType != CallType.singleVideo && userMap.size() > 1 ? R.string.txtNext : R.string.str_report_send);

        viewHolder.unitSpinner.setOnItemSelectedListener(new UnitSelectedListener(viewHolder, units));

        viewHolder.sendButton.setOnClickListener(new SendClickListener(viewHolder));

        //load list
        loadGifts("");

    }

    /**
     * Posts one request that names every receiver. Only when the server reports success does it
     * update the coin balance, close the sheet and signal the gift to each receiver with the same
     * count.
     */
    public void sendGifts(final String liveId, final ArrayList<String> userIDs, final Gift gift, final int count) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (String user : userIDs)
            stringBuilder.append(user).append(",");
        String userIDString = stringBuilder.toString();

        // Drops the trailing comma from the joined ids, so ["a", "b"] becomes "a,b"; an empty list
        // stays an empty string.
        if (!userIDString.isEmpty())
            userIDString = userIDString.substring(0, userIDString.length() - 1);

        final SendGiftRequest request = new SendGiftRequest();
        request.broadcastId = liveId;
        request.receiverIds = userIDString;
        request.giftId = gift.giftId != null ? gift.giftId : "";
        request.sentCount = count;

        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean statusBool = false;
                    // Success needs a status field whose text equals "true", ignoring case;
                    // anything else, including a missing field, ends the callback with no message.
                    if (object.has("status")) {
                        statusBool = object.getString("status").equalsIgnoreCase("true");
                    }
                    if (statusBool) {
                        AppUtils.showToast(object.has("status_message") ? object.getString("status_message") : "");

                        // The new balance comes from total_coins, parsed from text; a negative
                        // value leaves the stored balance as it was.
                        int totalCoins = 0;
                        try {
                            totalCoins = Integer.parseInt(object.has("total_coins") ? object.getString("total_coins") : "0");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (totalCoins >= 0)
                            App.getUserSession().setCoins(totalCoins);

                        // The host may have saved its state by now (the app went to the
                        // background), and the paid gifts must still be signalled below.
                        dismissAllowingStateLoss();

                        // Each receiver gets its own signal carrying the gift JSON and the count,
                        // sent only after the server has accepted the whole batch.
                        if (userIDs.size() > 1) {
                            for (String user : userIDs) {
                                giftSender.sendGift(liveId, user, App.getUserSession().getUserName(), gift.toJson(), count);
                            }
                        } else if (userIDs.size() > 0) {
                            giftSender.sendGift(liveId, userIDs.get(0), App.getUserSession().getUserName(), gift.toJson(), count);
                        }
                    }
                } catch (Exception e) {
                    // A response that isn't valid JSON fails at the first parse, so it is logged
                    // and nothing else changes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final Exception exception) {
                // On error only a retry toast is shown, and the sheet stays open.
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(final boolean loading) {
                // Shares the one progress view with loadGifts.
                viewHolder.setProgressVisible(loading);
            }
        });


    }

    /**
     * Fetches the gifts that match query and replaces the adapter's items on success;
     * onViewCreated calls it with an empty query.
     */
    public final void loadGifts(final String query) {
        final GiftListRequest request = new GiftListRequest(query);

        request.execute(new Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    boolean statusBool = false;
                    if (object.has("status")) {
                        statusBool = object.getString("status").equalsIgnoreCase("true");
                    }
                    if (statusBool) {
                        JSONArray resultArray = object.getJSONArray("result");
                        ArrayList<Gift> gifts = new ArrayList<>();
                        // One try wraps the whole loop, so a bad row stops parsing there and the
                        // gifts read so far are still shown.
                        try {
                            for (int i = 0; i < resultArray.length(); i++) {
                                final Gift gift = Gift.fromJson(resultArray.getJSONObject(i));
                                // index keeps the gift's place in the server order.
                                gift.index = i;
                                gifts.add(gift);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the list through the grid-pager helper with 2 rows and
                        // getSpanCount columns, the same shape as the snap helper's pages.
                        viewHolder.adapter.setItems(GridPagerUtils.transformAndFillEmptyData(gifts, 2, getSpanCount()));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final Exception exception) {
                AppUtils.showToastRes(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoadingChanged(final boolean loading) {
                viewHolder.setProgressVisible(loading);
            }
        });

    }

    /**
     * Columns per grid page, used by the snap helper, the indicator, the list transform and the
     * item width.
     */
    public static int getSpanCount() {
        return 4;
    }

    /**
     * Holds every view of the sheet plus the gift adapter and the grid layout manager; each
     * listener class keeps one and reaches the sheet through its sheet field.
     */
    public class SheetViews {
        /**
         * Links back to the outer sheet so listeners can dismiss it, read its fields and call
         * sendGifts.
         */
        public final GiftSendSheet sheet = GiftSendSheet.this;
        public final View root;
        public final GridLayoutManager layoutManager;
        public final GiftListAdapter adapter;
        public final EditText searchEdit;
        public final FrameLayout listContainer;
        public final View giftList;
        public final RecyclerView recycler;
        public final View progressView;
        public final View closeButton;
        public final View availCoinsLayout;
        public final View recyclerLayout;
        public final TextView sendButton;
        public final Spinner unitSpinner;
        public final TextView searchButton;
        public final TextView availCoinsText;
        public final CirclePageIndicator pageIndicator;

        public SheetViews(View root) {
            this.root = root;
            this.listContainer = root.findViewById(R.id.layoutUserListContainer);
            this.giftList = root.findViewById(R.id.layoutGiftList);
            this.closeButton = this.root.findViewById(R.id.btnClose);
            this.searchButton = root.findViewById(R.id.btnSearch);
            this.recyclerLayout = this.root.findViewById(R.id.layoutRecycler);
            this.progressView = this.root.findViewById(R.id.progress);
            this.availCoinsLayout = this.root.findViewById(R.id.layoutAvailCoins);
            this.root.findViewById(R.id.layoutSend);
            this.recycler = this.root.findViewById(R.id.recycler);
            this.unitSpinner = this.root.findViewById(R.id.spinnerUnits);
            this.availCoinsText = this.root.findViewById(R.id.txtAvailCoins);
            this.sendButton = this.root.findViewById(R.id.btnSend);
            this.searchEdit = root.findViewById(R.id.editSearch);
            this.pageIndicator = root.findViewById(R.id.circleIndicator);
            final int screenWidth = AppUtils.getScreenWidth();
            final int spanCount = getSpanCount();
            // Integer division gives the item width, so a 1080 px screen gives 270 px per item and
            // any remainder is dropped.
            final int itemWidth = screenWidth / spanCount;

            this.adapter = new GiftListAdapter(itemWidth);
            // A horizontal grid with 2 rows, so items fill columns and the snap helper pages
            // sideways.
            this.layoutManager = new GridLayoutManager(root.getContext(), 2, GridLayoutManager.HORIZONTAL, false);

            // Uses getActivity, so SheetViews must be built while the sheet is attached, as
            // onCreateView does.
            KeyboardHelper.create(getActivity()).attachTo(this.root, new KeyboardHelper.KeyboardListener() {
                @Override
                public void onKeyboardOpened(Rect keyboardRect, Rect rootRect) {
                    // Raises the list above the keyboard with a bottom margin equal to the
                    // keyboard's height; the layout params must be MarginLayoutParams for the
                    // cast.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, keyboardRect.height());
                    recyclerLayout.setLayoutParams(params);
                }

                @Override
                public void onKeyboardClosed(Rect rootRect) {
                    // Clears the margin so the list returns to the bottom edge.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    recyclerLayout.setLayoutParams(params);
                }
            });

        }

        /**
         * Shows or hides the user picker container; if the view is missing, the call throws, and
         * the exception is caught and logged.
         */
        public void setListVisible(final boolean listVisible) {
            try {
                listContainer.setVisibility(listVisible ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both the list load and the send request toggle it; a failure is logged rather than
         * thrown.
         */
        public void setProgressVisible(final boolean visible) {
            try {
                progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
