/*
 * Binds banner slides to the banner library's image holders and turns a tap on a slide into
 * opening OutActivity.
 */
package cn.rentero.quan.banner;

import android.content.Context;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import cn.rentero.quan.view.OutActivity;

import java.util.List;

/**
 * Shows each slide's picture; a tap opens the slide's link (its title) in OutActivity.
 */
public class MyBannerAdapter extends BannerImageAdapter<DataBean> {
    private final Context context;

    public MyBannerAdapter(Context context, List<DataBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public void onBindView(BannerImageHolder holder, DataBean data, int position, int size) {
        Glide.with(holder.itemView).load(data.getImageUrl()).into(holder.imageView);
        // The listener is set again on every bind and replaces the one from the holder's previous
        // slide, so a reused holder opens the link of the slide it shows now.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, OutActivity.class);
            intent.putExtra("url", data.getTitle());
            context.startActivity(intent);
        });
    }
}
