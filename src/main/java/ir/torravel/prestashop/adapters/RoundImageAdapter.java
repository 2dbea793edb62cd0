/*
 * Shows a layout's categories as rounded images, optionally named above or below, each opening its
 * category when tapped. Size, border and corner radius are worked out once, in the first
 * onCreateViewHolder call, from the layout's settings and the item width, and every bind then
 * shares them. Label visibility and weight come from the layout's display_name, name_position and
 * name_style and are set per holder at creation. Binding sets only the name text, the image and
 * the click action.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

public class RoundImageAdapter extends RecyclerView.Adapter<RoundImageAdapter.RoundImageViewHolder> {

    private BaseActivity activity;
    private LayoutCore.Layout layout;
    private Typeface typeface;
    private int itemSize;
    private int borderWidth;
    private int cornerRadius;
    private int width;
    /**
     * Set by computeSizes. Once true, itemSize, borderWidth and cornerRadius are never recomputed,
     * so later changes to the layout or width do not resize items.
     */
    private boolean sizeComputed = false;

    public RoundImageAdapter(BaseActivity activity, LayoutCore.Layout layout, int width) {
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.layout = layout;
        this.width = width;
    }

    /**
     * maxWidth is the item's inner width in pixels. A non-empty border colour gives a 1 dp border,
     * which is taken out of the image size.
     */
    private void computeSizes(int maxWidth) {
        borderWidth = ToolsCore.isNullOrEmpty(layout.border_color)?0:1;
        // Sizes at or below the border width fall back to 60 dp. Example: item_size 80 with a
        // border gives dpToPx(79).
        // The size arrives as a byte and is read unsigned, so sizes up to 255 dp are kept.
        int size = Byte.toUnsignedInt(layout.item_size);
        itemSize = ToolsCore.dpToPx((size <= borderWidth ? 60 : size) - borderWidth);
        // When the image would be wider than the space, it is clamped to maxWidth and the corner
        // radius is scaled by the same ratio, so the shape keeps its proportions. Example: a 30 dp
        // radius with itemSize twice maxWidth becomes about 15 dp. Multiplying before dividing
        // leaves integer truncation to the last step.
        if (itemSize > maxWidth) {
            cornerRadius = ToolsCore.pxToDp(ToolsCore.dpToPx(layout.corner_radius) * maxWidth / itemSize);
            itemSize = maxWidth;
        } else
            cornerRadius = layout.corner_radius;

        sizeComputed = true;
    }

    private void bindImage(RoundImageViewHolder vh, CategoryCore.Category category) {
        // Width and height are set on every bind from the shared size, so all images stay square
        // and equal.
        vh.imageView.getLayoutParams().width = itemSize;
        vh.imageView.getLayoutParams().height = itemSize;
        // A stroke width of 0.5 is passed only when a border colour is set; otherwise it is 0.
        ImageLoader.loadRoundedImage(category.image, vh.imageView, (borderWidth == 0)?0f:0.5f, layout.border_color, cornerRadius);
    }

    @Override
    public void onBindViewHolder(RoundImageViewHolder holder, int position) {
        final CategoryCore.Category category = layout.categories.get(position);
        // display_name 1 matches the test in onCreateViewHolder, so text goes only into the label
        // made visible there; name_position 0 means the bottom label.
        if (layout.display_name == 1) {
            HomeLayoutBuilder.setTextStyled((layout.name_position == 0) ? holder.labelBottom : holder.labelTop, category.name);
        }
        bindImage(holder, category);
        // An id_category of 0 opens the full category list instead of a single category page.
        holder.root.setOnClickListener(view -> {
            if (category.id_category == 0 )
                ToolsCore.gotoCategories(activity, null);
            else
                ToolsCore.gotoCategoryPage(activity, category.id_category, category.name);
        });
    }

    @Override
    public int getItemCount() {
        return  layout.categories.size();
    }

    @Override
    public RoundImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.round_image_item, parent, false);
        // The item width is forced to the width given at construction, and the inflated layout's
        // horizontal padding is subtracted, so the image fits inside it.
        view.getLayoutParams().width = width;

        // This runs only for the first holder; later holders reuse the stored sizes, so every item
        // is expected to share the same width and padding.
        if (!sizeComputed)
            computeSizes(width - view.getPaddingLeft() - view.getPaddingRight());

        RoundImageViewHolder vh = new RoundImageViewHolder(view);
        if (layout.display_name == 1) {
            if (layout.name_position == 0) {
                vh.labelBottom.setVisibility(View.VISIBLE);
                vh.labelTop.setVisibility(View.GONE);
                // name_style 1 means bold; any other value gives normal weight.
                if (layout.name_style == 1)
                    vh.labelBottom.setTypeface(typeface, Typeface.BOLD);
                else
                    vh.labelBottom.setTypeface(typeface, Typeface.NORMAL);

            }
            else {
                vh.labelTop.setVisibility(View.VISIBLE);
                vh.labelBottom.setVisibility(View.GONE);
                if (layout.name_style == 1)
                    vh.labelTop.setTypeface(typeface, Typeface.BOLD);
                else
                    vh.labelTop.setTypeface(typeface, Typeface.NORMAL);
            }
        }else{
            vh.labelTop.setVisibility(View.GONE);
            vh.labelBottom.setVisibility(View.GONE);
        }
        return vh;
    }

    /**
     * root is the whole item view and receives the click listener.
     */
    static class RoundImageViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView labelBottom;
        TextView labelTop;
        ImageView imageView;

        RoundImageViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.labelBottom = itemView.findViewById(R.id.roundItemLabelBottom);
            this.labelTop= itemView.findViewById(R.id.roundItemLabelTop);
            this.imageView = itemView.findViewById(R.id.roundItemImageView);
        }
    }
}
