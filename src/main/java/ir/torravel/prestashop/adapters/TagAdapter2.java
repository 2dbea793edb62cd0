/*
 * Shows categories as tags in caller-supplied colours; tapping a tag opens that category's page.
 * Colours, optional vertical padding and the hidden arrow are all set once per holder in
 * onCreateViewHolder. onBindViewHolder sets only the name and the click handler, so those
 * per-holder settings stay fixed across rebinds.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class TagAdapter2 extends RecyclerView.Adapter<TagAdapter2.TagViewHolder> {

    private Activity activity;
    private ArrayList<CategoryCore.Category> categories;
    private int textColor;
    private int backgroundColor;

    /**
     * Top and bottom padding in pixels for each tag; 0 or less keeps the layout's own padding.
     */
    private int verticalPadding;

    public TagAdapter2(Activity activity, ArrayList<CategoryCore.Category> categories, int backgroundColor, int textColor, int verticalPadding){
        this.activity = activity;
        this.categories = categories;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.verticalPadding = verticalPadding;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        TagViewHolder holder = new TagViewHolder(view);

        // Only the top and bottom are overridden. Start and end keep the layout's values through
        // getPaddingStart/End, so right-to-left layouts keep their horizontal padding.
        if(verticalPadding > 0) {
            View linearLayout = view.findViewById(R.id.tagItemBackground);
            linearLayout.setPaddingRelative(linearLayout.getPaddingStart(), verticalPadding, linearLayout.getPaddingEnd(), verticalPadding);
        }

        // The arrow is hidden for every tag this adapter creates.
        holder.arrowView.setVisibility(View.GONE);

        holder.contentView.setTextColor(textColor);
        // setBackgroundColor replaces whatever background the layout gave this container with a
        // plain fill.
        holder.backgroundView.setBackgroundColor(backgroundColor);


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {

        CategoryCore.Category category = categories.get(position);
        holder.contentView.setText(category.name);
        // The whole item view is clickable, and the category page opens with the id and name bound
        // here.
        holder.rootView.setOnClickListener((v)->{
            ToolsCore.gotoCategoryPage(activity,category.id_category,category.name);
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView contentView;
        TextView arrowView;
        LinearLayout backgroundView;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(R.id.tagItemContent);
            arrowView = itemView.findViewById(R.id.tagItemArrow);
            backgroundView = itemView.findViewById(R.id.tagItemBackground);
        }
    }
}
