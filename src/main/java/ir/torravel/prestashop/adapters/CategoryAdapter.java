/*
 * Lists categories as tappable items, and a tap opens CategoryActivity for the chosen category.
 * Binding sets the name, then either hides the image when the global configuration's
 * categories_without_image equals 1, or loads the category image with a placeholder. A null
 * category list counts as zero items instead of failing.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;

    public CategoryAdapter(Activity activity, ArrayList<CategoryCore.Category> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    private void openCategory(int idCategory, String name) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The id is put in as a String, not an int, so the receiving activity has to read it as a
        // String.
        intent.putExtra("id_category", String.valueOf(idCategory));
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
        final CategoryCore.Category category = categories.get(position);
        // The listener is replaced on every bind, so a recycled row opens the category it now
        // shows.
        viewHolder.container.setOnClickListener(v -> openCategory(category.id_category, category.name));
        viewHolder.labelView.setText(category.name);
        // The configuration is read from the global G on every bind, not stored in the adapter.
        if (G.getConfiguration().categories_without_image == 1) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            if (ToolsCore.isNullOrEmpty(category.image)) {
                // An empty image path clears the view to transparent, so a recycled row does not
                // keep an earlier category's picture.
                viewHolder.imageView.setImageResource(android.R.color.transparent);
            } else {
                ImageLoader.loadImageWithPlaceholder(activity, category.image,
                    viewHolder.imageView, R.drawable.placeholder);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the adapter be attached before the categories are
        // known.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Being static, the holder keeps no reference to the adapter; it only caches its three views.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView imageView;
        ConstraintLayout container;

        CategoryViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.categoryItemTextView);
            imageView = view.findViewById(R.id.categoryItemImageView);
            container = view.findViewById(R.id.categoryItemContainer);
        }
    }
}
