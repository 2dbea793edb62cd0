/*
 * Shows a product's feature groups as a two-column table: a label and separator per group, then
 * one row per feature with its name on one side and its values stacked on the other. The caller
 * hands the data over through the static group list, and onCreate closes the screen when that list
 * is null. onCreate reads the title, picks a layout, loads both fonts and then queues the table
 * build on the container. The build runs addGroups, which calls addGroup for each non-empty group,
 * which calls addFeatureRow for each feature; every view is appended to the one container in that
 * order.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.FeatureCore;

import java.util.ArrayList;

public class FeaturesActivity extends ApiBaseActivity
{
    /**
     * Computed once when the class loads: 8 dp turned into pixels and used on all four sides of
     * each value cell.
     */
    private static final int padding = ToolsCore.dpToPx(8);
    /**
     * Static, so it has to be assigned before this activity starts; onCreate reads it and finishes
     * at once when it is still null.
     */
    static ArrayList<FeatureCore.FeatureGroup> featureGroups;
    private LinearLayout featuresContainer;
    private String title;
    private Typeface iconTypeface;
    private Typeface valueTypeface;

    /**
     * The label is inflated with the container only to get matching layout params and is not
     * attached here; addGroup adds it. A group with hide_group_name set to 1 still yields a view,
     * just GONE, so the group's separator and rows still follow in place.
     */
    private TextView createGroupView(FeatureCore.FeatureGroup group)
    {
        TextView featureGroupLabel = (TextView) getLayoutInflater().inflate(
                R.layout.feature_group, featuresContainer, false
        );
        if(group.hide_group_name == 1)
        {
            featureGroupLabel.setVisibility(View.GONE);
        }
        else
        {
            featureGroupLabel.setText(group.name);
            featureGroupLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_group_fg));
            featureGroupLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_group_bg));
            if(G.getLocalization().is_rtl == 1)
                featureGroupLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return featureGroupLabel;
    }

    private void readTitle()
    {
        Intent intent = getIntent();
        if(intent == null)
            return;
        title = intent.getStringExtra("title");
    }

    private void setupFeatures()
    {
        featuresContainer = findViewById(R.id.featuresContainer);
        // The build is posted to the container's message queue rather than run inline, so it
        // happens after onCreate has returned.
        featuresContainer.post(this::addGroups);
    }

    private void addGroups()
    {
        // A group whose features list is null or empty is skipped entirely, so it gets neither
        // label nor separator.
        for(FeatureCore.FeatureGroup group : featureGroups)
            if(group.features != null && group.features.size() != 0)
                addGroup(group);
    }

    private void addFeatureRow(FeatureCore.Feature feature, int nameWeight)
    {
        // The two weights share a total of 100; with the default name weight of 35 the values
        // column gets 65.
        int valueWeight = 100 - nameWeight;
        LinearLayout featureRow = (LinearLayout) getLayoutInflater().inflate(
                R.layout.feature, featuresContainer, false
        );
        LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, nameWeight);
        LinearLayout.LayoutParams paramsValuesContainer =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, valueWeight);
        // Each value cell is 0 high with weight 1, so the cells split the column's height evenly;
        // three values take a third each.
        LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1
        );
        TextView featureLabelName = featureRow.findViewById(R.id.featureLabelName);
        featureLabelName.setLayoutParams(paramsName);
        featureLabelName.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_name_fg));
        featureLabelName.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_name_bg));
        featureLabelName.setText(feature.name);
        if(G.getLocalization().is_rtl == 1)
            featureLabelName.setTextDirection(View.TEXT_DIRECTION_RTL);
        LinearLayout featureValuesContainer = featureRow.findViewById(R.id.featureValuesContainer);
        featureValuesContainer.setLayoutParams(paramsValuesContainer);
        for(FeatureCore.FeatureValue value : feature.values)
        {
            TextView featureValue = new TextView(this);
            featureValue.setGravity(Gravity.CENTER_VERTICAL);
            featureValue.setLayoutParams(paramsValue);
            featureValue.setPadding(padding, padding, padding, padding);
            // value_type picks how a value is drawn: 1 and -1 each show a fixed glyph in the icon
            // font with the "yes" or "no" colours and an explicit text direction, while 0 and any
            // other number show the value's own text in the app font with the normal colours.
            switch(value.value_type)
            {
                case 1:
                    featureValue.setTypeface(iconTypeface);
                    featureValue.setText("\uE804");
                    featureValue.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_yes_fg));
                    featureValue.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_yes_bg));
                    if(G.getLocalization().is_rtl == 1)
                        featureValue.setTextDirection(View.TEXT_DIRECTION_RTL);
                    else
                        featureValue.setTextDirection(View.TEXT_DIRECTION_LTR);
                    break;
                case -1:
                    featureValue.setTypeface(iconTypeface);
                    featureValue.setText("\uE80D");
                    featureValue.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_no_fg));
                    featureValue.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_no_bg));
                    if(G.getLocalization().is_rtl == 1)
                        featureValue.setTextDirection(View.TEXT_DIRECTION_RTL);
                    else
                        featureValue.setTextDirection(View.TEXT_DIRECTION_LTR);
                    break;
                case 0:
                default:
                    featureValue.setTypeface(valueTypeface);
                    featureValue.setText(value.value);
                    featureValue.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_normal_fg));
                    featureValue.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_value_normal_bg));
            }
            featureValuesContainer.addView(featureValue);
        }
        ImageView separator = featureRow.findViewById(R.id.feature_separator);
        separator.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_separator));
        featuresContainer.addView(featureRow);
    }

    private void addGroup(FeatureCore.FeatureGroup group)
    {
        TextView groupLabel = createGroupView(group);
        featuresContainer.addView(groupLabel);
        ImageView horizontalSeparator = (ImageView) getLayoutInflater().inflate(
                R.layout.separator_h, featuresContainer, false
        );
        horizontalSeparator.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.feature_separator));
        featuresContainer.addView(horizontalSeparator);
        // The configured width is used only inside 1..99; values such as 0 or 100 fall back to 35,
        // so neither column can be given the whole row.
        int nameWeight = 35;
        if(G.getConfiguration().feature_name_width >= 1 && G.getConfiguration().feature_name_width <= 99)
            nameWeight = G.getConfiguration().feature_name_width;
        for(FeatureCore.Feature feature : group.features)
            addFeatureRow(feature, nameWeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        readTitle();
        // Checked before any layout is set, so a missing list closes the screen without building
        // anything.
        if(featureGroups == null)
        {
            finish();
            return;
        }
        if(G.isCustomApp())
        {
            setContentView(R.layout.activity_features_custom);
            applyPageType(BaseHeaderActivity.PageType.Other);
        }
        else
        {
            setContentView(R.layout.activity_features);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        // Both fonts must be loaded before setupFeatures, because the queued row building reads
        // them.
        iconTypeface = ResourcesCompat.getFont(this, R.font.appsys3_fontello);
        valueTypeface = HomeLayoutBuilder.getAppFont(this);
        setupFeatures();
    }

    /**
     * Overridden so the base header always gets the title read from the intent instead of none.
     */
    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType)
    {
        super.applyPageTypeWithTitle(pageType, title);
    }
}
