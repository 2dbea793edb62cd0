/*
 * Binds Instagram-style posts to fixed-width cards that show the post image, like and comment
 * counts, and a coloured bottom bar. Colours, icons and the bar background come from one shared
 * Settings object, while counts, image and link come from each Post. Tapping a card opens the
 * post's link through ToolsCore.openLink with the post's target and name.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.YbcInstagramCore.Post;
import ir.torravel.prestashop.Modules.YbcInstagramCore.Settings;

import java.util.ArrayList;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.InstagramViewHolder> {
    private ArrayList<Post> posts;
    private Settings settings;
    private Activity activity;
    /**
     * Set as each inflated item's width in pixels, replacing the layout's own width.
     */
    private int itemWidth;

    public InstagramAdapter(Activity activity, ArrayList<Post> posts, Settings settings, int itemWidth) {
        this.activity = activity;
        this.posts = posts;
        this.settings = settings;
        this.itemWidth = itemWidth;
        HomeLayoutBuilder.getAppFont(activity);
    }

    @Override
    public InstagramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                       .inflate(R.layout.ybc_instagram_item, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new InstagramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InstagramViewHolder holder, int position) {
        final Post post = posts.get(position);
        // A count of 0 hides both icon and label; any other count shows them. Both branches set
        // visibility, so a recycled holder never keeps the last post's state. The numeric count
        // decides visibility, but the label shows the preformatted likes_display text.
        if (post.likes == 0) {
            holder.likesIcon.setVisibility(View.GONE);
            holder.likesLabel.setVisibility(View.GONE);
        }
        else {
            holder.likesIcon.setTextColor(ToolsCore.fromHtml(settings.likes_fg));
            // The icon is a text glyph from settings, in the same likes_fg colour as its label.
            holder.likesIcon.setText(settings.likes_icon);
            holder.likesIcon.setVisibility(View.VISIBLE);
            holder.likesLabel.setTextColor(ToolsCore.fromHtml(settings.likes_fg));
            holder.likesLabel.setText(post.likes_display);
            holder.likesLabel.setVisibility(View.VISIBLE);
        }
        // Comments follow the same rule as likes, with the comment colour, icon and display text.
        if (post.comments == 0) {
            holder.commentsIcon.setVisibility(View.GONE);
            holder.commentsLabel.setVisibility(View.GONE);
        }
        else {
            holder.commentsIcon.setTextColor(ToolsCore.fromHtml(settings.comments_fg));
            holder.commentsIcon.setText(settings.comments_icon);
            holder.commentsIcon.setVisibility(View.VISIBLE);
            holder.commentsLabel.setTextColor(ToolsCore.fromHtml(settings.comments_fg));
            holder.commentsLabel.setText(post.comments_display);
            holder.commentsLabel.setVisibility(View.VISIBLE);
        }
        // bg and bg_opacity are passed together to fromAHtml to build the bar colour, set again on
        // every bind.
        holder.bottomContainer.setBackgroundColor(ToolsCore.fromAHtml(settings.bg, settings.bg_opacity));
        ImageLoader.loadImageWithPlaceholder(activity, post.image, holder.image, R.drawable.placeholder);
        // The lambda captures this bind's post, so a recycled card opens the link of the post it
        // now shows.
        holder.card.setOnClickListener(view -> {
            ToolsCore.openLink(activity, post.url, post.target, post.name);
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Holds the like and comment icon and label views, the bottom bar, the image and the clickable
     * card.
     */
    static class InstagramViewHolder extends RecyclerView.ViewHolder {
        TextView commentsIcon;
        TextView commentsLabel;
        TextView likesIcon;
        TextView likesLabel;
        ViewGroup bottomContainer;
        ImageView image;
        CardView card;

        InstagramViewHolder(View itemView) {
            super(itemView);
            this.commentsIcon = itemView.findViewById(R.id.ybcInstagramItemCommentsIcon);
            this.commentsLabel= itemView.findViewById(R.id.ybcInstagramItemCommentsLabel);
            this.likesIcon = itemView.findViewById(R.id.ybcInstagramItemLikesIcon);
            this.likesLabel = itemView.findViewById(R.id.ybcInstagramItemLikesLabel);
            this.bottomContainer = itemView.findViewById(R.id.ybcInstagramItemBottomContainer);
            this.image = itemView.findViewById(R.id.ybcInstagramItemImageView);
            this.card = itemView.findViewById(R.id.ybcInstagramItemCardView);
        }
    }
}
