/*
 * Lays out the manufacturers of a home layout block as fixed-width round images, each with an
 * optional name above or below it, and opens a manufacturer's page when its item is tapped. The
 * first view holder created fixes the image size, border width and corner radius for all later
 * holders. These come from the layout settings and the width left inside that first item's
 * padding. Binding applies the size to the image view, picks which label shows, and loads the
 * image with the shared border and radius.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.ManufacturerCore;

public class ManufacturerAdapter extends RecyclerView.Adapter<ManufacturerAdapter.ManufacturerViewHolder> {

    private Activity activity;
    private LayoutCore.Layout layout;
    /**
     * Image side in pixels, set once by computeSizes and applied to both width and height in
     * bindImage.
     */
    private int imageSize;
    private int borderWidth;
    /**
     * Corner radius in dp in both branches of computeSizes, as passed to the image loader.
     */
    private int cornerRadius;
    private int itemWidth;
    /**
     * Guards computeSizes so the sizes come from the first inflated view only and are reused for
     * every later holder.
     */
    private boolean sizeComputed = false;

    public ManufacturerAdapter(Activity activity, LayoutCore.Layout layout, int width) {
        this.activity = activity;
        this.layout = layout;
        this.itemWidth = width;
    }

    // Shrinks the image to the available space and scales the corner radius with it.
    private void computeSizes(int parentSpace) {
        // An item_size of zero falls back to 60 dp. The size arrives as a byte and is read
        // unsigned, so sizes up to 255 dp are kept.
        int desiredImageSize = layout.item_size == 0 ? 60 : Byte.toUnsignedInt(layout.item_size);
        // One unit of border when a border colour is set, none otherwise; it is taken off the
        // desired size before the dp value is converted.
        borderWidth = ToolsCore.isNullOrEmpty(layout.border_color)? 0 : 1 ;
        int requestedWidth = ToolsCore.dpToPx(desiredImageSize - borderWidth);
        // When the image would not fit, it is shrunk to the available space and the radius is
        // scaled by the same ratio. For example, a requested 200 px against 150 px of space turns
        // a 20 px radius into 20 * 150 / 200 = 15 px before it goes back through pxToDp; integer
        // division truncates.
        if (requestedWidth > parentSpace) {
            int radius = ToolsCore.dpToPx(layout.corner_radius);
            cornerRadius = ToolsCore.pxToDp(radius * parentSpace / requestedWidth);
            imageSize = parentSpace;
        } else {
            cornerRadius = layout.corner_radius;
            imageSize = requestedWidth;
        }
        sizeComputed = true;
    }

    private void bindImage(ManufacturerViewHolder holder, ManufacturerCore.Manufacturer man) {
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        // A manufacturer without an image passes an empty URL to the loader.
        String imageUrl = man.image == null ? "" : man.image.url;
        ImageLoader.loadRoundedImage(
                imageUrl, holder.image,
                borderWidth, layout.border_color, cornerRadius
        );
    }

    private void bindName(ManufacturerViewHolder holder, String name) {
        TextView label;
        // Only display_name 1 shows a name: name_position 0 puts it under the image, any other
        // value above it. Every case sets visibility explicitly, because a recycled holder keeps
        // whatever the previous row set.
        switch (layout.display_name) {
            case 1:
                if (layout.name_position == 0) {
                    label = holder.bottomLabel;
                    holder.topLabel.setVisibility(TextView.GONE);
                } else {
                    label = holder.topLabel;
                    holder.bottomLabel.setVisibility(TextView.GONE);
                }
                HomeLayoutBuilder.setTextStyled(label, name);
                label.setVisibility(TextView.VISIBLE);
                break;
            default:
                holder.topLabel.setVisibility(TextView.GONE);
                holder.bottomLabel.setVisibility(TextView.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return layout.manufacturers.size();
    }

    @Override
    public void onBindViewHolder(ManufacturerViewHolder holder, int position) {
        ManufacturerCore.Manufacturer man = layout.manufacturers.get(position);
        bindName(holder, man.name);
        bindImage(holder, man);
        // Unlike bindImage, the manufacturer page receives null rather than an empty string when
        // there is no image.
        String poster = man.image == null? null : man.image.url;
        holder.root.setOnClickListener((v) ->
                ToolsCore.gotoManufacturerPage(activity, man.id_manufacturer, man.name, poster));
    }

    @Override
    public ManufacturerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_image_item, parent, false);
        // Every item is forced to the width given to the constructor, which is also the width
        // computeSizes measures against.
        view.getLayoutParams().width = itemWidth;
        if (!sizeComputed)
            computeSizes(itemWidth - view.getPaddingLeft() - view.getPaddingRight());
        return new ManufacturerViewHolder(view);
    }

    class ManufacturerViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView topLabel, bottomLabel;
        ImageView image;

        ManufacturerViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            bottomLabel = itemView.findViewById(R.id.roundItemLabelBottom);
            topLabel = itemView.findViewById(R.id.roundItemLabelTop);
            image = itemView.findViewById(R.id.roundItemImageView);
        }
    }
}
