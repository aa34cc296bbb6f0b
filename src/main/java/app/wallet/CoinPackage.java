/*
 * Holds one coin package for the wallet list, built from JSON by parse, with getters that never
 * return null for the values the list adapter reads to pick a row layout and fill its text.
 */
package app.wallet;

import org.json.JSONObject;

public class CoinPackage {


    /**
     * Each code doubles as the RecyclerView view type: 0 selects the available-coins row and 1 a
     * purchasable package row in CoinPackageAdapter.
     */
    public enum PackageType {
        availCoins(0),
        coin(1);

        public int code;

        PackageType(int code) {
            this.code = code;
        }
    }

    public PackageType type;

    public String packageId, packageName, price, productId;
    public int coins;


    public CoinPackage(PackageType type) {
        this.type = type;
    }

    /**
     * Every parsed package is of type coin, and missing keys become empty strings or 0 coins. If a
     * value can't be read, the exception is printed and the fields filled before it are kept.
     */
    public static final CoinPackage parse(JSONObject json) {
        CoinPackage item = new CoinPackage(PackageType.coin);

        try {
            item.packageId = json.has("package_id") ? json.getString("package_id") : "";
            item.packageName = json.has("package_name") ? json.getString("package_name") : "";
            item.coins = json.has("no_of_coins") ? json.getInt("no_of_coins") : 0;
            item.price = json.has("package_price") ? json.getString("package_price") : "";
            item.productId = json.has("product_identifier") ? json.getString("product_identifier") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public String getCoinsText() {
        return String.valueOf(coins);
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }


    public String getPrice() {
        return price == null ? "" : price;
    }

    public PackageType getType() {
        // A null type falls back to availCoins, so such a package renders as the available-coins
        // row.
        return type == null ? PackageType.availCoins : type;
    }



}
