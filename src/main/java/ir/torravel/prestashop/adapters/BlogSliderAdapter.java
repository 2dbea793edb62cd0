/*
 * Renders the blog posts held in a LayoutCore.Layout as cards of a width fixed at construction.
 * onCreateViewHolder applies the per-layout styling, the title line count and text color, once per
 * holder. onBindViewHolder sets each post's title and image and chooses what a tap does from
 * layout.click_action. The post list is read from layout on each call, so the count and the bound
 * data reflect whatever that list holds at the time.
 */
package ir.torravel.prestashop.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.PrestaShopClasses.BlogPostCore;

public class BlogSliderAdapter extends RecyclerView.Adapter<BlogSliderAdapter.BlogPostViewHolder> {

    private ApiBaseActivity context;
    private int itemWidth;
    private LayoutCore.Layout layout;

    public BlogSliderAdapter(ApiBaseActivity context, LayoutCore.Layout layout, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.layout = layout;
    }

    @Override
    public int getItemCount() {
        return layout.posts.size();
    }

    @Override
    public void onBindViewHolder(BlogPostViewHolder viewHolder, int position) {
        // The post is final so the click lambdas keep this row's post.
        final BlogPostCore.BlogPost post = layout.posts.get(position);
        viewHolder.labelView.setText(post.name);
        ImageLoader.loadImageWithPlaceholder(context, post.image,
            viewHolder.imageView, R.drawable.placeholder);
        // click_action chooses the tap behavior. 0 opens WebViewActivity with the post's HTML
        // content, 1 opens it on the post URL, and 2 passes the URL to ToolsCore.openLink. Any
        // other value sets no listener here, leaving the card's existing listener as it was.
        switch (layout.click_action) {
            case 0:
                viewHolder.cardView.setOnClickListener(v -> {
                    // The extras are the title plus either "html" or "url", and their keys have to
                    // match those the receiving activity reads.
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", post.name);
                    intent.putExtra("html", post.content);
                    context.startActivity(intent);
                });
                break;
            case 1:
                viewHolder.cardView.setOnClickListener(v -> {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", post.name);
                    intent.putExtra("url", post.url);
                    context.startActivity(intent);
                });
                break;
            case 2:
                viewHolder.cardView.setOnClickListener(
                    v -> ToolsCore.openLink(context, post.url, 0, post.name));
                break;
        }
    }

    @Override
    public BlogPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blog_slider_item, parent, false);
        // The width is forced to itemWidth pixels after inflation, overriding the width set in the
        // layout file.
        view.getLayoutParams().width = itemWidth;
        BlogPostViewHolder viewHolder = new BlogPostViewHolder(view);
        ButtonStyler.styleCard(viewHolder.cardView);
        // A name_lines value of 0 or less keeps the layout file's line setting. A positive value
        // fixes the title's height, so with 2 every card's title takes exactly two lines.
        if (layout.name_lines > 0) {
            viewHolder.labelView.setLines(layout.name_lines);
        }
        // The foreground color is the same for every post in the layout, so it is parsed and
        // applied once per holder.
        viewHolder.labelView.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        return viewHolder;
    }

    class BlogPostViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView imageView;
        CardView cardView;

        BlogPostViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.blogSliderItemLabel);
            imageView = view.findViewById(R.id.blogSliderItemImageView);
            cardView = view.findViewById(R.id.blogSliderItemCardView);
        }
    }
}
