package app.wallet;

/**
 * Runs after a purchase succeeds, then hands the package and purchase to submitPayment.
 */
class PurchaseSuccessListener extends k.c.a.a.j_2.c_2 {
    private final WalletCoinsFragment fragment;
    private final CoinPackage coinPackage;
    private final k.c.a.a.y purchase;

    PurchaseSuccessListener(WalletCoinsFragment fragment, CoinPackage coinPackage, k.c.a.a.y purchase) {
        this.fragment = fragment;
        this.coinPackage = coinPackage;
        this.purchase = purchase;
    }

    @Override
    public void a(k.c.a.a.e_2 billingResult) {
        try {
            // Runs the billing request for the purchase token, then saves the transaction on the server
            final String purchaseToken = purchase.e;
            k.c.a.a.d0 listener = new k.c.a.a.p<>();
            k.c.a.a.c_2.k_2 calle = (k.c.a.a.c_2.k_2) billingResult;
            calle.this$0.a(new k.c.a.a.l_2(purchaseToken), calle.b ? k.c.a.a.c_2.a(calle.this$0, listener) : listener, calle.a);

            // purchase.b goes to the server, while purchase.e went to the request above. An
            // exception above skips this call.
            fragment.submitPayment(coinPackage, purchase.b);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
