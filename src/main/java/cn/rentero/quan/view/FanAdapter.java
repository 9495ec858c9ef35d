/*
 * Binds a list of FollowerDTO rows to item_fan views, showing each follower's name and date. The
 * constructor keeps the caller's list object itself. The owning fragment changes that list and
 * then calls notifyDataSetChanged so the rows follow.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.FollowerDTO;

import java.util.List;

public class FanAdapter extends RecyclerView.Adapter<FanAdapter.ItemHolder> {

    public final List<FollowerDTO> followers;
    public final Context context;
    public final int fanType;

    public FanAdapter(List<FollowerDTO> followers, Context context, int fanType) {
        this.context = context;
        this.followers = followers;
        this.fanType = fanType;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // An empty list returns early, so no position lookup is made.
        if (followers.size() < 1) {
            return;
        }
        FollowerDTO item = followers.get(position);
        holder.nameView.setText(item.getName());
        holder.dateView.setText(item.getDate());
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fan, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return followers==null ? 0 : followers.size();
    }

    /**
     * Finds the name and date views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView dateView;

        public ItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            dateView = view.findViewById(R.id.date);
        }

    }
}
