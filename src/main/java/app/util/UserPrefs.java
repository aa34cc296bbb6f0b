/*
 * Persists the signed-in user's profile, settings, coin balances and payout details in one private
 * SharedPreferences file behind a process-wide singleton. getInstance has to run first: it creates
 * the instance and opens the file into the static prefs field that every other method reads.
 * Setters write a value or, given null, remove the key, so the matching getter falls back to its
 * default, mostly an empty string, "no" or 0. clear pushes null through nearly every setter, and
 * the coin setters also forward the new value to registered listeners or to the wallet view.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.gift.GiftEventCallback;
import app.listener.CallType;
import app.listener.EventCallback;
import app.listener.Language;
import app.wallet.WalletFragment;

import java.util.ArrayList;

public class UserPrefs {
    /**
     * Both are set only inside getInstance; a UserPrefs used before the first getInstance call
     * would dereference a null prefs.
     */
    public static UserPrefs instance;
    public static SharedPreferences prefs;
    /**
     * When set, this must be a WalletFragment.WalletHolder, because setReceivedCoins
     * casts it without a check.
     */
    public GiftEventCallback coinsView = null;

    /**
     * Stays null until assigned; setCoins then calls each callback in list order with the balance
     * just written.
     */
    public ArrayList<EventCallback> coinsListeners = null;

    /**
     * Public, yet instances made here share the static prefs that only getInstance assigns.
     */
    public UserPrefs(){
        new ArrayList<>();
    }

    /**
     * synchronized keeps two concurrent first calls from creating two instances; the context is
     * used only on that first call and ignored afterwards.
     */
    public static synchronized UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs();
            prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public String getUserId() {
        return prefs.getString("userid","");
    }

    public String getUserName(){
        return  prefs.getString("userName","");
    }
    /**
     * Every setter applies its own edit, so this queues many separate writes. deviceToken and
     * language are not touched and survive the reset.
     */
    public void clear() {
        setUserId(null);
        setUserName(null);
        setEmailAddress(null);
        setAccessToken(null);
        setProfileImage(null);
        setFirstname(null);
        setLastname(null);
        setCountry(null);
        setState(null);
        setPrivate(null);
        setNotify(null);
        setAutoInvite(null);
        setFollowerCount(null);
        setFollowingCount(null);
        setBroadcastCount(null);
        setGroupCount(null);
        setRole(null);
        setLive(null);
        setBroadcastId(null);
        setFbLogin(null);
        setPresenterName(null);
        // The unread notification count is stored as 0 rather than removed.
        Integer notifyUnreadCount = 0;
        SharedPreferences.Editor valPrefs= prefs.edit();
        if (notifyUnreadCount!=null) {
            valPrefs.putInt("notifUnreadCount", notifyUnreadCount);
        } else {
            valPrefs.remove("notifUnreadCount");
        }
        valPrefs.apply();
        setAdminCastType(null);

        // Clearing coins notifies coin listeners with 0, and clearing received coins shows "0" in
        // the wallet view when one is registered.
        setCoins(null);
        setReceivedCoins(null);
        setCoinValue(null);

        setBankName(null);
        setHolderName(null);
        setPaypalEmail(null);
        setType(null);
        setBranchCode(null);
        setIfscCode(null);
        setAccountNumber(null);
        setRoutingNumber(null);
        setBranchCode(null);

    }

    /**
     * The same pattern repeats across setters: a fresh editor per call, put or remove, then apply,
     * which returns before the disk write finishes.
     */
    public void setLive(String status) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (status != null) {
            vprefs.putString("live", status);
        } else {
            vprefs.remove("live");
        }
        vprefs.apply();
    }

    /**
     * A missing key reads as "no", the same marker getBroadcastId uses.
     */
    public String getLive() {
        return prefs.getString("live","no");
    }

    public void setRole(String role) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (role != null) {
            vprefs.putString("role", role);
        } else {
            vprefs.remove("role");
        }
        vprefs.apply();
    }

    /**
     * Only "1", compared ignoring case, is true: a missing key, "0" or "true" all give false.
     * isPrivate and isNotify follow the same rule.
     */
    public boolean isAutoInvite() {
        return prefs.getString("auto_invite","").equalsIgnoreCase("1");
    }

    /**
     * Stored as given; only "1" later reads as enabled.
     */
    public void setAutoInvite(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var != null) {
            vprefs.putString("auto_invite", var);
        } else {
            vprefs.remove("auto_invite");
        }
        vprefs.apply();
    }


    /**
     * Stored as the enum's value string; removing it makes getAdminCastType fall back to
     * singleVideo.
     */
    public  void setAdminCastType(CallType config) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (config!= null) {
            vprefs.putString("adminCastType", config.value);
        } else {
            vprefs.remove("adminCastType");
        }
        vprefs.apply();
    }
    public CallType getAdminCastType() {
        String value =  prefs.getString("adminCastType",CallType.singleVideo.value);
        return  CallType.fromValue(value);
    }



    /**
     * Only the language code is stored; null removes the key.
     */
    public  void setLanguage(Language language) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (language!= null) {
            vprefs.putString("language", language.code);
        } else {
            vprefs.remove("language");
        }
        vprefs.apply();
    }

    /**
     * A missing key reads as "en", which Language.fromCode turns back into a Language.
     */
    public  Language getLanguage() {
        String value =  prefs.getString("language","en");
        return  Language.fromCode(value);
    }


    public void setDeviceToken(String deviceToken) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (deviceToken != null) {
            vprefs.putString("deviceToken", deviceToken);
        } else {
            vprefs.remove("deviceToken");
        }
        vprefs.apply();
    }

    public String getDeviceToken() {
        return prefs.getString("deviceToken","");
    }


    /**
     * An unset access token reads back as an empty string.
     */
    public void setAccessToken(String accessToken) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (accessToken != null) {
            vprefs.putString("accessToken", accessToken);
        } else {
            vprefs.remove("accessToken");
        }
        vprefs.apply();
    }

    public String getAccessToken() {
        return prefs.getString("accessToken","");
    }


    /**
     * The follower, following, group and broadcast counts are stored as ints and cleared by clear;
     * null removes each key.
     */
    public void  setFollowerCount(Integer count) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (count!= null) {
            vprefs.putInt("follower_count", count);
        } else {
            vprefs.remove("follower_count");
        }
        vprefs.apply();
    }

    public void  setFollowingCount(Integer count) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (count!= null) {
            vprefs.putInt("following_count", count);
        } else {
            vprefs.remove("following_count");
        }
        vprefs.apply();
    }

    public String getBranchCode() {
        return prefs.getString("branch_code","");
    }

    /**
     * After apply queues the edit, commit also writes it synchronously and blocks the calling
     * thread; the other payout setters repeat this pair.
     */
    public void setBranchCode(String code) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (code != null) {
            vprefs.putString("branch_code", code);
        } else {
            vprefs.remove("branch_code");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public String getIfscCode() {
        return prefs.getString("ifsc_code","");
    }

    public void setIfscCode(String code) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (code != null) {
            vprefs.putString("ifsc_code", code);
        } else {
            vprefs.remove("ifsc_code");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public String getBroadcastId() {
        return prefs.getString("broadcastid","no");
    }

    /**
     * Removed, the id reads back as "no", so callers compare against that marker instead of null.
     */
    public void setBroadcastId(String id) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (id != null) {
            vprefs.putString("broadcastid", id);
        } else {
            vprefs.remove("broadcastid");
        }
        vprefs.apply();
    }

    public void  setGroupCount(Integer count) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (count!= null) {
            vprefs.putInt("group_count", count);
        } else {
            vprefs.remove("group_count");
        }
        vprefs.apply();
    }

    public void  setBroadcastCount(Integer count) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (count!= null) {
            vprefs.putInt("broadcast_count", count);
        } else {
            vprefs.remove("broadcast_count");
        }
        vprefs.apply();
    }

    /**
     * apply updates the in-memory values at once, so getCoins already returns the new balance when
     * listeners run; a null argument removes the key and listeners receive 0. Callbacks run
     * synchronously on the calling thread.
     */
    public void  setCoins(Integer coins) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (coins!= null) {
            vprefs.putInt("coins", coins);
        } else {
            vprefs.remove("coins");
        }
        vprefs.apply();
        // Listeners get the freshly read value, not the argument; a null or empty list skips
        // notification.
        if (coinsListeners !=null&& !coinsListeners.isEmpty()){
            for (EventCallback callback:coinsListeners){
                callback.onEvent(getCoins());
            }
        }
    }

    /**
     * Read-modify-write over getCoins: with 10 stored, addCoins(-3) stores 7 and notifies
     * listeners with 7.
     */
    public void addCoins(int coins){
        setCoins(getCoins()+coins);
    }

    /**
     * A missing key reads as 0, which is also where addCoins starts on an empty file.
     */
    public int getCoins() {
        return prefs.getInt("coins", 0);
    }

    /**
     * Writes, then, when coinsView is set, shows the stored value as plain decimal text; a null
     * argument shows "0". Because it touches a view, it has to run on the UI thread whenever
     * coinsView is set.
     */
    public void  setReceivedCoins(Integer coins) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (coins!=null) {
            vprefs.putInt("receivedCoins", coins);
        } else {
            vprefs.remove("receivedCoins");
        }
        vprefs.apply();
        if (coinsView != null){
            // Re-reads the stored value so the view shows what was persisted.
            int  coinVal  = getReceivedCoins();
            ((WalletFragment.WalletHolder) coinsView).availCoinsView.setText(String.valueOf(coinVal));
        }
    }

    public int getReceivedCoins() {
        return prefs.getInt("receivedCoins", 0);
    }

    public void setCoinValue(String value) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (value!=null) {
            vprefs.putString("coinValue", value);
        } else {
            vprefs.remove("coinValue");
        }
        vprefs.apply();
    }

    /**
     * Unset, the value is the string "0.5".
     */
    public String getCoinValue() {
        return String.valueOf(prefs.getString("coinValue", "0.5"));
    }

    public void setUserId(String id) {
        SharedPreferences.Editor valPrefs= prefs.edit();
        if (id!=null) {
            valPrefs.putString("userid", id);
        } else {
            valPrefs.remove("userid");
        }
        valPrefs.apply();
    }
    public void setUserName(String id) {
        SharedPreferences.Editor valPrefs= prefs.edit();
        if (id!=null) {
            valPrefs.putString("userName", id);
        } else {
            valPrefs.remove("userName");
        }
        valPrefs.apply();
    }

    public void setEmailAddress(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var!=null) {
            vprefs.putString("email_address", var);
        } else {
            vprefs.remove("email_address");
        }
        vprefs.apply();
    }

    public void setProfileImage(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var!=null) {
            vprefs.putString("profile_image", var);
        } else {
            vprefs.remove("profile_image");
        }
        vprefs.apply();
    }
    /**
     * Null, empty, or the literal text "null" in any case removes the key, so getFirstname returns
     * an empty string; setLastname applies the same rule.
     */
    public void setFirstname(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var!=null&&!var.isEmpty()&&!var.equalsIgnoreCase("null")) {
            vprefs.putString("firstname", var);
        } else {
            vprefs.remove("firstname");
        }
        vprefs.apply();
    }

    public void setCountry(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var != null) {
            vprefs.putString("country", var);
        } else {
            vprefs.remove("country");
        }
        vprefs.apply();
    }
    /**
     * Stored raw; isPrivate treats only "1" as private.
     */
    public void setPrivate(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var != null) {
            vprefs.putString("is_private", var);
        } else {
            vprefs.remove("is_private");
        }
        vprefs.apply();
    }
    public void setState(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var != null) {
            vprefs.putString("state", var);
        } else {
            vprefs.remove("state");
        }
        vprefs.apply();
    }

    public void setType(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var != null) {
            vprefs.putString("type", var);
        } else {
            vprefs.remove("type");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public void setLastname(String var) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (var!=null&&!var.isEmpty()&&!var.equalsIgnoreCase("null")) {
            vprefs.putString("lastname", var);
        } else {
            vprefs.remove("lastname");
        }
        vprefs.apply();
    }
    /**
     * Stored raw; isNotify treats only "1" as on.
     */
    public void setNotify(String isNotify) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (isNotify != null) {
            vprefs.putString("is_notify", isNotify);
        } else {
            vprefs.remove("is_notify");
        }
        vprefs.apply();
    }

    public void setFbLogin(String login) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (login != null) {
            vprefs.putString("fbLogin", login);
        } else {
            vprefs.remove("fbLogin");
        }
        vprefs.apply();
    }

    /**
     * The profile getters below return an empty string for a missing key.
     */
    public String getProfileImage() {
        return prefs.getString("profile_image", "");
    }
    public String getFirstname() {
        return prefs.getString("firstname", "");
    }
    public String getLastname() {
        return prefs.getString("lastname", "");
    }
    public String getType() {
        return prefs.getString("type","");
    }
    public String getCountry() {
        return prefs.getString("country", "");
    }
    public boolean isPrivate() {
        return prefs.getString("is_private","").equalsIgnoreCase("1");
    }
    public String getState() {
        return prefs.getString("state", "");
    }

    /**
     * Payout detail getters return an empty string when unset; clear removes all of them.
     */
    public String getAccountNumber() {
        return prefs.getString("account_number","");
    }

    public void  setAccountNumber(String number) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (number != null) {
            vprefs.putString("account_number", number);
        } else {
            vprefs.remove("account_number");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public String getHolderName() {
        return prefs.getString("holder_name","");
    }

    public void  setHolderName(String holderName) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (holderName != null) {
            vprefs.putString("holder_name", holderName);
        } else {
            vprefs.remove("holder_name");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public String getBankName() {
        return prefs.getString("bank_name","");
    }

    public void  setBankName(String bankName) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (bankName != null) {
            vprefs.putString("bank_name", bankName);
        } else {
            vprefs.remove("bank_name");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public String getRoutingNumber() {
        return prefs.getString("routing_number","");
    }

    public void  setRoutingNumber(String routing) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (routing != null) {
            vprefs.putString("routing_number", routing);
        } else {
            vprefs.remove("routing_number");
        }
        vprefs.apply();
        vprefs.commit();
    }


    public String getPaypalEmail() {
        return prefs.getString("paypal_email","");
    }

    public void  setPaypalEmail(String email) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (email != null) {
            vprefs.putString("paypal_email", email);
        } else {
            vprefs.remove("paypal_email");
        }
        vprefs.apply();
        vprefs.commit();
    }

    public boolean isNotify() {
        return prefs.getString("is_notify","").equalsIgnoreCase("1");
    }

    /**
     * Name shown on the presenter screen of the running broadcast; unset, the user's own name.
     */
    public String getPresenterName() {
        // The default is evaluated on each call, so an unset presenter name tracks the current
        // user name and is empty when both are unset.
        return prefs.getString("presenterName", getUserName());
    }

    public void setPresenterName(String name) {
        SharedPreferences.Editor vprefs= prefs.edit();
        if (name != null) {
            vprefs.putString("presenterName", name);
        } else {
            vprefs.remove("presenterName");
        }
        vprefs.apply();
    }

    /**
     * Unset reads as "no", the same marker as getLive.
     */
    public String getFbLogin() {
        return prefs.getString("fbLogin","no");
    }
}
