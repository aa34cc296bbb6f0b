/*
 * Lists withdrawal requests in a RecyclerView, one row per WithdrawRequestItem, showing amount,
 * status, creation date and any cancel message. Each bind attaches a WithdrawItemClickListener
 * that forwards the row's item and position to the adapter's itemClickListener.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemCallback;
import app.util.AppUtils;

import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.WithdrawViewHolder> {

    public final List<WithdrawRequestItem> items;

    /**
     * May stay null, in which case rows ignore taps. Each row copies the value when it is bound,
     * so a later change reaches a row only after it is bound again.
     */
    public ItemCallback<WithdrawRequestItem> itemClickListener = null;


    public WithdrawAdapter(List<WithdrawRequestItem> items) {

        // A null list is replaced by an empty one, so items is non-null after construction.
        this.items = items == null ? new ArrayList<WithdrawRequestItem>() : items;

    }


    @Override
    public WithdrawAdapter.WithdrawViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_tools_withdraw_req_list_item, parent, false);
        return new WithdrawAdapter.WithdrawViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull WithdrawAdapter.WithdrawViewHolder h, int position) {

        WithdrawRequestItem item = items.get(position);

        ItemCallback<WithdrawRequestItem> clickListener = this.itemClickListener;

        // The date and cancel-message rows are hidden when empty; the getters turn null into an
        // empty string.
        h.cancelledMsgText.setVisibility(item.getCancelledMsg().isEmpty() ? View.GONE : View.VISIBLE);
        h.dateText.setVisibility(item.getCreatedDate().isEmpty() ? View.GONE : View.VISIBLE);
        // Null or negative amounts display as 0: 12.5 prints as "$12.5" and -3.0 as "$0".
        h.amountText.setText(new StringBuilder().append(AppUtils.getStringSafe(R.string.str_requested_amount)).append(" : $").append(String.valueOf((item.withdrawAmount != null && item.withdrawAmount >= 0) ? item.withdrawAmount : 0)).toString());
        // A missing status shows as pending, printed as the enum constant's lowercase name.
        h.statusText.setText(new StringBuilder().append(AppUtils.getStringSafe(R.string.str_withdraw_status)).append(" : ").append((item.status == null ? WithdrawRequestItem.WithdrawStatus.pending : item.status).name()).toString());
        h.dateText.setText(AppUtils.getStringSafe(R.string.str_created_on) + " : " + item.getCreatedDate());
        h.cancelledMsgText.setText(AppUtils.getStringSafe(R.string.str_cancelled_msg) + " : " + item.getCancelledMsg());
        // The position is captured at bind time, so it stays stale if items move without a rebind.
        h.itemView.setOnClickListener(new WithdrawItemClickListener(h, clickListener, item, position));

    }


    @Override
    public int getItemCount() {

        return items != null ? items.size() : 0;
    }

    public static class WithdrawViewHolder extends RecyclerView.ViewHolder {

        public final TextView amountText;
        public final TextView statusText;
        public final TextView dateText;
        public final TextView cancelledMsgText;


        public WithdrawViewHolder(View itemView) {
            super(itemView);

            amountText = itemView.findViewById(R.id.txtReqAmount);
            statusText = itemView.findViewById(R.id.txtStatus);
            dateText = itemView.findViewById(R.id.txtDate);
            cancelledMsgText = itemView.findViewById(R.id.txtCancelledMsg);

        }
    }
}
