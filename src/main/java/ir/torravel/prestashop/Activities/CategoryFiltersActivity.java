/*
 * Shows a store category's layered-navigation filters as a column of tabs beside a panel area, and
 * returns the user's choices to the calling screen. The static filterBlock must be set before
 * launch, and onCreate closes at once without it. populateFilters walks the block's filters and,
 * by slider flag and filter_type, builds a range seek bar, a pair of from/to text boxes, a
 * checkable list of preset ranges or a checkable list of values. It appends each filter and its
 * view at the same index of two parallel lists that the tab adapter reads. On apply, the block's
 * filters are walked again and the state of those views is read back into a map keyed by type_lite
 * and sent as JSON, while reset sends an empty string instead.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.RangeSeekBar;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.adapters.CategoryFilterAdapter;
import ir.torravel.prestashop.adapters.CategoryFilterValuesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Both toolbar buttons finish with RESULT_OK and an extra named jsonSelectedFilters, which holds
 * either the encoded selection map or an empty string after a reset.
 */
public class CategoryFiltersActivity extends ApiBaseActivity
{
    ///region Fields
    private RecyclerView tabsContainer;
    /**
     * Used as the parent when panels are inflated and handed to the tab adapter; it takes whatever
     * weight is left after the tabs.
     */
    private LinearLayout panelsContainer;
    /**
     * Kept parallel to filters: index i holds the panel or values list for filters.get(i). Only
     * filters that produced a view are added, so these indices need not match filterBlock.filters.
     */
    private ArrayList<View> filterViews;
    private ArrayList<Blocklayered.Filter> filters;
    /**
     * Set by the caller before launch. It is static, so it outlives this activity, and
     * applySelectedFilters reads it again instead of using the filters list.
     */
    static Blocklayered.FilterBlock filterBlock;
    ///endregion
    
    ///region Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no block there is nothing to show, so the activity closes before any layout is set
        // and without calling setResult, leaving the caller the default canceled result.
        if (filterBlock == null)
        {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_category_filters);
        HomeLayoutBuilder.setupToolbar(this, Tr.trans("Filters"));
        setupViews();

        try
        {
            // The tab adapter is attached only at the end of populateFilters, so a throw here
            // leaves the tab list empty; the message is shown and the screen stays open.
            populateFilters();
        }
        catch (Exception ex)
        {
            ArrayList<String> errors = new ArrayList<>();
            errors.add(ex.getMessage());
            ToolsCore.displayErrors(this, errors);
        }
    }

    /**
     * Setup the views.
     */
    private void setupViews()
    {
        //noinspection ConstantConditions
        int tabsWidth = G.getConfiguration().category_filters_tabs_width >= 1 && G.getConfiguration().category_filters_tabs_width <= 99 ?
                G.getConfiguration().category_filters_tabs_width : 40;

        // Both containers get zero width and a weight, so the parent LinearLayout splits the row
        // by weight. For example, a configured width of 30 gives tabs 30 and panels 70 out of 100.
        // Values outside 1 to 99, such as 0 or 100, fall back to 40/60 so that neither side
        // disappears.
        LinearLayout.LayoutParams tabsContainerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, tabsWidth);
        LinearLayout.LayoutParams panelsContainerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - tabsWidth);

        tabsContainer = findViewById(R.id.activityCategoryFiltersTabsContainer);
        //noinspection ConstantConditions
        tabsContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_bg));
        tabsContainer.setLayoutParams(tabsContainerLayoutParams);

        panelsContainer = findViewById(R.id.activityCategoryFiltersPanelsContainer);
        //noinspection ConstantConditions
        panelsContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_bg));
        panelsContainer.setLayoutParams(panelsContainerLayoutParams);

        CustomButton applyButton = findViewById(R.id.toolbarButton1);
        //noinspection ConstantConditions
        applyButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        applyButton.setOnClickListener(view -> applySelectedFilters());
        applyButton.setVisibility(View.VISIBLE);

        CustomButton btResetSelections = findViewById(R.id.toolbarButton2);
        btResetSelections.setTexts(null, "\uf12d");
        //noinspection ConstantConditions
        btResetSelections.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        btResetSelections.setVisibility(View.VISIBLE);
        btResetSelections.setOnClickListener(view -> resetFilters());
    }

    /**
     * Adds filters to the tabs and panels.
     */
    private void populateFilters()
    {
        // Returns early on a missing block or filter list, leaving both lists null and attaching
        // no tab adapter.
        if (filterBlock == null || filterBlock.filters == null) return;

        // The helpers below append to these lists, so they must exist before the loop runs.
        filters = new ArrayList<>();
        filterViews = new ArrayList<>();

        Blocklayered.FilterBlock currentFilterBlock = filterBlock;
        ArrayList<Blocklayered.Filter> filterList = currentFilterBlock.filters;
        boolean hide_0_values = currentFilterBlock.hide_0_values == 1;
        boolean show_qties = filterBlock.show_qties == 1;
        for (int i = 0; i < filterList.size(); i++)
        {
            View panel;
            Blocklayered.Filter filter = filterList.get(i);
            RecyclerView.Adapter adapter = null;
            if (filter == null || filter.values == null || filter.values.size() == 0) continue; // skip invalid filters.
            // A slider flag that is non-empty and not the string "false" marks a range filter
            // whose filter_type picks the widget. Anything else, including null, empty or "false",
            // becomes a plain checkable list.
            if (!ToolsCore.isNullOrEmpty(filter.slider) && !filter.slider.equals("false")) // slide bar
            {
                switch (filter.filter_type)
                {
                    // Slider and text-box filters keep their view in filter.panel, which
                    // applySelectedFilters reads back. They continue past the adapter assignment,
                    // so filter.adapter is left as it was.
                    case 0: // slider
                        panel = createSliderPanel(filter);
                        filter.panel = panel;
                        // slider don't need any adapter
                        continue;
                    case 1: // input areas
                        panel = createInputAreaPanel(filter);
                        filter.panel = panel;
                        continue;
                    case 2: // area
                        adapter = buildRangeValuesAdapter(filter);
                        break;
                    // Unknown range types get no view and no list entry, so they get no tab.
                    default:
                        continue;
                }
            }
            else // list of values
            {
                // Returns null when every value is filtered out; the filter then gets no tab and
                // its adapter is stored as null.
                adapter = buildValuesAdapter(filter, show_qties, hide_0_values);
            }

            // for checkbox, radio and area builds.
            filter.adapter = adapter;
        }

        // Created after the loop, because the two parallel lists are complete only then.
        CategoryFilterAdapter tabsAdapter = new CategoryFilterAdapter(filters, filterViews, panelsContainer);
        tabsContainer.setAdapter(tabsAdapter);
        tabsContainer.setLayoutManager(new LinearLayoutManager(CategoryFiltersActivity.this, RecyclerView.VERTICAL, false));
    }

    /**
     * Creates a seek bar.
     *
     * @return The new slider panel view.
     */
    private View createSliderPanel(Blocklayered.Filter filter)
    {
        // Inflated with panelsContainer supplying layout params but not attached to it; the tab
        // adapter receives the view through filterViews.
        View panel = getLayoutInflater().inflate(R.layout.category_filters_range, panelsContainer, false);
        RangeSeekBar seekBar = panel.findViewById(R.id.categoryFiltersRangeSeekBar);
        // Each label joins the bound and the unit, e.g. min "10" with unit "kg" gives "10 kg".
        seekBar.setMinLabel(String.format("%s %s", filter.min, filter.unit));
        seekBar.setMaxLabel(String.format("%s %s", filter.max, filter.unit));
        //noinspection ConstantConditions
        seekBar.setTextAboveThumbsColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        seekBar.setTypeface(HomeLayoutBuilder.getAppFont(this));
        // The bar's width is made equal to the panel height minus its margins, which implies the
        // layout rotates it to run vertically. This runs on every layout pass, and sets the width
        // only when it changed, since setting it asks for another pass.
        panel.getViewTreeObserver().addOnGlobalLayoutListener(() ->
        {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) seekBar.getLayoutParams();
            int width = panel.getHeight() - layoutParams.leftMargin - layoutParams.rightMargin;
            if (layoutParams.width == width) return;
            layoutParams.width = width;
            seekBar.setLayoutParams(layoutParams);
        });
        // An unparseable bound falls back to 0, and a step of zero or less becomes 1 before
        // setRange is called.
        float min = 0;
        try
        {
            min = Float.parseFloat(filter.min);
        } catch (Exception ignored){}
        float max = 0;
        try
        {
            max = Float.parseFloat(filter.max);
        } catch (Exception ignored){}
        seekBar.setRange(min, max, filter.step > 0 ? filter.step : 1);
        // The values under keys "0" and "1" carry the current lower and upper selection. The
        // thumbs are moved only when either value, as a string, differs from its bound string;
        // otherwise they stay where setRange left them.
        if (filter.values.containsKey("0") && filter.values.containsKey("1"))
        {
            Blocklayered.FilterValue minValue = filter.values.get("0");
            Blocklayered.FilterValue maxValue = filter.values.get("1");
            if (minValue != null && maxValue != null)
            {
                if (!String.valueOf(minValue.value).equals(filter.min) || !String.valueOf(maxValue.value).equals(filter.max))
                {
                    float minSelectedValue = 0;
                    try
                    {
                        minSelectedValue = minValue.value;
                    } catch (Exception ignored){}
                    float maxSelectedValue = 0;
                    try
                    {
                        maxSelectedValue = maxValue.value;
                    } catch (Exception ignored){}

                    seekBar.setSelectedMinValue(minSelectedValue);
                    seekBar.setSelectedMaxValue(maxSelectedValue);
                }
            }
        }

        // Appended only after the panel is fully configured, which keeps filters and filterViews
        // aligned by index.
        filters.add(filter);
        filterViews.add(panel);
        return panel;
    }

    /**
     * Creates input area panels.
     *
     * @return Returns the new input area panel.
     */
    private View createInputAreaPanel(Blocklayered.Filter filter)
    {
        View panel = getLayoutInflater().inflate(R.layout.category_filters_input_areas, panelsContainer, false);
        TextView label_from = panel.findViewById(R.id.categoryFiltersInputAreasLabelFrom);
        TextView label_from_unit = panel.findViewById(R.id.categoryFiltersInputAreasLabelFromUnit);
        TextView label_to = panel.findViewById(R.id.categoryFiltersInputAreasLabelTo);
        TextView label_to_unit = panel.findViewById(R.id.categoryFiltersInputAreasLabelToUnit);

        label_from.setText(Tr.trans("From"));
        label_from_unit.setText(filter.unit);
        label_to.setText(Tr.trans("To"));
        label_to_unit.setText(filter.unit);
        //noinspection ConstantConditions
        label_from.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        label_from_unit.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        label_to.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));
        label_to_unit.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.category_filters_highlight_fg));

        // The boxes are prefilled only when both selection values "0" and "1" exist. Otherwise
        // they stay empty, and applySelectedFilters then falls back to the filter bounds.
        if (filter.values.containsKey("0") && filter.values.containsKey("1"))
        {
            Blocklayered.FilterValue minValue = filter.values.get("0");
            Blocklayered.FilterValue maxValue = filter.values.get("1");
            if (minValue != null && maxValue != null)
            {
                EditText editTextFrom = panel.findViewById(R.id.categoryFiltersInputAreasTextBoxFrom);
                EditText editTextTo = panel.findViewById(R.id.categoryFiltersInputAreasTextBoxTo);
                editTextFrom.setText(String.valueOf(minValue.value));
                editTextTo.setText(String.valueOf(maxValue.value));
            }
        }

        filters.add(filter);
        filterViews.add(panel);
        return panel;
    }

    /**
     * Creates the values list.
     *
     * @param filter The related filter.
     * @param showQuantities The block's show quantities setting, passed to the adapter.
     * @param noEmptyItems Hide items with 0 results.
     * @return The created values adapter.
     */
    private RecyclerView.Adapter buildValuesAdapter(Blocklayered.Filter filter, boolean showQuantities, boolean noEmptyItems)
    {
        ArrayList<Blocklayered.FilterValue> values = new ArrayList<>();
        // Walks values_order rather than the map so the list follows the block's order; keys with
        // no value in the map are skipped.
        for (int i = 0; i < filter.values_order.size(); i++)
        {
            String key = filter.values_order.get(i);
            Blocklayered.FilterValue value = filter.values.get(key);
            if (value == null) continue;
            // With noEmptyItems set, values whose nbr is 0 or less are dropped. position records
            // each value's index in the shown list, and applySelectedFilters passes it to
            // isChecked. For example, if the first of three values is hidden, the other two get
            // positions 0 and 1.
            if (value.nbr > 0 || !noEmptyItems)
            {
                value.position = values.size();
                values.add(value);
            }
        }
        // No visible values means no list view, no entry in the parallel lists and no tab.
        if (values.size() == 0) return null;

        CategoryFilterValuesAdapter adapter = new CategoryFilterValuesAdapter(this, filter, values, showQuantities);
        RecyclerView valuesView = new RecyclerView(this);
        valuesView.setHasFixedSize(true);
        valuesView.setAdapter(adapter);
        valuesView.setLayoutManager(new LinearLayoutManager(CategoryFiltersActivity.this, RecyclerView.VERTICAL, false));

        filters.add(filter);
        filterViews.add(valuesView);
        return adapter;
    }

    /**
     * Creates the range values list.
     *
     * @param filter The related filter.
     * @return The created range values adapter.
     */
    private RecyclerView.Adapter buildRangeValuesAdapter(Blocklayered.Filter filter)
    {
        ArrayList<Blocklayered.FilterValue> values = new ArrayList<>();
        // Each list_of_values entry is a [min, max] pair that becomes one synthetic row, unchecked
        // by default.
        for (ArrayList<Integer> minMax : filter.list_of_values)
        {
            Blocklayered.FilterValue value = filter.newFilterValue();
            value.checked = "false";

            // A row is checked only when the current selection in "0" and "1" equals its pair
            // exactly.
            if (filter.values.containsKey("0") && filter.values.containsKey("1"))
            {
                Blocklayered.FilterValue minValue = filter.values.get("0");
                Blocklayered.FilterValue maxValue = filter.values.get("1");
                if (minValue != null && maxValue != null)
                    value.checked = minValue.value == minMax.get(0) && maxValue.value == minMax.get(1) ? "true" : "false";
            }

            // The pair spanning the whole filter range is labelled "No filters". Other pairs read
            // as from/to with the unit after each number, e.g. [10, 50] in kg gives From 10 kg To
            // 50 kg, using the translated words.
            if (String.valueOf(minMax.get(0)).equals(filter.min) && String.valueOf(minMax.get(1)).equals(filter.max))
                value.name = Tr.trans("No filters");
            else
                value.name = String.format("%1$s %2$s %5$s %3$s %4$s %5$s", Tr.trans("From"), minMax.get(0), Tr.trans("To"), minMax.get(1), filter.unit);
            value.position = values.size();
            values.add(value);
        }
        if (values.size() == 0) return null;

        // Quantities are never shown for these synthetic rows.
        CategoryFilterValuesAdapter adapter = new CategoryFilterValuesAdapter(this, filter, values, false);
        RecyclerView valuesView = new RecyclerView(this);
        valuesView.setHasFixedSize(true);
        valuesView.setAdapter(adapter);
        valuesView.setLayoutManager(new LinearLayoutManager(CategoryFiltersActivity.this, RecyclerView.VERTICAL, false));

        filters.add(filter);
        filterViews.add(valuesView);
        return adapter;
    }

    /**
     * Applies the selected filters and returns them to the caller.
     */
    private void applySelectedFilters()
    {
        // Maps each type_lite to an inner map of string keys to values. Filters that share a
        // type_lite write into the same inner map.
        HashMap<String, HashMap<String, String>> data = new HashMap<>();
        // Must match the hide flag used when the lists were built. Values hidden then have no
        // fresh position, and they are skipped before isChecked is reached.
        boolean hide0Values = filterBlock.hide_0_values == 1;
        // Repeats the validity and slider checks from populateFilters, so each filter is read back
        // the same way it was built.
        for (Blocklayered.Filter filter : filterBlock.filters)
        {
            if (filter == null || filter.values == null || filter.values.size() == 0) continue;
            if (!ToolsCore.isNullOrEmpty(filter.slider) && !filter.slider.equals("false")) // slider or text areas
            {
                float minValue, maxValue;
                boolean hasRange = false;
                switch (filter.filter_type)
                {
                    case 0: // slider
                        if (filter.values == null) continue;
                        ViewGroup panel = (ViewGroup) filter.panel;
                        //noinspection ConstantConditions
                        RangeSeekBar seekBar = (RangeSeekBar) panel.getChildAt(0);
                        minValue = (Float) seekBar.getSelectedMinValue();
                        maxValue = (Float) seekBar.getSelectedMaxValue();

                        // A slider left at its full range is treated as unused and adds nothing to
                        // the result.
                        if (minValue == (Float) seekBar.getAbsoluteMinValue() && maxValue == (Float) seekBar.getAbsoluteMaxValue()) continue;
                        hasRange = true;
                        break;
                    case 1: // text boxes
                        if (filter.values == null) continue;
                        View inputPanel = (View) filter.panel;
                        TextView textBoxFrom = inputPanel.findViewById(R.id.categoryFiltersInputAreasTextBoxFrom);
                        TextView textBoxTo = inputPanel.findViewById(R.id.categoryFiltersInputAreasTextBoxTo);
                        String minLiteral = textBoxFrom.getText().toString();
                        String maxLiteral = textBoxTo.getText().toString();
                        try
                        {
                            // An empty or invalid box falls back to the filter bound.
                            minValue = Float.parseFloat(minLiteral);
                        } catch (Exception ignored)
                        {
                            minValue = Float.parseFloat(filter.min);
                        }
                        try
                        {
                            maxValue = Float.parseFloat(maxLiteral);
                        } catch (Exception ignored)
                        {
                            maxValue = Float.parseFloat(filter.max);
                        }
                        // Text boxes always yield a range, even when both boxes are empty and fall
                        // back to the bounds.
                        hasRange = true;
                        break;
                    default: // range list
                        minValue = maxValue = 0;
                        // Only the first checked row counts. For example, with rows [0, 10] and
                        // [10, 50] and the second checked, the range is 10 to 50.
                        for (int i = 0; i < filter.list_of_values.size(); i++)
                        {
                            if (((CategoryFilterValuesAdapter) filter.adapter).isChecked(i))
                            {
                                minValue = filter.list_of_values.get(i).get(0);
                                maxValue = filter.list_of_values.get(i).get(1);
                                hasRange = true;
                                break;
                            }
                        }
                        break;
                }

                // With no preset chosen the full bounds are sent.
                if (!hasRange)
                {
                    minValue = Float.parseFloat(filter.min);
                    maxValue = Float.parseFloat(filter.max);
                }

                // Range filters store the lower bound under "0" and the upper under "1" as float
                // strings, e.g. {"price": {"0": "10.0", "1": "50.0"}}.
                if (!data.containsKey(filter.type_lite))
                    data.put(filter.type_lite, new HashMap<>());

                HashMap<String, String> typeValues = data.get(filter.type_lite);
                if (typeValues == null) continue;
                typeValues.put("0", String.valueOf(minValue));
                typeValues.put("1", String.valueOf(maxValue));
            }
            else // list of values
            {
                for (Map.Entry<String, Blocklayered.FilterValue> e : filter.values.entrySet())
                {
                    String key = e.getKey();
                    Blocklayered.FilterValue value = e.getValue();

                    if ((value.nbr < 1 && hide0Values) // ignore invalid values
                            || (filter.filter_type != 0 && key.equals("-"))
                            || !((CategoryFilterValuesAdapter) filter.adapter).isChecked(value.position)) // ignore non selected values
                        continue;

                    if (!data.containsKey(filter.type_lite))
                        data.put(filter.type_lite, new HashMap<>());
                    HashMap<String, String> typeValues = data.get(filter.type_lite);
                    if (typeValues == null) continue;
                    // nextIndex is the inner map's current size, so most types append under "0",
                    // "1", "2" and so on, in the value map's iteration order.
                    String nextIndex = String.valueOf(typeValues.size());
                    switch (filter.type_lite)
                    {
                        case "quantity":
                            // Every "-" is removed from quantity keys before they are stored, e.g.
                            // "-1" becomes "1".
                            typeValues.put(nextIndex, key.replace("-", ""));
                            break;
                        default:
                            typeValues.put(nextIndex, key);
                            break;
                        // Feature and attribute values ignore nextIndex: each is keyed by its own
                        // key and prefixed with the filter's id_key. For example, id_key "5" and
                        // key "12" store "12" -> "5_12".
                        case "id_feature":
                        case "id_attribute_group":
                            typeValues.put(key, filter.id_key + "_" + key);
                            break;

                        case "category":
                        case "condition":
                        case "manufacturer":
                            typeValues.put(nextIndex, key);
                            break;
                    }
                }
            }
        }

        // The whole map travels as one JSON string in the same extra that resetFilters fills with
        // an empty string.
        Intent intent = new Intent();
        intent.putExtra("jsonSelectedFilters", ToolsCore.jsonEncode(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clears the filters.
     */
    private void resetFilters()
    {
        Intent intent = new Intent();
        // An empty string, not a missing extra, marks that all selections are cleared; the result
        // code is still RESULT_OK.
        intent.putExtra("jsonSelectedFilters", "");
        setResult(RESULT_OK, intent);
        finish();
    }
    ///endregion
}
