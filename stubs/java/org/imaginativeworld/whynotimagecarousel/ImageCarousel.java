/*
 * Stand-in for the WhyNotImageCarousel library (not served here): a horizontal strip of images
 * loaded with Glide that reports taps and long taps.
 */
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's carousel, which can show captions, indicators and auto-play, this stub is a
 * bare horizontal RecyclerView that shows only each item's image, loaded with Glide.
 */
public class ImageCarousel extends RecyclerView {
    private final List<CarouselItem> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new ImagesAdapter());
    }

    public void addData(List<CarouselItem> data) {
        items.addAll(data);
        getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private class ImagesAdapter extends Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFF3C4A5A);
            return new ViewHolder(image) { };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CarouselItem item = items.get(position);
            Glide.with(holder.itemView).load(item.getImageUrl()).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(holder.getAdapterPosition(), item);
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onLongClick(holder.getAdapterPosition(), item);
                }
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
