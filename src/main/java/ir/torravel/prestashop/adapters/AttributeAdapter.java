/*
 * Shows the values of one product attribute as selectable chips, either as color swatches or as
 * radio-style labels. The colorMode flag chooses between them and also picks the layout. Selection
 * lives in the selected flag of the MenuItem objects themselves. selectItem leaves exactly the
 * tapped item selected, refreshes only the rows whose flag flipped, scrolls to that item and asks
 * ProductPageActivity to find the matching combination; getSelectedItem reads the flag back. The
 * RecyclerView used for scrolling is captured in onAttachedToRecyclerView, so selectItem expects
 * the adapter to be attached already.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.cpersia.R;
import com.squareup.picasso.Transformation;

import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.MenuItem;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class AttributeAdapter extends RecyclerView.Adapter<AttributeAdapter.AttributeViewHolder> {

    private ProductPageActivity activity;
    private ArrayList<MenuItem> attributes;
    private boolean colorMode;
    private RecyclerView recyclerView;

    // colors
    private int selectedColor = ToolsCore.fromHtml("#2f9cf4");
    /**
     * Both border colors are parsed once per adapter: selectedColor outlines the chosen chip, and
     * unselectedColor outlines the other chips and the swatches.
     */
    private int unselectedColor = ToolsCore.fromHtml("#cdcdcd");

    /**
     * Sizes are converted from dp to pixels when the adapter is built: a 1dp normal stroke, a 2dp
     * selected stroke and an 8dp swatch corner radius.
     */
    private int strokeWidth = ToolsCore.dpToPx(1);
    private int selectedStrokeWidth = ToolsCore.dpToPx(2);
    private int cornerRadius = ToolsCore.dpToPx(8);

    public AttributeAdapter(ProductPageActivity activity, ArrayList<MenuItem> attributes, boolean colorMode) {
        this.activity = activity;
        this.attributes = attributes;
        this.colorMode = colorMode;
    }

    /**
     * Scans in order and returns the first item whose flag is set, or null when no item is
     * selected.
     */
    public MenuItem getSelectedItem() {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).selected) {
                return attributes.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(AttributeViewHolder viewHolder, final int position) {
        final MenuItem menuItem = attributes.get(position);
        viewHolder.labelView.setText(menuItem.title);
        // icon
        if (colorMode) {
            // In color mode a new swatch drawable is built on each bind, filled with the item's
            // value parsed as an HTML-style color and outlined with the thin unselected border.
            GradientDrawable swatch = new GradientDrawable();
            // Drawn as a rounded rectangle so it matches the corner radius used for image swatches.
            swatch.setShape(GradientDrawable.RECTANGLE);
            swatch.setCornerRadius(cornerRadius);
            swatch.setColor(ToolsCore.fromHtml(menuItem.value));
            swatch.setStroke(strokeWidth, unselectedColor);
            viewHolder.imageView.setBackground(swatch);
            // A non-empty subtitle is loaded as an image URL over the swatch. Otherwise
            // setImageResource(0) clears any image left by a recycled holder, so only the color
            // shows.
            if (ToolsCore.isNullOrEmpty(menuItem.subtitle)) {
                viewHolder.imageView.setImageResource(0);
            } else {
                RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
                builder.borderColor(unselectedColor);
                builder.borderWidth(strokeWidth);
                builder.cornerRadius(cornerRadius);
                // The image transformation uses the same border color, border width and corner
                // radius as the swatch, with oval turned on.
                builder.oval(true);
                Transformation transformation = builder.build();
                ImageLoader.loadTransformedImage(activity, menuItem.subtitle,
                    viewHolder.imageView, transformation);
            }
        }
        // container
        GradientDrawable background = new GradientDrawable();
        // The container border marks the selection: the selected item gets the 2dp stroke in
        // selectedColor, the others the 1dp stroke in unselectedColor. A new drawable on each bind
        // keeps holders from sharing one background.
        background.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes the radius in pixels, so this 3 is raw pixels, unlike the
        // dp-converted cornerRadius field.
        background.setCornerRadius(3);
        background.setStroke(menuItem.selected ? selectedStrokeWidth : strokeWidth,
            menuItem.selected ? selectedColor : unselectedColor);
        viewHolder.container.setBackground(background);
        // The listener is set again on each bind with the position passed to this bind.
        viewHolder.container.setOnClickListener(v -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public AttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // colorMode is fixed when the adapter is built, so every holder from one adapter uses the
        // same layout and viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(colorMode ? R.layout.attribute_color : R.layout.attribute_radio, parent, false);
        if (colorMode) {
            ViewGroup container = view.findViewById(R.id.attributeColorContainer);
            // The container width is the configured product_color_width in dp, but at least 56. A
            // setting of 40 gives 56dp and 80 gives 80dp.
            container.getLayoutParams().width = ToolsCore
                .dpToPx(Math.max(G.getConfiguration().product_color_width, 56));
        }
        return new AttributeViewHolder(view);
    }

    public void selectItem(int position) {
        // Only the item at position ends up selected, and only rows whose flag changes are
        // notified. Moving the selection from item 1 to item 3 in a five-item list notifies rows 1
        // and 3 and no others.
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).selected != (i == position)) {
                attributes.get(i).selected = (i == position);
                notifyItemChanged(i);
            }
        }
        recyclerView.scrollToPosition(position);

        // Runs after all flags are updated, so the activity sees the new selection when it looks
        // for a combination.
        activity.findSelectedCombination(false, true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This reference is kept for selectItem's scrollToPosition call.
        this.recyclerView = recyclerView;
    }

    class AttributeViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;
        ImageView imageView;
        ConstraintLayout container;

        AttributeViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.attributeTextView);
            imageView = view.findViewById(R.id.attributeImageView);
            container = (ConstraintLayout) view;
        }
    }
}
