/*
 * Shows a list of tag strings, and tapping a row opens that tag's page through gotoTagPage. The
 * colours and the optional arrow are applied once per holder in onCreateViewHolder, since they are
 * the same for every row. onBindViewHolder only sets the text and the click target.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import java.util.ArrayList;

import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.gotoTagPage;
import static ir.torravel.prestashop.G.getConfiguration;

public class TagAdapter3 extends RecyclerView.Adapter<TagAdapter3.TagViewHolder> {
    private Activity activity;
    private ArrayList<String> tags;
    /**
     * Fixed for the adapter's lifetime; at holder creation it decides whether the arrow shows its
     * icon or is hidden.
     */
    private boolean showArrow;

    public TagAdapter3(Activity _activity, ArrayList<String> _tags, boolean _showArrow) {
        activity = _activity;
        tags = _tags;
        showArrow = _showArrow;
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView contentView, arrowView;
        LinearLayout backgroundLayout;

        TagViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            contentView = itemView.findViewById(R.id.tagItemContent);
            arrowView = itemView.findViewById(R.id.tagItemArrow);
            backgroundLayout = itemView.findViewById(R.id.tagItemBackground);
        }
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        final String tag = tags.get(position);
        holder.contentView.setText(tag);
        // The click handler captures this tag string, so a recycled row gets a new handler for its
        // new tag when it is rebound.
        holder.rootView.setOnClickListener(v -> gotoTagPage(activity, tag));
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item, parent, false);
        TagViewHolder holder = new TagViewHolder(itemView);
        holder.contentView.setTextColor(fromHtml(getConfiguration().colors.tag_fg));
        if (showArrow) {
            holder.arrowView.setText("\uE814");
            holder.arrowView.setTextColor(fromHtml(getConfiguration().colors.tag_fg));
        } else
            holder.arrowView.setVisibility(View.GONE);
        // The tag background colour goes on the inner background layout, not on the row's root
        // view.
        holder.backgroundLayout.setBackgroundColor(fromHtml(getConfiguration().colors.tag_bg));
        return holder;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
