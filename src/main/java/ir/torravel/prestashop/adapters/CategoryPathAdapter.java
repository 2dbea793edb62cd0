/*
 * Shows a row of category links, and a tapped item opens its category page through
 * ToolsCore.gotoCategoryPage. Colors, the arrow and the text weight are fixed for the whole
 * adapter, so onCreateViewHolder applies them once per inflated holder. onBindViewHolder only sets
 * the name and the click target.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

public class CategoryPathAdapter extends RecyclerView.Adapter<CategoryPathAdapter.PathItemViewHolder> {

    private ArrayList<CategoryCore.Category> categories;
    private final String textColor, backgroundColor;
    private boolean showArrow, bold;
    private Typeface typeface;
    private Activity activity;

    public CategoryPathAdapter(Activity activity, ArrayList<CategoryCore.Category> categories, boolean showArrow, String backgroundColor, String textColor, boolean bold) {
        // The app font is fetched once here and reused for every holder the adapter creates.
        typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.categories = categories;
        this.showArrow = showArrow;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.bold = bold;
    }

    @Override
    public void onBindViewHolder(PathItemViewHolder holder, int position) {
        final CategoryCore.Category category = categories.get(position);
        holder.contentLabel.setText(category.name);

        // Each bind replaces the listener, so a recycled item opens the category it now shows.
        holder.container.setOnClickListener(v -> ToolsCore.gotoCategoryPage(activity, category.id_category, category.name));
    }

    @Override
    public PathItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.path_item, parent, false);
        PathItemViewHolder holder = new PathItemViewHolder(v);
        // The rounded background, text color, arrow and weight are set here and not on bind, since
        // they don't vary by row.
        holder.container.setBackground(HomeLayoutBuilder.createRoundedBackground(backgroundColor, 10));
        holder.contentLabel.setTextColor(ToolsCore.fromHtml(textColor));
        if (showArrow) {
            // The arrow glyph follows the layout direction: one glyph when is_rtl equals 1, and
            // the other for any other value.
            holder.arrowLabel.setText(G.getLocalization().is_rtl == 1 ? "\uF104" : "\uF105");
            holder.arrowLabel.setTextColor(ToolsCore.fromHtml(textColor));
        } else {
            // GONE rather than INVISIBLE, so the hidden arrow takes no room in the item.
            holder.arrowLabel.setVisibility(View.GONE);
        }

        if (bold) {
            holder.contentLabel.setTypeface(typeface, Typeface.BOLD);
        } else
            holder.contentLabel.setTypeface(typeface, Typeface.NORMAL);
        return holder;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class PathItemViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView contentLabel, arrowLabel;

        PathItemViewHolder(View itemView) {
            super(itemView);
            // The whole item view is both the background target and the click target.
            container = itemView;
            contentLabel = itemView.findViewById(R.id.pathItemContent);
            arrowLabel = itemView.findViewById(R.id.pathItemArrow);
        }
    }
}
