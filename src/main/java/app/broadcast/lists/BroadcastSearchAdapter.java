/*
 * Shows Session items as numbered search-result rows in a RecyclerView and reports a tapped row's
 * session through a ValueCallback. Each bind sets a striped background, a rank label and the row's
 * texts, and attaches a SearchItemClickListener2. That listener reads this adapter's listener and
 * items fields when the tap happens. The list passed to the constructor is kept by reference, so
 * the caller and this adapter share it.
 */
package app.broadcast.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ValueCallback;
import app.model.Session;

import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import app.util.AppUtils;

import java.util.ArrayList;

public class BroadcastSearchAdapter extends RecyclerView.Adapter<BroadcastSearchAdapter.BroadcastViewHolder> {

    public ArrayList<Session> items = new ArrayList<>();

    public Context context;
    public ValueCallback<Session> listener = null;

    public BroadcastSearchAdapter(Context context,ArrayList<Session> list, CompatEditText editText, ValueCallback<Session> listener) {
        this.context = context;
        // Replaces the empty list made at the field, so later changes to the caller's list reach
        // getItemCount and onBindViewHolder.
        this.items = list;
        this.listener = listener;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BroadcastViewHolder holder, int position) {
        // Even positions get the gray colour and odd ones colorPrimary, so the top row is gray and
        // the rows alternate from there.
        if (position % 2 == 0)
        {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.srch_item_bck_gray));
        }
        else
        {
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // A leading zero is added only for the first nine rows: position 0 shows "#01", position 8
        // shows "#09" and position 9 shows "#10".
        holder.numberView.setText(AppUtils.newBuilder(position < 9 ? "#0" : "#").append(position+1).toString());
        holder.titleView.setText(items.get(position).getToken());
        holder.timeView.setText(items.get(position).expiry);
        holder.userCountView.setText(items.get(position).userId);

        // A new listener is made on every bind so a recycled holder carries the position it now
        // shows.
        holder.container.setOnClickListener(new SearchItemClickListener2(this,position));

    }

    @Override
    public BroadcastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.srchbroad_repeatitem, parent, false);

        return new BroadcastViewHolder(v);
    }

    public class BroadcastViewHolder extends RecyclerView.ViewHolder{

        public CompatTextView numberView;
        public CompatTextView titleView;
        public CompatTextView timeView;
        public CompatTextView userCountView;

        public RelativeLayout container;


        public BroadcastViewHolder(View itemView) {
            super(itemView);

            container=(RelativeLayout)itemView.findViewById(R.id.main_rela);
            numberView = (CompatTextView)itemView.findViewById(R.id.num_txt);
            titleView=(CompatTextView)itemView.findViewById(R.id.title_txt);
            timeView=(CompatTextView)itemView.findViewById(R.id.time_txt);
            userCountView=(CompatTextView)itemView.findViewById(R.id.user_count_txt);
            CompatImageView img=(CompatImageView)itemView.findViewById(R.id.img);

        }
    }

}
