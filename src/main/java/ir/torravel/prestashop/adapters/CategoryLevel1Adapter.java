/*
 * Displays top-level categories as equal-height tiles and sends a tap to one of three screens. The
 * constructor derives the tile height from the given width and span. onCreateViewHolder applies
 * that height, the padding, the colours and a rounded, shadowed background once for each holder,
 * and onBindViewHolder sets only the name, the image and the click behaviour. A tap on id 0 opens
 * the full category list, a category without children opens its category page, and a category with
 * children opens the second-level screen, which receives it through a static field.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CategoriesLevel2Activity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore.Category;

import java.util.ArrayList;

public class CategoryLevel1Adapter extends RecyclerView.Adapter<CategoryLevel1Adapter.CategoryLevel1ViewHolder> {

    private Activity activity;
    private ArrayList<Category> categories;
    private final int itemHeight;
    private final int itemPadding;
    /**
     * Corner radius of every tile background: 20dp converted to pixels once for each adapter.
     */
    private final int cornerRadius = ToolsCore.dpToPx(20);

    public CategoryLevel1Adapter(Activity activity, ArrayList<Category> categories, int width, int span, int itemPadding){
        this.activity = activity;
        this.categories = categories;

        // Each tile gets half the padding on every side, so two neighbouring tiles together leave
        // the full itemPadding between them; 16 gives 8 per edge.
        this.itemPadding = itemPadding/2;
        // Each tile is as tall as one column is wide; width 1080 and span 3 give 360 px, and
        // integer division drops any remainder.
        itemHeight = width / span;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @NonNull
    @Override
    public CategoryLevel1ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_level1_item, parent, false);
        CategoryLevel1ViewHolder holder = new CategoryLevel1ViewHolder(view);
        // The height is set on the layout params of the freshly inflated view, so every holder
        // gets the same fixed height no matter what the layout file says.
        view.getLayoutParams().height = itemHeight;
        view.setPadding(itemPadding,itemPadding,itemPadding,itemPadding);

        // Colours are read from the configuration only when a holder is created, so a holder keeps
        // them across rebinds.
        int colorFg = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_fg);
        int colorBg = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_bg);
        int colorSh = ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_sh);
        holder.nameView.setTextColor(colorFg);

        GradientDrawable backgroundDrawable = DrawableFactory.createRoundedDrawable(colorBg,cornerRadius);

        // The rounded background is wrapped in a shadow drawable that uses the configured shadow
        // colour and the same corner radius.
        Drawable shadowDrawable = DrawableFactory.createShadowDrawable(backgroundDrawable,colorSh,8,cornerRadius,1,2,0,0,true);
        holder.backgroundView.setBackground(shadowDrawable);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryLevel1ViewHolder holder, int position) {

        Category category = categories.get(position);
        holder.nameView.setText(category.name);
        // A null image shows the placeholder. With an image, an empty categories_cf loads it with
        // rounded corners; otherwise the image is tinted with that configured value.
        if(category.image == null){
            holder.imageView.setImageResource(R.drawable.placeholder);
        }else{
            if(ToolsCore.isNullOrEmpty(G.getConfiguration().custom_colors.categories_cf)){
                ImageLoader.loadRoundedImage(category.image,holder.imageView,0.0F,null,ToolsCore.dpToPx(5));
            }else{
                ImageLoader.loadTintedImage(activity,category.image,holder.imageView,G.getConfiguration().custom_colors.categories_cf);
            }
        }

        holder.backgroundView.setOnClickListener(view -> {
            // Id 0 stands for an entry that opens the full category listing instead of a single
            // category.
            if(category.id_category == 0){
                ToolsCore.gotoCategories(activity,null);
            }else{
                // A null or empty child list counts as a leaf and goes straight to that category's
                // page.
                if(category.categories == null || category.categories.size() == 0){
                    ToolsCore.gotoCategoryPage(activity,category.id_category,category.name);
                }else{
                    // The target screen reads the category from this static field, so it has to be
                    // set before startActivity.
                    CategoriesLevel2Activity.category = category;
                    Intent intent = new Intent(activity, CategoriesLevel2Activity.class);
                    activity.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryLevel1ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        View backgroundView;

        CategoryLevel1ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.categoryLevel1ItemTextView);
            imageView = itemView.findViewById(R.id.categoryLevel1ItemImageView);
            backgroundView = itemView.findViewById(R.id.categoryLevel1ItemBackgroundView);
        }
    }
}
