/*
 * Holds one withdrawal request parsed from a server JSON object, with getters that turn null text
 * into empty strings for display. fromJson parses each number and the status in its own try, so a
 * bad value leaves only that field null.
 */
package app.wallet;

import org.json.JSONObject;

public class WithdrawRequestItem {

    public String withdrawId;
    public Integer withdrawCoins;
    public Float withdrawAmount;
    public WithdrawStatus status;
    public String cancelledMsg;
    public String createdDate;

    /**
     * fromJson never sets this; it stays false unless other code changes it.
     */
    public boolean selected = false;



    public enum WithdrawStatus{
        pending,cancelled,approved
    }

    /**
     * Never returns null; missing or unparsable fields stay null in the result.
     */
    public static final WithdrawRequestItem fromJson(JSONObject json){

        WithdrawRequestItem result = new WithdrawRequestItem();

        try {

            result.withdrawId = json.has("withdraw_id") ?json.getString("withdraw_id") : null;

            String temp = json.has("withdraw_coins") ? json.getString("withdraw_coins") : null;

            try{
                // A missing key passes null, which parseInt rejects, so withdrawCoins stays null;
                // "12abc" fails the same way.
                result.withdrawCoins = Integer.parseInt(temp);
            }catch (Exception ex){ ex.printStackTrace(); }
            temp = json.has("withdraw_amount") ? json.getString("withdraw_amount") : null;
            try{
                result.withdrawAmount = Float.parseFloat(temp);
            }catch (Exception ex){ ex.printStackTrace(); }

            temp = json.has("withdraw_status") ? json.getString("withdraw_status") : null;
            try{
                // The server text must equal a constant name exactly: "approved" maps, while
                // "Approved" leaves status null.
                result.status = WithdrawStatus.valueOf(temp);
            }catch (Exception ex){ ex.printStackTrace(); }


            result.cancelledMsg = json.has ("cancelled_msg") ? json.getString ("cancelled_msg") : null;
            result.createdDate = json.has ("withdraw_created") ? json.getString("withdraw_created"): null;


        }catch (Exception ex){

            ex.printStackTrace();
        }


        return result;
    }

    /**
     * Returns an empty string for null so the adapter can test isEmpty directly.
     */
    public String getCreatedDate() {
        return createdDate == null ? "" : createdDate;
    }

    @Override
    public String toString() {
        return "WithdrawReqItem{" +
                "withdrawId='" + withdrawId + '\'' +
                ", withdrawCoins=" + withdrawCoins +
                ", withdrawAmount=" + withdrawAmount +
                ", status=" + status +
                ", cancelledMsg='" + cancelledMsg + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", selected=" + selected +
                '}';
    }

    public String getCancelledMsg() {
        return cancelledMsg == null ? "" : cancelledMsg;
    }
}
