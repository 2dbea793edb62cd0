/*
 * Lists second-level categories as cards with a name, an optional subtitle, a direction-dependent
 * glyph and a circular image; tapping a card opens the category screen. Card colours and
 * background are applied once in onCreateViewHolder, and onBindViewHolder fills in the data for
 * each category. Every image, whether the placeholder resource or a loaded one, goes through
 * setCircularImage. That method crops the bitmap to a centred square, scales it to 96dp, makes it
 * circular and layers a border and a shadow around it.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;
import com.squareup.picasso.Callback;

import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore.Category;

import java.util.ArrayList;

public class CategoryLevel2Adapter extends RecyclerView.Adapter<CategoryLevel2Adapter.CategoryLevel2ViewHolder> {

    private Activity activity;
    private ArrayList<Category> categories;
    /**
     * One corner radius, 15dp in pixels, is shared by the card background, the image border and
     * both shadow layers.
     */
    int cornerRadius = ToolsCore.dpToPx(15);

    public CategoryLevel2Adapter(Activity activity, ArrayList<Category> categories){
        this.activity = activity;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryLevel2ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_level2_item, parent, false);
        CategoryLevel2ViewHolder holder = new CategoryLevel2ViewHolder(view);

        holder.nameView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg));
        holder.arrowView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg));
        holder.subtitleView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_fg2));
        // The card background is a rounded rectangle in the configured colour, layered with a
        // shadow in the configured shadow colour.
        GradientDrawable backgroundDrawable = DrawableFactory.createRoundedDrawable(ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_bg),cornerRadius);
        holder.backgroundView.setBackground(DrawableFactory.createLayeredDrawable(backgroundDrawable,ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_sh),10,cornerRadius,1,2));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryLevel2ViewHolder holder, int position) {
        Category category = categories.get(position);

        // The lambda captures this category object, so a recycled holder opens the category it was
        // most recently bound to.
        holder.rootView.setOnClickListener(v -> openCategory(category.id_category,category.name));

        holder.nameView.setText(category.name);
        // Blank or whitespace-only subtitles are GONE and take no space; the VISIBLE branch undoes
        // that on a recycled holder.
        if(ToolsCore.isNullOrWhiteSpace(category.subtitle)){
            holder.subtitleView.setVisibility(View.GONE);
        }else{
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(category.subtitle);
        }

        // One of two glyphs is chosen depending on whether the layout is right-to-left.
        holder.arrowView.setText(G.isRtl()?"\uf104":"\uf105");


        if(ToolsCore.isNullOrEmpty(category.image)){
            // The placeholder is decoded into a bitmap so it gets the same circular treatment as
            // loaded images.
            Bitmap resourceBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.placeholder);
            setCircularImage(holder.imageView,resourceBitmap);
        }else{
            ImageLoader.loadImageWithCallback(category.image, holder.imageView, new Callback() {
                @Override
                public void onSuccess(){
                    // After a successful load, the ImageView's drawable is cast to BitmapDrawable
                    // to get the raw bitmap, which is then replaced by its circular version.
                    Bitmap bitmap = ((BitmapDrawable)holder.imageView.getDrawable()).getBitmap();
                    setCircularImage(holder.imageView, bitmap);
                }

                // On error the image is left as loaded and the circular processing is skipped.
                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    private void setCircularImage(ImageView imageView, Bitmap originalBitmap){
        // Takes the largest centred square; a 300x200 bitmap gives targetSize 200, xOffset 50 and
        // yOffset 0, so the source rect is (50,0)-(250,200).
        int targetSize = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
        int xOffset = (originalBitmap.getWidth() - targetSize) / 2;
        int yOffset = (originalBitmap.getHeight() - targetSize) / 2;
        Rect srcRect = new Rect(xOffset, yOffset, xOffset + targetSize, yOffset + targetSize);
        // The square is drawn scaled into a 96dp bitmap, so every image comes out the same size
        // whatever its source resolution.
        int dSize = ToolsCore.dpToPx(96);
        Rect destRect = new Rect(0, 0, dSize, dSize);
        Bitmap croppedBitmap = Bitmap.createBitmap(dSize, dSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(originalBitmap, srcRect, destRect, null);

        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), croppedBitmap);
        roundedDrawable.setCornerRadius(cornerRadius);
        // setCircular(true) clips the drawable to a circle whose radius is half the shorter side.
        roundedDrawable.setCircular(true);

        GradientDrawable cornerDrawable = new GradientDrawable();
        // A stroke of 15 raw pixels in the card background colour, drawn as the top layer to frame
        // the image.
        cornerDrawable.setStroke(15, ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_bg));
        cornerDrawable.setCornerRadius(cornerRadius);

        int strokeWidth = ToolsCore.dpToPx(2);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{roundedDrawable, cornerDrawable});
        // Only the image layer (index 0) is inset by 2dp on every side; the stroke layer keeps the
        // full bounds and surrounds it.
        layerDrawable.setLayerInset(0, strokeWidth, strokeWidth, strokeWidth, strokeWidth);

        // The framed image gets the same kind of shadow as the card.
        Drawable finalDrawable = DrawableFactory.createLayeredDrawable(layerDrawable,ToolsCore.fromHtml(G.getConfiguration().custom_colors.categories_l2_sh),10,cornerRadius,1,2);
        imageView.setImageDrawable(finalDrawable);
    }

    private void openCategory(int id_category, String name){
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id travels as a String extra, so the receiving screen has to read it as a string.
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves: unique, but they change when items move.
        return position;
    }

    static class CategoryLevel2ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView subtitleView;
        TextView arrowView;
        ImageView imageView;
        View backgroundView;

        View rootView;

        CategoryLevel2ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.categoryLevel2ItemNameTextView);
            subtitleView = itemView.findViewById(R.id.categoryLevel2ItemSubtitleTextView);
            arrowView = itemView.findViewById(R.id.categoryLevel2ItemArrowTextView);
            imageView = itemView.findViewById(R.id.categoryLevel2ItemImageView);
            backgroundView = itemView.findViewById(R.id.categoryLevel2ItemBackgroundView);

            rootView = itemView;
        }
    }
}
