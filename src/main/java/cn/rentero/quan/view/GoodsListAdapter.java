/*
 * Binds a list of GoodsDTO to item_goods rows and routes a tap on a row to a screen. Each row
 * shows the first image, name, price, commission, a source icon and a coupon line whose text
 * depends on the source code. Tapping a source "0" row opens OutActivity on its buy link; any
 * other source opens GoodsActivity with the whole DTO. The list is stored by reference, not
 * copied, so the adapter shows whatever the caller's list holds.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.R;
import cn.rentero.quan.dto.GoodsDTO;

import com.bumptech.glide.Glide;

import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder> {

    public final Context context;
    public final List<GoodsDTO> goodsList;
    public ProgressBar progressBar;

    public GoodsListAdapter(List<GoodsDTO> goodsList, Context context, ProgressBar progressBar) {
        super();
        this.context = context;
        this.goodsList = goodsList;
        this.progressBar = progressBar;
    }

    /**
     * The DTO goes into the intent as the "dto" extra, which GoodsActivity reads back; source "0"
     * never reaches GoodsActivity.
     */
    public final void openGoods (GoodsDTO dto, View v) {
        if ("0".equals(dto.getSource())) {
            Intent intent = new Intent(this.context, OutActivity.class);
            intent.putExtra("url", dto.getBuyLink());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(this.context, GoodsActivity.class);
            intent.putExtra("dto", dto);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsViewHolder holder, int position) {
        // Returns early on an empty list, leaving the holder as it was.
        if (goodsList.size() < 1) return;
        final GoodsDTO dto = goodsList.get(position);
        // Holders are recycled, so clearing the image when there is none stops the previous row's
        // picture from staying in view.
        if (dto.getImageList() != null && dto.getImageList().size() > 0) {
            Glide.with(context).load(dto.getImageList().get(0)).into(holder.picView);
        } else {
            Glide.with(context).clear(holder.picView);
        }
        // Two full-width spaces come before the name, which indents the first line of the title.
        holder.titleView.setText("　　" + dto.getSkuName());
        holder.priceView.setText(dto.getPrice());
        holder.commissionView.setText(dto.getCouponCommision());
        // The coupon view is reset before the switch because a reused holder may still show the
        // coupon of the row it last displayed.
        holder.couponView.setVisibility(View.GONE);
        holder.couponView.setText("");
        switch (dto.getSource()) {
            case "1":
                holder.sourceView.setImageResource(R.drawable.icon_jd);
                // Source "1" needs both quota and discount to build "满 quota 减 discount"; sources
                // "2" and "3" show couponInfo when it is non-empty.
                if (dto.getQuota() != null && dto.getQuota().length() > 0 &&
                        dto.getDiscount() != null && dto.getDiscount().length() > 0) {
                    holder.couponView.setText("满 " + dto.getQuota() + " 减 " + dto.getDiscount());
                    holder.couponView.setVisibility(View.VISIBLE);
                }
                break;
            case "2":
                holder.sourceView.setImageResource(R.drawable.icon_taobao);
                if (dto.getCouponInfo() != null && dto.getCouponInfo().length() > 0) {
                    holder.couponView.setText(dto.getCouponInfo());
                    holder.couponView.setVisibility(View.VISIBLE);
                }
                break;
            case "3":
                holder.sourceView.setImageResource(R.drawable.icon_pdd);
                if (dto.getCouponInfo() != null && dto.getCouponInfo().length() > 0) {
                    holder.couponView.setText(dto.getCouponInfo());
                    holder.couponView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // The listener captures this row's DTO, and each rebind replaces it, so a tap always opens
        // the item currently shown.
        holder.itemView.setOnClickListener(v -> this.openGoods(dto, v));
    }

    @NonNull
    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
        return new GoodsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return goodsList == null ? 0 : goodsList.size();
    }

    /**
     * Looks up each child view once, when the row is inflated, so binding does not repeat the
     * findViewById calls.
     */
    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        public ImageView picView, sourceView;
        public TextView titleView, priceView, commissionView, couponView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.pic);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
            commissionView = itemView.findViewById(R.id.commission);
            couponView = itemView.findViewById(R.id.coupon);
            sourceView = itemView.findViewById(R.id.source);
        }
    }
}
