/*
 * Binds a list of categories to cards inflated from one item layout, each with an image, an
 * optional name above or below it, and a tap that opens a category screen. Sizing and label
 * options are fixed at construction and applied once per holder in onCreateViewHolder, so
 * onBindViewHolder only fills in the name, image and click target. The category list is held by
 * reference, and its size is the item count.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategorySliderAdapter extends RecyclerView.Adapter<CategorySliderAdapter.CategorySliderViewHolder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;
    private boolean showNames;
    private boolean boldNames;
    /**
     * Zero for fixedWidth, fixedHeight or margin means the inflated layout's own value is kept;
     * each constructor zeroes one of the two sizes, so at most one of width and height is
     * overridden.
     */
    private int fixedWidth;
    private int fixedHeight;
    private int margin;
    private boolean fitCenter;
    private byte labelPosition; //0=Bottom, otherwise Top
    private Typeface typeface;

    /**
     * Width-driven variant: height and margin are zeroed, so only the item width can change. The
     * app font is fetched once here and reused for every label.
     */
    public CategorySliderAdapter(Activity activity, ArrayList<CategoryCore.Category> categories, int fixedWidth, boolean fitCenter, boolean showNames, byte labelPosition, boolean boldNames) {
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.categories = categories;
        this.showNames = showNames;
        this.fixedWidth = fixedWidth;
        this.boldNames = boldNames;
        this.fixedHeight = 0;
        this.margin = 0;
        this.fitCenter = fitCenter;
        this.labelPosition = labelPosition;
    }

    /**
     * Height-driven variant: width is zeroed, and a positive margin is applied on all four sides
     * of the card.
     */
    public CategorySliderAdapter(Activity activity, ArrayList<CategoryCore.Category> categories, int fixedHeight, int margin, boolean fitCenter, boolean showNames, byte labelPosition, boolean boldNames) {
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.categories = categories;
        this.showNames = showNames;
        this.boldNames = boldNames;
        this.fixedWidth = 0;
        this.fixedHeight = fixedHeight;
        this.margin = margin;
        this.fitCenter = fitCenter;
        this.labelPosition = labelPosition;
    }

    @Override
    public CategorySliderAdapter.CategorySliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.category_slider_item_large, parent, false);
        // Only positive values override the size; the layout params already exist because inflate
        // was given the parent with attachToRoot false.
        if (fixedWidth > 0)
            view.getLayoutParams().width = fixedWidth;
        if (fixedHeight > 0)
            view.getLayoutParams().height = fixedHeight;
        if (margin > 0) {
            // The cast needs the card's direct parent to be a ConstraintLayout. The same margin
            // goes on every side, so a margin of 8 px adds 16 px to both the width and the height
            // the card takes up.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.findViewById(R.id.categorySliderItemLargeCardView).getLayoutParams();
            layoutParams.setMargins(margin, margin, margin,
                                    margin);
        }
        CategorySliderViewHolder vh = new CategorySliderViewHolder(view);

        // Which label shows depends only on adapter-wide settings, so it is decided once per
        // holder here; onBindViewHolder then writes text only into the label this branch made
        // visible.
        if (showNames) {
            if (labelPosition == 0) {
                vh.labelBottom.setVisibility(View.VISIBLE);
                vh.labelTop.setVisibility(View.GONE);
                if (boldNames)
                    vh.labelBottom.setTypeface(typeface, Typeface.BOLD);
                else
                    vh.labelBottom.setTypeface(typeface, Typeface.NORMAL);

            }
            else {
                vh.labelTop.setVisibility(View.VISIBLE);
                vh.labelBottom.setVisibility(View.GONE);
                if (boldNames)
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

    @Override
    public void onBindViewHolder(CategorySliderAdapter.CategorySliderViewHolder holder, int position) {
        final CategoryCore.Category category = categories.get(position);

        if (showNames) {
            // This uses the same labelPosition test as onCreateViewHolder, so the text lands in
            // the visible label.
            HomeLayoutBuilder.setTextStyled((labelPosition == 0) ? holder.labelBottom : holder.labelTop, category.name);
        }
        String imageUrl = category.image;
        // With a null image the placeholder is shown, so a recycled holder drops its last image.
        if (imageUrl != null) {
            ImageLoader.loadImageWithPlaceholder(activity, imageUrl, holder.imageView, R.drawable.placeholder);
            // FIT_CENTER scales the image up or down to fill the view while keeping its aspect
            // ratio; CENTER_INSIDE only ever shrinks it.
            if (fitCenter)
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            else
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else
            ImageLoader.loadImageWithPlaceholder(activity, null, holder.imageView, R.drawable.placeholder);

        // The listener is replaced on every bind and captures this position's category, so a
        // recycled card opens the right target. An id of 0 leads to the full category list instead
        // of a single category page.
        holder.cardView.setOnClickListener(view -> {
            if (category.id_category == 0 )
                ToolsCore.gotoCategories(activity, null);
            else
                ToolsCore.gotoCategoryPage(activity, category.id_category, category.name);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Looks up the two labels, the image and the clickable card once per inflated item, so binding
     * does not repeat findViewById.
     */
    static class CategorySliderViewHolder extends RecyclerView.ViewHolder {
        TextView labelTop;
        TextView labelBottom;
        ImageView imageView;
        CardView cardView;

        CategorySliderViewHolder(View itemView) {
            super(itemView);
            this.labelTop = itemView.findViewById(R.id.categorySliderItemLargeLabelTop);
            this.labelBottom= itemView.findViewById(R.id.categorySliderItemLargeLabelBottom);
            this.imageView = itemView.findViewById(R.id.categorySliderItemLargeImageView);
            this.cardView = itemView.findViewById(R.id.categorySliderItemLargeCardView);
        }
    }
}
