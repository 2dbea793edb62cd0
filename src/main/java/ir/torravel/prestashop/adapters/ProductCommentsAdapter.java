/*
 * Builds a product's comment thread. Each Comment becomes a card indented by its nesting level,
 * with a title-and-rating head, author, date, content, an optional reply text and up to four
 * action buttons. Two layers decide the buttons: the shared GetProductCommentsData sets whether
 * vote buttons appear and how each action button looks, while each comment's can_vote, can_report
 * and can_reply flags decide whether its buttons are enabled or shown. Taps go to
 * ProductCommentsActivity with the comment id. Each bind sets every optional view to VISIBLE or
 * GONE, because holders are recycled.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.ProductCommentsActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.ArrayList;

public class ProductCommentsAdapter extends RecyclerView.Adapter<ProductCommentsAdapter.CommentViewHolder> {

    private ProductCommentsActivity activity;
    private final ArrayList<Productcomments.Comment> comments;
    /**
     * This shared data supplies the labels, colors and display flags used by every row.
     */
    private Productcomments.GetProductCommentsData data;
    /**
     * 8dp in pixels, used as inner padding on all four action buttons.
     */
    private final int padding = ToolsCore.dpToPx(8);

    public ProductCommentsAdapter(ProductCommentsActivity activity, Productcomments.GetProductCommentsData data,
                                  ArrayList<Productcomments.Comment> comments) {
        this.activity = activity;
        this.data = data;
        this.comments = comments;
    }

    @Override public int getItemCount() {
        return comments.size();
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public void onBindViewHolder(CommentViewHolder viewHolder, final int position) {
        final Productcomments.Comment comment = comments.get(position);

        // Indent replies by their nesting level
        int startMargin = ToolsCore.dpToPx(8);
        // The start margin is 8dp plus 16dp per level, so level 0 gives 8dp and level 2 gives 8 +
        // 32 = 40dp. It is written into the holder's existing RecyclerView.LayoutParams on each
        // bind.
        if (comment.level > 0) {
            startMargin += ToolsCore.dpToPx(16 * comment.level);
        }

        ((RecyclerView.LayoutParams) viewHolder.rootView.getLayoutParams())
            .setMarginStart(startMargin);

        // The head is hidden only when the title is empty and the grade is 0, so a graded comment
        // with no title still shows its rating bar.
        if (ToolsCore.isNullOrEmpty(comment.title) && comment.grade == 0) {
            viewHolder.headView.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setHeadingText(viewHolder.titleLabel, comment.title);
            // The title's direction follows the localization's is_rtl flag, where 1 means
            // right-to-left and any other value left-to-right.
            viewHolder.titleLabel.setTextDirection(G.getLocalization().is_rtl == 1 ?
                View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            // The rating bar's styling comes from the shared data, and the comment's grade sets
            // its value.
            ButtonStyler.styleRatingBar(viewHolder.ratingBar, data, comment.grade);
            viewHolder.headView.setVisibility(View.VISIBLE);
        }

        HomeLayoutBuilder.setTextStyled(viewHolder.nameLabel, comment.name);
        HomeLayoutBuilder.setTextStyled(viewHolder.dateLabel, comment.date_add_display);
        HomeLayoutBuilder.setTextStyled(viewHolder.contentLabel, comment.content);

        // The check is for whitespace, so a reply made only of spaces is hidden. The title check
        // above uses isNullOrEmpty instead.
        if (ToolsCore.isNullOrWhiteSpace(comment.reply)) {
            viewHolder.replyLabel.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(viewHolder.replyLabel, comment.reply);
            viewHolder.replyLabel.setVisibility(View.VISIBLE);
        }

        viewHolder.nameLabel.setTextDirection(G.getLocalization().is_rtl == 1 ?
            View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

        // The vote-up button exists only when the shared flag is 1. Inside that, can_vote decides
        // whether it is enabled and gets a click listener.
        if (data.can_display_vote_up == 1) {
            if (comment.can_vote == 1) {
                viewHolder.voteUpButton.setOnClickListener(v -> activity.voteComment(comment.id_product_comment, true));
                viewHolder.voteUpButton.setEnabled(true);
            } else {
                viewHolder.voteUpButton.setEnabled(false);
            }
            // The button shows this comment's vote-up display text beside an icon character, with
            // padding, background and text color set from the shared data on each bind.
            viewHolder.voteUpButton.setTexts(comment.vote_up_display, "\ue81d");
            viewHolder.voteUpButton.setPadding(padding, padding, padding, padding);
            viewHolder.voteUpButton.setBackground(HomeLayoutBuilder.createGradientBackground(data.vote_up_bg));
            viewHolder.voteUpButton.setTextColor(ToolsCore.fromHtml(data.vote_up_fg));
            viewHolder.voteUpButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.voteUpButton.setVisibility(View.GONE);
        }

        // Same scheme as vote up, using the vote_down settings and passing false to voteComment.
        if (data.can_display_vote_down == 1) {
            if (comment.can_vote == 1) {
                viewHolder.voteDownButton.setOnClickListener(v -> activity.voteComment(comment.id_product_comment, false));
                viewHolder.voteDownButton.setEnabled(true);
            } else {
                viewHolder.voteDownButton.setEnabled(false);
            }
            // Shows the vote-down display text with its own icon character.
            viewHolder.voteDownButton.setTexts(comment.vote_down_display, "\ue81e");
            viewHolder.voteDownButton.setPadding(padding, padding, padding, padding);
            viewHolder.voteDownButton.setBackground(HomeLayoutBuilder.createGradientBackground(data.vote_down_bg));
            viewHolder.voteDownButton.setTextColor(ToolsCore.fromHtml(data.vote_down_fg));
            viewHolder.voteDownButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.voteDownButton.setVisibility(View.GONE);
        }

        // The report button depends only on the comment's can_report flag. Its text and colors
        // come from the shared data, and a tap asks the activity to confirm the report.
        if (comment.can_report == 1) {
            viewHolder.reportButton.setTexts(data.report_text, "\ue81f");
            viewHolder.reportButton.setPadding(padding, padding, padding, padding);
            viewHolder.reportButton.setBackground(HomeLayoutBuilder.createGradientBackground(data.report_bg));
            viewHolder.reportButton.setTextColor(ToolsCore.fromHtml(data.report_fg));
            viewHolder.reportButton.setOnClickListener(
                v -> activity.confirmReport(comment.id_product_comment));
            viewHolder.reportButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.reportButton.setVisibility(View.GONE);
        }

        // The reply button also depends only on its per-comment flag. It passes the comment's
        // author name along with its id, so the activity can show whom the reply addresses.
        if (comment.can_reply == 1) {
            viewHolder.replyButton.setTexts(data.reply_text, "\uf112");
            viewHolder.replyButton.setPadding(padding, padding, padding, padding);
            viewHolder.replyButton.setBackground(HomeLayoutBuilder.createGradientBackground(data.reply_bg));
            viewHolder.replyButton.setTextColor(ToolsCore.fromHtml(data.reply_fg));
            viewHolder.replyButton.setOnClickListener(
                v -> activity.openReply(comment.id_product_comment, comment.name));
            viewHolder.replyButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.replyButton.setVisibility(View.GONE);
        }
    }

    @Override public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.product_comment_item, parent, false);
        ButtonStyler.styleCard(view);
        CommentViewHolder viewHolder = new CommentViewHolder(view);
        // Both vote buttons get a 50dp minimum width once per holder, which keeps them at least
        // that wide whatever count they show.
        viewHolder.voteUpButton.setMinimumWidth(ToolsCore.dpToPx(50));
        viewHolder.voteDownButton.setMinimumWidth(ToolsCore.dpToPx(50));
        // The card and divider styles do not depend on the comment, so they are applied only when
        // a holder is created.
        ButtonStyler.styleDivider(viewHolder.separatorView);
        return viewHolder;
    }

    /**
     * Caches every view that binding touches; rootView is the card itself, whose layout params
     * carry the indent.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View headView;
        TextView titleLabel;
        TextView nameLabel;
        TextView dateLabel;
        TextView contentLabel;
        TextView replyLabel;
        CustomButton voteDownButton;
        CustomButton voteUpButton;
        CustomButton replyButton;
        CustomButton reportButton;
        SimpleRatingBar ratingBar;
        View separatorView;

        CommentViewHolder(View view) {
            super(view);
            rootView = view;
            headView = view.findViewById(R.id.productCommentItemHead);
            separatorView = view.findViewById(R.id.productCommentItemSeparator);
            titleLabel = view.findViewById(R.id.productCommentItemLabelTitle);
            nameLabel = view.findViewById(R.id.productCommentItemLabelName);
            dateLabel = view.findViewById(R.id.productCommentItemLabelDateAdd);
            contentLabel = view.findViewById(R.id.productCommentItemLabelContent);
            replyLabel = view.findViewById(R.id.productCommentItemLabelReply);
            voteDownButton = view.findViewById(R.id.productCommentItemButtonVoteDown);
            voteUpButton = view.findViewById(R.id.productCommentItemButtonVoteUp);
            replyButton = view.findViewById(R.id.productCommentItemButtonReply);
            reportButton = view.findViewById(R.id.productCommentItemButtonReport);
            ratingBar = view.findViewById(R.id.productCommentItemRatingBar);
        }
    }
}
