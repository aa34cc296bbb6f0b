/*
 * Holds one wallet transaction parsed from JSON, with a toString for logging and a getType that
 * never returns null.
 */
package app.wallet;

import app.util.AppUtils;

import org.json.JSONObject;

public class Transaction {

    public String id, amount, type, date;

    /**
     * Missing keys leave a field null rather than empty. A read failure is printed, and the
     * transaction comes back with whatever fields were filled before it.
     */
    public static final Transaction parse(JSONObject item) {
        Transaction transaction = new Transaction();

        try {
            transaction.id = item.has("transaction_id") ? item.getString("transaction_id") : null;
            transaction.amount = item.has("transaction_amount") ? item.getString("transaction_amount") : null;
            transaction.type = item.has("transaction_type") ? item.getString("transaction_type") : null;
            transaction.date = item.has("created_at") ? item.getString("created_at") : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return transaction;
    }

    @Override
    public String toString() {
        // Prints the JSON key names with the values. For example, id 7 gives
        // TransactionBeanItem{transaction_id='7', ..., and null fields print as null.
        final StringBuilder sb = new StringBuilder("TransactionBeanItem{transaction_id='");
        sb.append(id).append('\'').append(", transaction_amount='");
        sb.append(amount).append('\'').append(", transaction_type='");
        sb.append(type).append('\'').append(", created_at='");
        return sb.append(date).append('\'').append('}').toString();
    }

    public String getType() {
        return type == null ? "" : type;
    }
}
