/*
 * Displays a list of image URLs in a RecyclerView, one square picture per item, loaded with Glide.
 * onCreateViewHolder inflates item_pic, and the holder keeps its pic ImageView. onBindViewHolder
 * loads the URL for the position and calls resizeItemView, which sets both sides of the picture to
 * the screen width. Item 0 is loaded as a bitmap through a custom target, so its resize waits
 * until the bitmap arrives; every other item is resized before its load starts. The constructor
 * keeps the caller's list as given, so a caller that changes that list must notify the adapter
 * itself.
 */
package cn.rentero.quan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.rentero.quan.R;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicViewHolder> {
    public final Context context;
    /**
     * Held by reference. A null list gives getItemCount 0, so no item is ever bound.
     */
    public final ArrayList<String> imageUrls;
    public PicAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }
    @Override
    public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
        if(imageUrls!=null && imageUrls.size()>0){
            if(position == 0){
                // The first image is resized only once its bitmap has loaded. The target belongs to
                // the view, so a later load into a recycled view cancels it.
                Glide.with(context).asBitmap().load(imageUrls.get(position)).into(new CustomViewTarget<ImageView, Bitmap>(holder.picture) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        resizeItemView(holder);
                        holder.picture.setImageBitmap(resource);
                    }
                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        // When Glide clears this target, the placeholder it passes, which may be
                        // null, replaces the old bitmap, so a recycled view stops showing the
                        // previous image.
                        holder.picture.setImageDrawable(placeholder);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }
                });
            }else{
                // Sizing before the load gives the view its final square size before any image is
                // drawn.
                resizeItemView(holder);
                Glide.with(context).load(imageUrls.get(position)).into(holder.picture);
            }
        }
    }
    @NonNull
    @Override
    public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate layout for each item in RecyclerView
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pic, parent, false);
        return new PicViewHolder(view);
    }
    /**
     * Makes the picture square. Width and height both take the screen width, so change both
     * together.
     */
    public final void resizeItemView(PicViewHolder holder){
        ViewGroup.LayoutParams layoutParams = holder.picture.getLayoutParams();
        // Both sides use the same value, so on a 1080 px wide screen the picture becomes 1080 by
        // 1080.
        layoutParams.height = ScreenUtils.getScreenWidth();
        layoutParams.width = ScreenUtils.getScreenWidth();
        holder.picture.setLayoutParams(layoutParams);
    }
    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);
            // item_pic must contain R.id.pic, or picture is null and resizeItemView fails on
            // getLayoutParams.
            picture = itemView.findViewById(R.id.pic);
        }
    }
}
