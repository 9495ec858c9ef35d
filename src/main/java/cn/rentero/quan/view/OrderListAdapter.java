/*
 * Binds each OrderDTO in a list shared with OrderActivity to a row inflated from item_order. The
 * activity changes that list and calls the notify methods. onCreateViewHolder inflates a row whose
 * holder looks up its views once, and onBindViewHolder fills them by position, loading the picture
 * through Glide.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.OrderDTO;

import com.bumptech.glide.Glide;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {
    public final Context context;
    /**
     * This is the same list object the caller passed in; the adapter only reads it.
     */
    public final List<OrderDTO> items;

    public OrderListAdapter(List<OrderDTO> items, Context context) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up each child view once per row, so binding does not search the layout again.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder{
        public TextView orderIdView;
        public TextView orderDateView;
        public ImageView picView;
        public TextView titleView;
        public TextView countView;
        public TextView orderStatusView;
        public TextView cashStatusView;
        public TextView rebateView;

        public OrderViewHolder(View view) {
            super(view);
            orderIdView = view.findViewById(R.id.order_id);
            orderDateView = view.findViewById(R.id.order_date);
            picView = view.findViewById(R.id.pic);
            titleView = view.findViewById(R.id.title);
            countView = view.findViewById(R.id.count_value);
            orderStatusView = view.findViewById(R.id.order_status_value);
            cashStatusView = view.findViewById(R.id.cash_status_value);
            rebateView = view.findViewById(R.id.fanli);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        // Returns before items.get when the list is empty, since any position would then be out of
        // range.
        if (items.size() < 1)
            return;

        final OrderDTO item = items.get(position);

        // No image request is made for a null or empty image URL; the recycled row's picture is
        // cleared instead.
        if (item.getImage() != null && item.getImage().length() > 0) {
            Glide.with(context).load(item.getImage()).into(holder.picView);
        } else {
            Glide.with(context).clear(holder.picView);
        }

        // Every text field is set on each bind, so a recycled row keeps no text from its previous
        // order.
        holder.orderIdView.setText("订单号：" + item.getOrderId());
        holder.orderDateView.setText("下单时间：" + item.getOrderTime());
        holder.titleView.setText(item.getName());
        holder.countView.setText(item.getNum().toString());
        holder.orderStatusView.setText(item.getOrderStatus());
        holder.cashStatusView.setText(item.getStatus());
        holder.rebateView.setText("返利 ￥" + item.getFee());
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }
}
