/*
 * Shows product videos as fixed-width cards with a thumbnail and an optional name, and a tap opens
 * VideoViewActivity with the video's URL. Width, label visibility and image fit are all fixed at
 * construction. The width is applied to each inflated card, while the label and scale choices are
 * applied on each bind.
 */
package ir.torravel.prestashop.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.VideoViewActivity;
import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Modules.ProductVideoCore;

import java.util.ArrayList;

public class ProductVideoAdapter extends RecyclerView.Adapter<ProductVideoAdapter.VideoViewHolder> {

    private BaseActivity context;
    private ArrayList<ProductVideoCore.Video> videos;
    private boolean showLabel;
    private int itemWidth;
    private boolean fitImages;

    public ProductVideoAdapter(BaseActivity context, ArrayList<ProductVideoCore.Video> videos,
                                int itemWidth, boolean fitImages, boolean showLabel) {
        this.context = context;
        this.videos = videos;
        this.showLabel = showLabel;
        this.itemWidth = itemWidth;
        this.fitImages = fitImages;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, int position) {
        final ProductVideoCore.Video video = videos.get(position);
        // Visibility is set in both branches, so a recycled holder matches the adapter's showLabel
        // setting.
        if (showLabel) {
            HomeLayoutBuilder.setTextStyled(viewHolder.labelView, video.name);
            viewHolder.labelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.labelView.setVisibility(View.GONE);
        }
        // With a null image the placeholder is shown, so a recycled holder drops the previous
        // thumbnail; the scale type is the same for every row.
        if (video.image != null) {
            ImageLoader.loadImageWithPlaceholder(context, video.image, viewHolder.imageView,
                R.drawable.placeholder);
            // FIT_CENTER scales the thumbnail up or down to fill the view, while CENTER_INSIDE
            // only shrinks images larger than the view and leaves smaller ones at their own size.
            viewHolder.imageView.setScaleType(fitImages ?
                ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        } else
            ImageLoader.loadImageWithPlaceholder(context, null, viewHolder.imageView, R.drawable.placeholder);
        // The listener is replaced on each bind, and the video is final, so a tap opens the video
        // this row currently shows.
        viewHolder.cardView.setOnClickListener(v -> {
            Intent intent = new Intent(context, VideoViewActivity.class);
            intent.putExtra("url", video.url);
            context.startActivity(intent);
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_video_item, parent, false);
        // The card width is set to the caller's itemWidth in pixels, overriding the layout file.
        view.getLayoutParams().width = itemWidth;
        return new VideoViewHolder(view);
    }

    @Override public int getItemCount() {
        return videos.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView imageView;
        CardView cardView;

        VideoViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.productVideoItemLabel);
            imageView = view.findViewById(R.id.productVideoItemImageView);
            cardView = view.findViewById(R.id.productVideoItemCardView);
        }
    }
}
