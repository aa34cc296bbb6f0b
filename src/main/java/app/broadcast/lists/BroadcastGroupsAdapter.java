/*
 * Shows groups as rows with a name and a checkbox, and tracks one selected group by index. Each
 * checkbox reflects its Account's active flag. GroupCheckedListener keeps selectedPosition and
 * those flags in step: checking a row deactivates and redraws the previously selected row, then
 * records the new one.
 */
package app.broadcast.lists;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.ui.CompatTextView;
import com.golive.android.R;

import java.util.ArrayList;

import app.model.Account;
import android.view.LayoutInflater;

public class BroadcastGroupsAdapter extends RecyclerView.Adapter {

    public ArrayList<Account> items;
    /**
     * Index of the checked row, or -1 when none is checked; GroupCheckedListener reads and writes
     * it.
     */
    public int selectedPosition = -1;

    public BroadcastGroupsAdapter(ArrayList<Account> values) {
        this.items = values == null ? new ArrayList<>() : values;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BroadcastGroupHolder groupHolder = (BroadcastGroupHolder) holder;
        Account item = items.get(position);
        groupHolder.nameText.setText(item.name);

        // Listeners are cleared before setChecked, so restoring a recycled row's state does not
        // run the previous row's GroupCheckedListener and change the selection.
        groupHolder.checkBox.setOnCheckedChangeListener(null);
        groupHolder.itemView.setOnClickListener(null);
        groupHolder.checkBox.setChecked(item.getActive());
        groupHolder.checkBox.setOnCheckedChangeListener(new GroupCheckedListener(BroadcastGroupsAdapter.this, position, item));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.broadcast_groups_repeatitem, parent, false);
        return new BroadcastGroupHolder(view);
    }


    public class BroadcastGroupHolder extends RecyclerView.ViewHolder {

        public CompatTextView nameText;
        public CheckBox checkBox;

        public BroadcastGroupHolder(View view) {
            super(view);
            RelativeLayout mainLayout = view.findViewById(R.id.main_rela);
            nameText = view.findViewById(R.id.name_txt);
            checkBox = (CheckBox) view.findViewById(R.id.groupCheckBox);
        }
    }


}
