/*
 * Drives wallet and gift screens from HomeActivity by clicking through the same views a user
 * would, then checks both the text on screen and the records in the backend store. openWallet
 * walks Home to the wallet, using top() to follow the fragment tagged "HomeActivity" as each click
 * replaces it. It waits with idleUntil before every click that needs the next screen's view. The
 * tests seed the store and read it back inside synchronized blocks on the store. The shared field
 * home must be set by openWallet or start before top() can be used.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.broadcast.lists.LiveFeedAdapter;
import app.gift.Gift;
import app.gift.GiftSendSheet;
import app.listener.CallType;
import app.live.ui.ProfileFragment;
import app.live.ui.UserSettingsFragment;
import app.live.ui2.LiveListFragment;
import app.wallet.BankDetailFragment;
import app.wallet.CategoryFragment;
import app.wallet.ExchangeFragment;
import app.wallet.ReceivedGiftsFragment;
import app.wallet.WalletCoinsFragment;
import app.wallet.WalletFragment;
import app.wallet.WithdrawListFragment;
import app.wallet.WalletRootFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MPresenterActivity;
import com.fenleto.liveplus.activity.dramedex.DramedexM2MViewerActivity;
import com.golive.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.solovyev.android.checkout.Billing;

import stub.backend.Store;

/** Wallet and gift jobs, each reached from Home the way a user gets there. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends AppTestBase {

    /**
     * This is set per test before top() or getString is used. top() throws NullPointerException if
     * it is called before that.
     */
    private HomeActivity home;

    /**
     * Each navigation step replaces the fragment under this tag, so this returns the current
     * screen. It returns null while a transaction is still pending.
     */
    private Fragment top() {
        return home.getSupportFragmentManager().findFragmentByTag("HomeActivity");
    }

    /**
     * Granting on the shadow application means permission checks made while Home and its screens
     * are created find these permissions granted.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Home, People tab, own profile, its menu (settings), then Wallet. */
    private WalletRootFragment openWallet() {
        // Must come before start so that checks run during creation already see the grants.
        grant();
        home = start(HomeActivity.class);
        home.findViewById(R.id.layoutPeople).performClick();
        // Each wait makes sure the previous click's fragment transaction has run and its view
        // exists before the next click reaches into it. Clicking earlier would hit a null view.
        idleUntil(() -> top() != null && top().getView() != null && top().getView().findViewById(R.id.people_icon) != null);
        top().getView().findViewById(R.id.people_icon).performClick();
        idleUntil(() -> top() instanceof ProfileFragment && top().getView() != null);
        ((ProfileFragment) top()).holder.menuButton.performClick();
        idleUntil(() -> top() instanceof UserSettingsFragment && top().getView() != null);
        top().getView().findViewById(R.id.txtWallet).performClick();
        idleUntil(() -> top() instanceof WalletRootFragment && top().getView() != null);
        return (WalletRootFragment) top();
    }

    /**
     * Only child fragments that have already been added are found. A tab whose fragment is not yet
     * created fails with its class name rather than returning null.
     */
    private static Fragment tab(WalletRootFragment wallet, Class<?> type) {
        for (Fragment f : wallet.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment f) {
        RecyclerView r = f.getView().findViewById(R.id.recycler);
        // Fixed bounds of 1080x5000 are enough to bind the rows these tests read.
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        r.measure(0, 0);
        r.layout(0, 0, 1080, 5000);
        return r;
    }

    /**
     * The position must already be bound by list(); otherwise this throws NullPointerException.
     */
    private static String text(RecyclerView r, int position, int id) {
        return ((TextView) r.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void coinsTabBuysAPackageOnlyWhenPaid() {
        String me = signIn("cora");
        backend.addCoins(me, 30);
        WalletRootFragment wallet = openWallet();
        Fragment coinsTab = tab(wallet, WalletCoinsFragment.class);
        RecyclerView r = list(coinsTab);
        // Also requiring list(coinsTab) to return the same RecyclerView guards against the tab
        // rebuilding its view, which would leave r holding stale holders. Row 0 shows the balance
        // and row 1 shows a 100-coin package.
        idleUntil(() -> r.getAdapter().getItemCount() == 5 && list(coinsTab) == r);
        assertEquals("30", text(r, 0, R.id.txtAvailCoins));
        assertEquals("100", text(r, 1, R.id.txtAvailCoins));

        // unpaid: the stand-in store answers "cancelled", no coins
        r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnBuy).performClick();
        // The purchase result arrives asynchronously, so the test waits for any toast before
        // comparing its text.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.str_purchase_cancelled), ShadowToast.getTextOfLatestToast());
        // The cancelled purchase leaves the seeded 30 coins untouched.
        assertEquals(30, backend.coins(me));

        // The next purchase answers as paid with order id "order-1", which the server then records
        // as the transaction's detail.
        Billing.payNextPurchase("order-1");
        r.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnBuy).performClick();
        // 30 seeded coins plus the 100-coin package gives 130. The backend, then balance row 0,
        // then the local prefs are checked in the order the value propagates to them.
        idleUntil(() -> backend.coins(me) == 130);
        idleUntil(() -> "130".equals(text(list(coinsTab), 0, R.id.txtAvailCoins)));
        assertEquals(130, App.getUserPrefs().getCoins());
        // The store is read under its own monitor, the same lock the seeding code takes, so the
        // transaction list is not read in the middle of an update.
        synchronized (backend.store()) {
            assertTrue(backend.store().transactions.stream().anyMatch(t -> t.userId.equals(me) && "order-1".equals(t.detail)));
        }
    }

    @Test
    public void toolsShowReceivedCoinsAndExchangeThemToPayout() {
        String me = signIn("tess");
        synchronized (backend.store()) {
            // Received coins are kept apart from spendable coins. Here 80 are received and 0 are
            // spendable.
            backend.store().user(me).receivedCoins = 80;
        }
        WalletRootFragment wallet = openWallet();
        // Selecting tab 1 makes its WalletFragment current before tab() looks for it.
        wallet.views.tabLayout.getTabAt(1).select();
        WalletFragment tools = (WalletFragment) tab(wallet, WalletFragment.class);
        idleUntil(() -> "80".equals(tools.holder.availCoinsView.getText().toString()));

        tools.holder.exchangeLayout.performClick();
        idleUntil(() -> top() instanceof ExchangeFragment && top().getView() != null);
        ExchangeFragment exchange = (ExchangeFragment) top();
        assertEquals("80", exchange.views.availableCoinsText.getText().toString());
        // 86 is more than the 80 available, so the error toast is shown at once, without any
        // idling.
        exchange.views.coinsInput.setText("86");
        exchange.views.submitButton.performClick();
        assertEquals(home.getString(R.string.withdrawal_error_message), ShadowToast.getTextOfLatestToast());
        // a number too long for an int is refused the same way
        exchange.views.coinsInput.setText("99999999999");
        // Clearing the toasts first means the assertion cannot pass on the identical toast left
        // over from the previous step.
        ShadowToast.reset();
        exchange.views.submitButton.performClick();
        assertEquals(home.getString(R.string.withdrawal_error_message), ShadowToast.getTextOfLatestToast());

        // no payout details yet: the bank details screen opens instead
        exchange.views.coinsInput.setText("50");
        exchange.views.submitButton.performClick();
        assertEquals(home.getString(R.string.msg_fill_bank_info), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> top() instanceof BankDetailFragment && top().getView() != null);
        BankDetailFragment bank = (BankDetailFragment) top();
        bank.views.bankNameInput.setText("First Bank");
        bank.views.holderNameInput.setText("Tess T");
        bank.views.accountNumberInput.setText("12345678");
        bank.views.applyBankButton.performClick();
        // Saving goes through the server asynchronously, so the test waits on the confirmation
        // toast.
        idleUntil(() -> "Bank details saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(home.getString(R.string.markedAsDefault), bank.views.bankDefaultLabel.getText().toString());
        bank.views.paypalEmailText.setText("tess@pay.test");
        bank.views.applyPaypalButton.performClick();
        idleUntil(() -> "PayPal details saved".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            // The PayPal save came last, so the pay type becomes "paypal" while the bank account
            // number saved earlier is kept.
            assertEquals("paypal", backend.store().user(me).payType);
            assertEquals("12345678", backend.store().user(me).accountNumber);
            assertEquals("tess@pay.test", backend.store().user(me).paypalEmail);
        }

        // Going back returns to the same ExchangeFragment instance, whose input still holds "50".
        bank.views.backButton.performClick();
        idleUntil(() -> top() == exchange);
        exchange.views.submitButton.performClick();
        // 80 minus 50 leaves 30 received coins. The input is cleared only after the request
        // succeeds.
        idleUntil(() -> backend.receivedCoins(me) == 30);
        idleUntil(() -> exchange.views.coinsInput.getText().toString().isEmpty());
        synchronized (backend.store()) {
            assertTrue(backend.store().withdrawals.values().stream().anyMatch(w -> w.userId.equals(me) && w.coins == 50));
        }
    }

    @Test
    public void withdrawalRequestsListAndOpenFromNotification() {
        String me = signIn("will");
        String admin = backend.createUser("payadmin", "payadmin@mail.test", "secret");
        synchronized (backend.store()) {
            Store.Withdrawal w = new Store.Withdrawal();
            w.id = backend.store().nextId();
            w.userId = me;
            w.amount = "20.00";
            w.status = "cancelled";
            w.cancelledMsg = "Wrong account";
            w.createdAt = Store.now();
            backend.store().withdrawals.put(w.id, w);
            // The withdrawal's id is passed with the notification so that its row can lead back to
            // this request.
            backend.store().notify(me, admin, "withdraw_cancel", "Withdrawal", "Your withdrawal was cancelled", w.id);
        }
        WalletRootFragment wallet = openWallet();
        wallet.views.tabLayout.getTabAt(1).select();
        ((WalletFragment) tab(wallet, WalletFragment.class)).holder.withdrawalLayout.performClick();
        // The amount "20.00" shows as "$20.0", so only the formatted ending is compared.
        idleUntil(() -> top() instanceof WithdrawListFragment && ((WithdrawListFragment) top()).withdrawals.size() == 1);
        RecyclerView r = list(top());
        assertTrue(text(r, 0, R.id.txtReqAmount).endsWith("$20.0"));
        assertTrue(text(r, 0, R.id.txtStatus).endsWith("cancelled"));
        assertTrue(text(r, 0, R.id.txtCancelledMsg).endsWith("Wrong account"));

        // the notification row of the cancelled request opens the list too
        home.findViewById(R.id.layoutNotification).performClick();
        // The notification list holds just the one cancellation row seeded above.
        idleUntil(() -> top() instanceof LiveListFragment && list(top()).getAdapter().getItemCount() == 1);
        list(top()).findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> top() instanceof WithdrawListFragment && ((WithdrawListFragment) top()).withdrawals.size() == 1);
    }

    @Test
    public void transactionsAndReceivedGifts() {
        String me = signIn("rita");
        String sender = backend.createUser("sam", "sam@mail.test", "secret");
        synchronized (backend.store()) {
            Store.Transaction t = new Store.Transaction();
            t.id = backend.store().nextId();
            t.userId = me;
            t.amount = "4.99";
            t.type = "purchase";
            t.createdAt = Store.now();
            backend.store().transactions.add(t);
            Store.GiftSend g = new Store.GiftSend();
            g.id = backend.store().nextId();
            // This takes whichever gift the store iterates first and throws NoSuchElementException
            // if the store has no gifts.
            g.giftId = backend.store().gifts.keySet().iterator().next();
            g.senderId = sender;
            g.receiverId = me;
            g.count = 2;
            // The row's total is expected to read "10", the credit, and count 2 does not multiply
            // it.
            g.credit = 10;
            g.broadcastId = "";
            g.createdAt = Store.now();
            backend.store().giftSends.add(g);
        }
        WalletRootFragment wallet = openWallet();
        // Tab 2 is where tab() finds ReceivedGiftsFragment, whose list shows the purchase
        // transaction.
        wallet.views.tabLayout.getTabAt(2).select();
        Fragment transactions = tab(wallet, ReceivedGiftsFragment.class);
        // A single row means only the seeded transaction is listed.
        idleUntil(() -> list(transactions).getAdapter().getItemCount() == 1);
        RecyclerView r = list(transactions);
        assertTrue(text(r, 0, R.id.txtTranasactionAmount).endsWith("$4.99"));
        assertTrue(text(r, 0, R.id.txtTranasactionType).endsWith("purchase"));

        wallet.views.tabLayout.getTabAt(1).select();
        ((WalletFragment) tab(wallet, WalletFragment.class)).holder.receivedLayout.performClick();
        // Only once the fragment holds the one seeded gift send is its list read.
        idleUntil(() -> top() instanceof CategoryFragment && ((CategoryFragment) top()).gifts.size() == 1);
        RecyclerView g = list(top());
        assertEquals("sam", text(g, 0, R.id.txtUserName));
        assertEquals("10", text(g, 0, R.id.txtTotalCoins));
    }

    @Test
    public void giftInLiveRoomMovesCoinsToThePresenter() {
        // The host signs in first so the presenter screen runs as gina. The later signIn switches
        // the session to gabe while the presenter activity stays alive.
        String host = signIn("gina");
        String b;
        synchronized (backend.store()) {
            Store.Broadcast x = new Store.Broadcast();
            x.id = b = backend.store().nextId();
            x.authorId = host;
            x.name = "gift show";
            x.presenterType = CallType.singleVideo.value;
            x.audience = "public";
            x.createdAt = Store.now();
            backend.store().broadcasts.put(x.id, x);
        }
        DramedexM2MPresenterActivity presenter = open(
                App.createBroadcastIntent(RuntimeEnvironment.getApplication(), b, host, "gina", CallType.singleVideo, true));
        // The presenter is waited for until it has published its one stream, so the viewer later
        // finds something to connect to.
        idleUntil(() -> signal.streamIds(b).size() == 1);

        String me = signIn("gabe");
        backend.addCoins(me, 30);
        App.getSession().setCoins(30); // as the login answer stores the balance
        grant();
        home = start(HomeActivity.class);
        RecyclerView feed = home.findViewById(R.id.feedRecycler);
        LiveFeedAdapter feeds = (LiveFeedAdapter) feed.getAdapter();
        idleUntil(() -> feeds.feeds.stream().anyMatch(f -> b.equals(f.id)));
        feed.measure(0, 0);
        // A tall layout lets the row for b, wherever it sits in the feed, get a bound holder.
        feed.layout(0, 0, 1080, 20000);
        int row = feeds.feeds.indexOf(feeds.feeds.stream().filter(f -> b.equals(f.id)).findFirst().get());
        feed.findViewHolderForAdapterPosition(row).itemView.performClick();
        DramedexM2MViewerActivity viewer = open(shadowOf(home).getNextStartedActivity());
        // One peer means the viewer is connected to the presenter's stream.
        idleUntil(() -> viewer.peers.size() == 1);

        viewer.findViewById(R.id.giftIcon).performClick();
        // The sheet's viewHolder is set only once its view exists, and its adapter fills
        // afterwards, so all three conditions are polled together.
        idleUntil(() -> sheet(viewer) != null && sheet(viewer).viewHolder != null
                && sheet(viewer).viewHolder.adapter.getItemCount() > 0);
        GiftSendSheet sheet = sheet(viewer);
        assertEquals("30", sheet.viewHolder.availCoinsText.getText().toString());
        sheet.viewHolder.sendButton.performClick();
        // Sending without picking a gift only shows the select-gift toast.
        assertEquals(home.getString(R.string.str_select_gift), ShadowToast.getTextOfLatestToast());

        // too dear for the balance: the purchase dialog, nothing sent
        pick(sheet, "Rocket");
        sheet.viewHolder.unitSpinner.setSelection(0);
        // Idling lets the spinner's selection be delivered before send reads it.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.viewHolder.sendButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(home.getString(R.string.str_dont_have_coins), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog, and the balance stays at 30.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(30, backend.coins(me));

        // the receiver's avatar animation floats the gift up for a moment: count what it adds
        int[] floated = {0};
        // The listener is installed only after the refused Rocket, so it counts views added by the
        // Heart gift alone.
        presenter.views.giftAnimLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                floated[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        pick(sheet, "Heart");
        sheet.viewHolder.sendButton.performClick();
        // Heart moves 10 coins: 30 minus 10 leaves 20 for the sender and 10 received for the host.
        idleUntil(() -> backend.coins(me) == 20);
        assertEquals(10, backend.receivedCoins(host));
        idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("gabe"));
        assertEquals(20, App.getSession().getCoins());
        // Exactly one view is expected to float up for the one gift sent.
        idleUntil(() -> floated[0] == 1);
    }

    /**
     * Returns null instead of failing, so idleUntil can keep polling until the sheet is added.
     */
    private static GiftSendSheet sheet(DramedexM2MViewerActivity viewer) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments())
            if (f instanceof GiftSendSheet) return (GiftSendSheet) f;
        return null;
    }

    private static void pick(GiftSendSheet sheet, String name) {
        RecyclerView r = sheet.viewHolder.recycler;
        r.measure(0, 0);
        // Wide bounds let every gift position get a bound holder before it is clicked. Null
        // entries in filteredItems are skipped, and an unmatched name fails with that name.
        r.layout(0, 0, 5000, 600);
        for (int i = 0; i < sheet.viewHolder.adapter.filteredItems.size(); i++) {
            Gift g = sheet.viewHolder.adapter.filteredItems.get(i);
            if (g != null && name.equals(g.getName())) {
                r.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no gift " + name);
    }

    /** Builds the activity an intent names, as the system starts it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent i) {
        try {
            // The cast is unchecked, so a class of the wrong type only fails with
            // ClassCastException where the caller assigns the result.
            return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapping in AssertionError spares callers from declaring the checked exception.
            throw new AssertionError(e);
        }
    }
}
