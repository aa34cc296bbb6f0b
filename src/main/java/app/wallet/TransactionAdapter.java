/*
 * Shows transactions in a RecyclerView with a single row layout. onCreateViewHolder inflates that
 * layout and finds its four text views, and onBindViewHolder fills them with localized labels
 * followed by the transaction's id, amount, type and date.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.util.AppUtils;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter {

    public final List<Transaction> items;
    public ItemCallback<Transaction> itemCallback = null;

    /**
     * A null list is replaced by an empty one. Otherwise the same list reference is kept, so
     * whoever owns it can add items and then notify the adapter.
     */
    public TransactionAdapter(final List<Transaction> items) {
        this.items = items != null ? items : new ArrayList<Transaction>();
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final TransactionViewHolder vHolder = (TransactionViewHolder) holder;
        final Transaction item = items.get(position);

        StringBuilder idText = new StringBuilder();
        idText.append(AppUtils.getStringSafe(R.string.TransactionId)).append(" : ");
        // Each line is label, separator, then value. StringBuilder appends a null id, amount or
        // date as the text null.
        vHolder.idView.setText(idText.append(item.id).toString());
        StringBuilder amountText = new StringBuilder();
        amountText.append(AppUtils.getStringSafe(R.string.TransactionAmount)).append(" $");
        // The amount follows a dollar sign. For example, amount 12.50 shows as the label then "
        // $12.50".
        vHolder.amountView.setText(amountText.append(item.amount).toString());
        vHolder.typeView.setText(AppUtils.getStringSafe(R.string.TransactionType) + " " + (item.getType()));
        StringBuilder dateText = new StringBuilder();
        dateText.append(AppUtils.getStringSafe(R.string.TransactionDate)).append(" ");
        vHolder.dateView.setText(dateText.append(item.date).toString());

        // Only the type line hides, and getType makes both null and empty hide it; id, amount and
        // date are never hidden here.
        vHolder.typeView.setVisibility(item.getType().isEmpty() ? View.GONE : View.VISIBLE);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_transaction_repeat_item, parent, false));
    }

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public final TextView idView, amountView, typeView, dateView;

        public TransactionViewHolder(final View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.txtTranasactionId);
            amountView = (TextView) itemView.findViewById(R.id.txtTranasactionAmount);
            typeView = (TextView) itemView.findViewById(R.id.txtTranasactionType);
            dateView = (TextView) itemView.findViewById(R.id.txtTranasactionDate);
        }

    }
}
