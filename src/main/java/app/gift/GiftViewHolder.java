/*
 * Holds the views of one gift tile, each looked up once by id. root takes the width and the
 * selection background, content is hidden for empty slots, and image, name and credits show the
 * gift.
 */
package app.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.golive.android.R;

public class GiftViewHolder extends RecyclerView.ViewHolder {
    public final View root,content;
        public final ImageView image;
        public final TextView name,credits;
        public GiftViewHolder(View itemView) {
            super(itemView);
            this.root =itemView.findViewById(R.id.root);
            this.content =itemView.findViewById(R.id.layoutContent);
            this.image=itemView.findViewById(R.id.imgGift);
            this.name=itemView.findViewById(R.id.txtGiftName);
            this.credits=itemView.findViewById(R.id.txtCredits);
        }
    }
