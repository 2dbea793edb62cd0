/*
 * Shows account options as styled cards with a tinted icon and a title, and each card opens its
 * option through AccountOptionCore.gotoOption. The constructor prefetches the option images.
 * onCreateViewHolder paints each new card from the colors in G.getConfiguration().custom_colors.
 * onBindViewHolder fills in the title, image and click action for each row.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class CustomAccountOptionAdapter extends RecyclerView.Adapter<CustomAccountOptionAdapter.CustomAccountOptionViewHolder> {

    private final ApiBaseActivity host;
    private final ArrayList<AccountOptionCore.AccountOption> options;

    public CustomAccountOptionAdapter(ApiBaseActivity host, ArrayList<AccountOptionCore.AccountOption> options) {
        this.host = host;
        this.options = options;
        // Prefetching runs once, when the adapter is built, so image loading starts before any row
        // is bound.
        prefetchImages();
    }

    private void prefetchImages() {
        for (AccountOptionCore.AccountOption accountOption : options) {
            // Options with no image object are skipped.
            if (accountOption.image == null) {
                continue;
            }
            ImageLoader.prefetchImage(accountOption.image.url);
        }
    }

    @Override
    public void onBindViewHolder(CustomAccountOptionViewHolder holder, int position) {
        final AccountOptionCore.AccountOption accountOption = options.get(position);
        holder.container.setOnClickListener(v -> AccountOptionCore.gotoOption(host, accountOption.action, accountOption.title));
        holder.title.setText(accountOption.title);
        // With no image or a blank url, the view is cleared with resource 0, so a recycled card
        // does not keep the previous option's icon.
        if (accountOption.image == null || ToolsCore.isNullOrWhiteSpace(accountOption.image.url)) {
            holder.image.setImageResource(0);
        } else {
            // The icon is tinted with the configured account_cf color, the same for every row.
            ImageLoader.loadTintedImage(
                    host,
                    accountOption.image.url,
                    holder.image,
                    G.getConfiguration().custom_colors.account_cf);
        }
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CustomAccountOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_option_item_custom, parent, false);
        CustomAccountOptionViewHolder holder = new CustomAccountOptionViewHolder(v);

        // Colors are read from the configuration each time a holder is created, so every new card
        // uses the values current at that moment.
        int backgroundColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_bg);
        int contentColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_fg);
        int shadowColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_sh);
        // The list item height serves as the corner radius for both the card background and the
        // icon background.
        int cornerRadius = ToolsCore.getListItemHeight(host);
        GradientDrawable mainDrawable = DrawableFactory.createRoundedDrawable(backgroundColor, cornerRadius);
        // The card background layers the rounded main drawable over a shadow in the configured
        // shadow color, with the same corner radius.
        holder.container.setBackground(
                DrawableFactory.createLayeredDrawable(mainDrawable, shadowColor, 8, cornerRadius, 1, 2));
        // The icon gets its own rounded background with an offset shadow only when account_icon_bg
        // is set and not blank. Otherwise the image keeps whatever background the layout gives it.
        if (!ToolsCore.isNullOrWhiteSpace(G.getConfiguration().custom_colors.account_icon_bg)) {
            GradientDrawable iconDrawable = DrawableFactory.createRoundedDrawable(
                    ToolsCore.fromHtml(G.getConfiguration().custom_colors.account_icon_bg),
                    cornerRadius);

            holder.image.setBackground(DrawableFactory.createOffsetLayeredDrawable(iconDrawable,
                    shadowColor, 8, cornerRadius, 1, 2, 2, 3));
        }

        holder.title.setTextColor(contentColor);

        return holder;
    }

    static class CustomAccountOptionViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView title;
        final View container;

        CustomAccountOptionViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.accountOptionItemCustomImageView);
            title = v.findViewById(R.id.accountOptionItemCustomTextView);
            container = v.findViewById(R.id.accountOptionItemCustomBackgroundView);
        }
    }
}
