/*
 * Shows gifts in a RecyclerView, keeping the full list and a filtered copy, and only the filtered
 * copy is displayed. Binding reads from the filtered list and attaches a GiftClickListener to each
 * row, which updates the selection fields held here. Filtering by name replaces the filtered list
 * and finds the selected gift's index again. Null entries render as empty transparent cells.
 */
package app.gift;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import app.listener.ValueCallback;

import com.fenleto.liveplus.App;
import com.golive.android.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListAdapter extends RecyclerView.Adapter implements Filterable {
    public List<Gift> items=new ArrayList<>();
    /**
     * Adapter positions and selectedPosition index into this list, not into items.
     */
    public List<Gift>filteredItems=new ArrayList<>();
    public ValueCallback<Gift> listener=null;
    /**
     * -1 means nothing is selected; GiftClickListener sets this value, and filtering recomputes
     * it, giving -1 again when the selected gift is filtered out.
     */
    public int selectedPosition=-1;
    public Gift selectedItem=null;
    /**
     * A width of 0 or less leaves the inflated layout width unchanged.
     */
    public int itemWidth =-1;

    public GiftListAdapter(int width){
        itemWidth =width;
    }

    /**
     * A null list becomes empty, and the filtered list is a fresh copy, so filtering never changes
     * the list passed in. The selection fields keep their old values.
     */
    public void setItems(List<Gift> items){
        this.items=items==null?new ArrayList<>():items;
        this.filteredItems=new ArrayList<>();
        this.filteredItems.addAll(this.items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_repeatitem,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        GiftViewHolder holder=(GiftViewHolder)holder1;
        Gift item =filteredItems.get(position);
        // A new listener is made on every bind so it captures this row's current position and
        // item.
        GiftClickListener clickListener=new GiftClickListener(this,position, item);
        if(itemWidth >0){
            holder.root.getLayoutParams().width= itemWidth;
        }
        // Null entries keep their slot but show nothing and ignore taps.
        if(item ==null){
            holder.content.setVisibility(View.GONE);
            holder.root.setBackgroundResource(android.R.color.transparent);
            holder.itemView.setOnClickListener(null);
        }else{
            holder.content.setVisibility(View.VISIBLE);
            // The background follows the item's own selected flag, which GiftClickListener sets
            // and clears.
            holder.root.setBackgroundResource(item.isSelected()? R.drawable.bg_selected_gift:android.R.color.transparent);
            // The Picasso request scales the image to fill the view and uses the same colour for
            // the placeholder and for failure.
            RequestCreator request=App.getImageLoader().load(item.getImageUrl());
            request.fit();
            request.centerCrop();
            request.placeholder(R.color.black10);
            request.error(R.color.black10);
            request.into(holder.image, null);
            // An empty name or credit hides its label, so getName and getCredit are expected to
            // return non-null strings.
            holder.name.setVisibility(item.getName().isEmpty()? View.GONE:View.VISIBLE);
            holder.name.setText(item.getName());
            holder.credits.setVisibility(item.getCredit().isEmpty()? View.GONE:View.VISIBLE);
            holder.credits.setText(item.getCredit());
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems==null?0:filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    // Filters the gifts by name, case-insensitively
    public final Filter filter=new Filter() {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // This is a substring match, so an empty query keeps every non-null gift while null
            // entries are always dropped.
            String charString = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            final ArrayList<Gift> tempList=new ArrayList<Gift>();
            for (int i=0;i<items.size();i++) {
                if (items.get(i) != null && items.get(i).getName().toLowerCase().toLowerCase().contains(charString)) {
                    tempList.add(items.get(i));
                }
            }
            filterResults.values = tempList;
            filterResults.count = tempList.size();

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The selected gift's index is looked up again. For example, a gift at index 4 before
            // filtering and at 1 in the result gives 1, and a gift filtered out gives -1.
            filteredItems = (ArrayList<Gift>) filterResults.values;
            selectedPosition = filteredItems.indexOf(selectedItem);
            notifyDataSetChanged();
        }
    };
}
