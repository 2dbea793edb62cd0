/*
 * Shows categories as rounded pill items with an optional image, a name and an arrow, and each
 * item opens its category page through ToolsCore.gotoCategoryPage. Text color and the arrow are
 * fixed per adapter and applied once in onCreateViewHolder. onBindViewHolder sets the name, image,
 * background and click target for each position.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CustomCategoryPathAdapter extends RecyclerView.Adapter<CustomCategoryPathAdapter.CustomPathItemViewHolder> {

    private ArrayList<CategoryCore.Category> categories;
    private final String textColor, backgroundColor;
    private boolean showArrow;
    private Activity activity;
    /**
     * A null or empty border color gives a plain rounded background with no shadow layer.
     */
    private String borderColor;

    public CustomCategoryPathAdapter(Activity activity, ArrayList<CategoryCore.Category> categories, boolean showArrow, String backgroundColor, String textColor, String borderColor) {
        this.activity = activity;
        this.categories = categories;
        this.showArrow = showArrow;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
    }

    @Override
    public void onBindViewHolder(CustomPathItemViewHolder holder, int position) {
        final CategoryCore.Category category = categories.get(position);
        holder.textView.setText(category.name);
        // A recycled holder may still hold the previous category's image, so an empty image field
        // clears it with resource 0; otherwise the image is loaded with rounded corners.
        if (ToolsCore.isNullOrEmpty(category.image)) holder.imageView.setImageResource(0);
        else
            ImageLoader.loadRoundedImage(category.image, holder.imageView, 0f, null, 8);

        // A new drawable is built on every bind, with the adapter's background color and a corner
        // radius of 64.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(ToolsCore.fromHtml(backgroundColor));
        backgroundDrawable.setCornerRadius(64);

        if (ToolsCore.isNullOrEmpty(borderColor)) {
            holder.container.setBackground(backgroundDrawable);
        } else {
            // With a border color set, the background is wrapped in a shadow drawable drawn in
            // that color, using the same radius of 64.
            holder.container.setBackground(DrawableFactory.createShadowDrawable(
                    backgroundDrawable,
                    ToolsCore.fromHtml(borderColor),
                    5, 64, 2, 2,
                    0, 0,
                    true));
        }

        // The listener is replaced on every bind, so a recycled item opens the category it now
        // shows and not an earlier one.
        holder.container.setOnClickListener(v -> ToolsCore.gotoCategoryPage(activity, category.id_category, category.name));
    }

    @Override
    public CustomPathItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_item_custom, parent, false);
        CustomPathItemViewHolder holder = new CustomPathItemViewHolder(v);
        holder.textView.setTextColor(ToolsCore.fromHtml(textColor));
        if (showArrow) {
            // One arrow glyph is used when is_rtl equals 1 and the other for any other value; with
            // showArrow false, GONE removes the symbol from the layout.
            holder.symbolView.setText(G.getLocalization().is_rtl == 1 ? "\uF104" : "\uF105");
            holder.symbolView.setTextColor(ToolsCore.fromHtml(textColor));
        } else {
            holder.symbolView.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CustomPathItemViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView textView, symbolView;
        ImageView imageView;

        CustomPathItemViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            textView = itemView.findViewById(R.id.pathItemCustomTextView);
            symbolView = itemView.findViewById(R.id.pathItemCustomSymbolView);
            imageView = itemView.findViewById(R.id.pathItemCustomImageView);
        }
    }
}
