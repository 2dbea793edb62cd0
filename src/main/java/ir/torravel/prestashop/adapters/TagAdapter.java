/*
 * Shows tag strings as rounded chips, each with an optional icon and an optional shadow, and opens
 * the tag's page when tapped. Text colour and icon come from the app configuration's tag colours
 * and the constructor's icon name, and are set once per holder at creation. The background shape
 * and click action are set on every bind.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    private Activity activity;
    private ArrayList<String> tags;
    private String iconName;
    private String shadowColor;

    public TagAdapter(Activity activity, ArrayList<String> tags, String iconName, String shadowColor) {
        this.activity = activity;
        this.tags = tags;
        this.iconName = iconName;
        this.shadowColor = shadowColor;
    }

    @Override
    public TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag_item_custom, viewGroup, false);
        TagViewHolder tagViewHolder = new TagViewHolder(view);
        // Label colour and icon depend only on the configuration and constructor values, not on
        // the tag, so they are applied once here rather than on each bind.
        tagViewHolder.label.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_fg));
        // An empty or null icon name hides the icon entirely instead of leaving a blank gap.
        if (ToolsCore.isNullOrEmpty(iconName))
            tagViewHolder.icon.setVisibility(View.GONE);
        else
            ImageLoader.loadCustomIcon(iconName, tagViewHolder.icon, G.getConfiguration().colors.tag_fg);
        return tagViewHolder;
    }

    @Override
    public void onBindViewHolder(TagViewHolder viewHolder, int position) {
        final String tag = tags.get(position);
        viewHolder.label.setText(tag);
        // A new shape is built on each bind, filled with the configured tag background colour.
        // setCornerRadius takes pixels, so the 64 is not scaled by screen density.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.tag_bg));
        shape.setCornerRadius(64);
        // Without a shadow colour the plain shape becomes the background of the container, which
        // is the item's root view.
        if (ToolsCore.isNullOrEmpty(shadowColor))
            viewHolder.container.setBackground(shape);
        else {
            // The shadow colour is drawn around the rounded shape.
            viewHolder.container.setBackground(DrawableFactory.createShadowDrawable(shape, ToolsCore.fromHtml(shadowColor), 5, 64, 2, 2, 0, 0, true));
        }
        // The lambda captures this bind's tag text, which is what gotoTagPage receives.
        viewHolder.container.setOnClickListener(view -> {
            ToolsCore.gotoTagPage(activity, tag);
        });
    }

    /**
     * container is the inflated root, used for the background and for clicks.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView label;
        ImageView icon;
        TagViewHolder(View view) {
            super(view);
            this.container = view;
            this.label = view.findViewById(R.id.tagItemCustomTextView);
            this.icon = view.findViewById(R.id.tagItemCustomImageView);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
