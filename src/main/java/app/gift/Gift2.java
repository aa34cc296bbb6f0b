/*
 * Builds a received-gift notice from JSON, where sender sits at the top level and the gift details
 * sit in a nested "gift" object. It then turns that notice into a sentence and an avatar address.
 * Each missing key becomes an empty string, and a counter that fails to parse stays at 0.
 */
package app.gift;

import app.util.UrlResolver;

import org.json.JSONObject;

public class Gift2 extends Gift{
    public String sender;
    public int counter;
    public static final Gift2 fromJson2(JSONObject jsonObject){
        Gift2 item=new Gift2();
        try {
            // A missing "gift" object throws here, before any field is set, so the item comes back
            // with null strings and a counter of 0.
            JSONObject giftJson=jsonObject.getJSONObject("gift");
            item.sender=jsonObject.has("sender")?jsonObject.getString("sender"):"";
            item.giftId=giftJson.has("gift_id")?giftJson.getString("gift_id"):"";
            item.giftName=giftJson.has("gift_name")?giftJson.getString("gift_name"):"";
            item.imageUrl=giftJson.has("gift_image")?giftJson.getString("gift_image"):"";
            item.credit=giftJson.has("gift_credit")?giftJson.getString("gift_credit"):"";
            // An absent counter gives an empty string, which parseInt rejects, so counter keeps
            // its default of 0.
            String counterValue=giftJson.has("counter")?giftJson.getString("counter"):"";
            try {
                item.counter=Integer.parseInt(counterValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }
    public String getDescription(){
        // Negative counts show as 0, and only exactly 1 takes the singular: counter 1 with sender
        // "host1" gives "You have received 1 Gift from host1", and counter -2 gives "0 Gifts".
        return "You have received "+String.valueOf(counter<0?0:counter)+((counter<0?0:counter)==1?" Gift":" Gifts")+" from "+(sender==null?"":sender);
    }

    /**
     * The sender's avatar. The message names the sender only by the username the sheet sends, so
     * the address is built from it.
     */
    public String getAvatarUrl(){
        return UrlResolver.resolveAvatarUrl(sender==null?"":sender);
    }


}
