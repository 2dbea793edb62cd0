/*
 * Lists the values of one filter as check boxes or radio buttons and tracks which are checked, by
 * position, in a SparseBooleanArray that callers read through isChecked. Filter types 1 and 2 are
 * single-select: a click goes through onItemChecked, which clears the previous choice and rebinds
 * its row. Other types allow several checks, and each change is recorded straight from the
 * button's listener. A row can also show a colour or pattern swatch and a rounded count badge, and
 * both are skipped for values that have no_filters text.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Modules.Blocklayered;

import java.util.ArrayList;

import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.getAppFont;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.displayDigits;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.dpToPx;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.isNullOrEmpty;
import static ir.torravel.prestashop.G.getConfiguration;
import static ir.torravel.prestashop.G.getLocalization;

public class CategoryFilterValuesAdapter extends RecyclerView.Adapter<CategoryFilterValuesAdapter.CategoryFilterViewHolder> {
    private Activity activity;
    private Blocklayered.Filter filter;
    private ArrayList<Blocklayered.FilterValue> filterValues;
    /**
     * singleSelect is fixed at construction from the filter type; showCounts decides whether the
     * count badge appears.
     */
    private boolean singleSelect, showCounts;
    private Typeface typeface;
    /**
     * Checked state per list position, seeded from each value's checked string; a position not
     * stored here reads as unchecked.
     */
    private SparseBooleanArray checkedStates;
    /**
     * Position of the single checked value in single-select mode, or -1 when no value started
     * checked.
     */
    private int selectedPosition = -1;

    public CategoryFilterValuesAdapter(Activity _activity, Blocklayered.Filter _filter, ArrayList<Blocklayered.FilterValue> _filterValues, boolean _showCounts) {
        activity = _activity;
        filter = _filter;
        filterValues = _filterValues;
        showCounts = _showCounts;
        singleSelect = _filter.filter_type == 1 || _filter.filter_type == 2;
        checkedStates = new SparseBooleanArray();
        for (int i = 0; i < _filterValues.size(); i++) {
            // Only the exact string "true" counts as checked. In single-select mode, if several
            // values start checked, the last one becomes selectedPosition.
            if (_filterValues.get(i).checked != null && _filterValues.get(i).checked.equals("true")) {
                checkedStates.put(i, true);
                if (singleSelect)
                    selectedPosition = i;
            } else
                checkedStates.put(i, false);
        }
        typeface = getAppFont(_activity);
    }

    private void onItemChecked(CompoundButton button, int pos) {
        boolean checked = button.isChecked();
        checkedStates.put(pos, checked);
        if (singleSelect) {
            // Example: with positions 0 to 2 and 1 selected, tapping 2 stores 2 as checked and 1
            // as unchecked, then rebinds row 1 so its button clears, and finally sets
            // selectedPosition to 2. Tapping the selected row again skips the clearing.
            if (selectedPosition != pos) {
                checkedStates.put(selectedPosition, false);
                notifyItemChanged(selectedPosition);
            }
            selectedPosition = pos;
        }
    }

    public boolean isChecked(int pos) {
        return checkedStates.get(pos, false);
    }

    @Override
    public int getItemCount() {
        return filterValues.size();
    }

    class CategoryFilterViewHolder extends RecyclerView.ViewHolder {
        TextView nbrView;
        CompoundButton checkButton;
        ImageView imageView;
        View imageContainer;

        CategoryFilterViewHolder(View itemView) {
            super(itemView);
            nbrView = itemView.findViewById(R.id.categoryFiltersItemNbr);
            checkButton = itemView.findViewById(R.id.categoryFiltersItemButton);
            imageView = itemView.findViewById(R.id.categoryFiltersItemImage);
            imageContainer = itemView.findViewById(R.id.categoryFiltersItemImageContainer);
        }
    }

    @Override
    public void onBindViewHolder(final CategoryFilterViewHolder holder, final int position) {
        final Blocklayered.FilterValue filterValue = filterValues.get(position);
        // The swatch appears only for colour-group filters whose value has empty no_filters. The
        // image is cleared when there is no pattern, so a recycled row keeps no old picture.
        // Tapping the swatch clicks the button.
        if (filter.is_color_group != null && filter.is_color_group.equals("true") && isNullOrEmpty(filterValue.no_filters)) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            if (isNullOrEmpty(filterValue.pattern))
                holder.imageView.setImageResource(0);
            else
                ImageLoader.loadImage(activity, filterValue.pattern, holder.imageView);
            holder.imageView.setBackgroundColor(fromHtml(filterValue.color));
            holder.imageView.setOnClickListener(view -> holder.checkButton.performClick());
        } else
            holder.imageContainer.setVisibility(View.GONE);
        if (showCounts && isNullOrEmpty(filterValue.no_filters)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // A new rounded drawable is made on each bind. It fills with the highlight foreground
            // and uses the highlight background for text, which is the reverse of the button's
            // text colour.
            drawable.setCornerRadius(dpToPx(11));
            drawable.setColor(fromHtml(getConfiguration().colors.category_filters_highlight_fg));
            holder.nbrView.setBackground(drawable);
            holder.nbrView.setText(displayDigits(String.valueOf(filterValue.nbr)));
            holder.nbrView.setTextColor(fromHtml(getConfiguration().colors.category_filters_highlight_bg));
            holder.nbrView.setVisibility(View.VISIBLE);
        } else
            holder.nbrView.setVisibility(View.GONE);
        holder.checkButton.setText(filterValue.name);
        if (!singleSelect) {
            // setChecked runs before this bind's listener is attached. The listener reads the
            // holder's current adapter position when it fires, not the position it was bound with.
            holder.checkButton.setChecked(isChecked(position));
            holder.checkButton.setOnCheckedChangeListener((buttonView, isChecked) -> checkedStates.put(holder.getAdapterPosition(), isChecked));
        } else {
            boolean checked = checkedStates.get(position, false);
            holder.checkButton.setChecked(checked);
            // A click listener rather than a check-change listener, so the setChecked call made
            // during binding never reaches onItemChecked.
            holder.checkButton.setOnClickListener(view -> onItemChecked((CompoundButton) view, position));
        }
    }

    @Override
    public CategoryFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the check box row; every other type inflates the radio button row.
        View itemView = (filter.filter_type == 0 ? LayoutInflater.from(parent.getContext()).inflate(R.layout.category_filters_check_box_item, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.category_filters_radio_button_item, parent, false));
        CategoryFilterViewHolder holder = new CategoryFilterViewHolder(itemView);
        // Text direction, colour and font are set once per holder because they do not depend on
        // the position.
        holder.imageView.setSoundEffectsEnabled(false);
        holder.checkButton.setTextDirection(getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        holder.checkButton.setTextColor(fromHtml(getConfiguration().colors.category_filters_highlight_fg));
        holder.checkButton.setTypeface(typeface);
        return holder;
    }

}
