/*
 * Shows a row of filter labels, one of them highlighted, and puts the view that matches the
 * highlighted label into a shared container. Filters and views are paired by index, so filter n
 * selects views.get(n). The constructor shows view 0 at once, so the first highlight and the
 * displayed view agree from the start. A tap runs selectItem, which rebinds the old and new rows
 * and then swaps the container's content.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered.Filter;

import java.util.ArrayList;

public class CategoryFilterAdapter extends RecyclerView.Adapter<CategoryFilterAdapter.CategoryFilterViewHolder> {

    /**
     * Parallel to views: the label at index i here belongs to the view at index i there.
     */
    private final ArrayList<Filter> filters;
    /**
     * Index of the highlighted row; it starts at 0 to match the view the constructor shows.
     */
    private int selectedPosition = 0;
    private ArrayList<View> views;
    private LinearLayout container;

    public CategoryFilterAdapter(ArrayList<Filter> filters, ArrayList<View> views, LinearLayout container){
        this.filters = filters;
        this.views = views;
        this.container = container;

        // views must hold at least one entry, or get(0) throws IndexOutOfBoundsException during
        // construction.
        showView(0);
    }

    @NonNull
    @Override
    public CategoryFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_filters_item, parent, false);
        CategoryFilterViewHolder holder = new CategoryFilterViewHolder(view);
        holder.labelView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryFilterViewHolder holder, int position) {
        Filter filter = filters.get(position);
        holder.labelView.setText(filter.name);

        // Both branches set background and text colour, so a recycled holder that was highlighted
        // before is reset to plain colours.
        if(position == selectedPosition){
            holder.labelView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_bg));
            holder.labelView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        }else{
            holder.labelView.setBackgroundColor(Color.TRANSPARENT);
            holder.labelView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_fg));
        }

        holder.labelView.setOnClickListener((v)-> selectItem(position));

    }

    private void selectItem(int position){
        // Tapping the row that is already selected does nothing, so the container is not rebuilt
        // with the same view.
        if(position == selectedPosition)
            return;

        int previousPosition = selectedPosition;
        selectedPosition = position;

        // Both rows are notified so the old one loses its highlight and the new one gains it;
        // moving from 0 to 2, for example, rebinds rows 0 and 2 only.
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);

        showView(selectedPosition);
    }

    private void showView(int position){
        View selectedView = views.get(position);
        // Clearing first leaves only the chosen view in the container, and it also detaches a view
        // shown earlier, so re-adding that view later doesn't fail because it still has a parent.
        container.removeAllViews();
        // The chosen view is stretched to fill the container in both directions.
        selectedView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(selectedView);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CategoryFilterViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        CategoryFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.categoryFilterItemLabel);
        }
    }
}
