/*
 * Lists subcategories as rows with a styled name, an optional image and a separator between rows;
 * a tap opens the category screen. Whether images are shown at all depends on a global
 * configuration switch that is read on every bind. The click handler is attached to an inner
 * container, and the separator is hidden only on the first row.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class SubcategoryAdapter extends RecyclerView.Adapter<SubcategoryAdapter.SubcategoryViewHolder> {

    private Activity activity;
    private final ArrayList<CategoryCore.Category> categories;

    public SubcategoryAdapter(Activity activity, ArrayList<CategoryCore.Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @NonNull
    @Override
    public SubcategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subcategory_item, parent, false);
        return new SubcategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubcategoryViewHolder holder, int position) {
        CategoryCore.Category category = categories.get(position);

        // The click target is the inner container, not the whole item view.
        holder.containerView.setOnClickListener(v -> openCategory(category.id_category,category.name));
        HomeLayoutBuilder.setTextStyled(holder.nameView,category.name);
        holder.nameView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        // A flag value of 1 hides the image. Otherwise a missing image is shown as transparent,
        // and a present one loads with the placeholder.
        if(G.getConfiguration().subcategories_without_image == 1){
            holder.imageView.setVisibility(View.GONE);
        }else{
            if(ToolsCore.isNullOrEmpty(category.image)){
                // The transparent resource clears any image left over from an earlier bind of this
                // recycled holder.
                holder.imageView.setImageResource(android.R.color.transparent);
            }else{
                ImageLoader.loadImageWithPlaceholder(activity,category.image,holder.imageView,R.drawable.placeholder);
            }
        }

        // The first row has no separator, so separators appear only between rows; three rows show
        // separators on rows 1 and 2.
        if(position == 0){
            holder.separatorView.setVisibility(View.GONE);
        }else{
            holder.separatorView.setVisibility(View.VISIBLE);
        }
    }

    private void openCategory(int id_category, String name){
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id is sent as a String extra, and setFlags replaces any flags already on the intent.
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows move.
        return position;
    }

    static class SubcategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;
        ConstraintLayout containerView;
        ImageView separatorView;

        SubcategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.subCategoryItemTextView);
            imageView = itemView.findViewById(R.id.subCategoryItemImageView);
            containerView = itemView.findViewById(R.id.subCategoryItemContainer);
            separatorView = itemView.findViewById(R.id.subCategoryItemSeparator);
        }
    }
}
