/*
 * Shows a list of image URLs as plain ImageViews built in code and reports the index of a tapped
 * image to the ActivityHost, which also supplies the Activity used to create views and load
 * images. setImages swaps in a new list and redraws every item.
 */
package ir.torravel.prestashop.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.ui.ActivityHost;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private ArrayList<String> images;
    private ActivityHost callback;

    public ImageListAdapter(ActivityHost callback, ArrayList<String> images) {
        this.callback = callback;
        this.images = images;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(callback.getActivity());
        // Each image is 80 dp wide and as tall as its parent, with 8 dp above and below, using
        // LinearLayout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ToolsCore.dpToPx(80), LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, ToolsCore.dpToPx(8), 0, ToolsCore.dpToPx(8));
        view.setLayoutParams(layoutParams);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        String imageUrl = images.get(position);
        ImageLoader.loadImage(callback.getActivity(), imageUrl, holder.imageView);
        // The index sent is the position at bind time, captured by the lambda.
        holder.imageView.setOnClickListener((View view) -> {
            callback.setSelectedIndex(position);
        });
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
        // notifyDataSetChanged rebinds all visible items, because no per-item changes are
        // reported.
        notifyDataSetChanged();
    }

}
