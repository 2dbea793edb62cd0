/*
 * Shows a product's reviews and handles voting on, reporting, adding and replying to them.
 * onCreate reads the product id and title from the intent, picks a layout, binds views and sends
 * get_product_comments. handleResponse routes each decoded reply: a successful load goes to
 * bindData, which wires the add buttons, builds the list adapter and shows either the empty state
 * or the rating summary. The response field is the shared model: vote, report and add results are
 * written back into its comment list in place, and then the adapter is notified. Adding and
 * replying run in separate activities that receive response.data through static fields and return
 * the new comment as JSON, which onActivityResult inserts according to the server's sort order.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;
import ir.torravel.prestashop.adapters.ProductCommentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ProductCommentsActivity extends ApiBaseActivity {

    /**
     * Holds the last successful get_product_comments result. It is null until then and is replaced
     * only by handleGetCommentsResponse; methods that read response.data rely on that load having
     * happened.
     */
    private Productcomments.GetProductCommentsResponse response;
    private ProductCommentsAdapter adapter;
    private String title;
    /**
     * Product whose comments are requested; it is 0 when the intent lacks the extra.
     */
    private int id_product;

    private CardView infoContainer;
    private SimpleRatingBar ratingAverage;
    private TextView infoLabel;
    private RecyclerView list;
    private ViewGroup container;

    /**
     * Floating add button. It stays null unless button_add_style is 1 or 2 and the layout contains
     * the view, so every use checks for null.
     */
    private Button add;

    /**
     * A missing intent leaves title null and id_product at 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent)
            return;
        title = intent.getStringExtra("title");
        id_product = intent.getIntExtra("id_product", 0);
    }

    /**
     * Linear search by comment id over the loaded list. It returns the position of the first
     * match, or -1 when no comment has that id.
     */
    private int findCommentIndex(final int id_product_comment) {
        for (int i = 0; i < response.data.comments.size(); i++) {
            if (response.data.comments.get(i).id_product_comment == id_product_comment)
                return i;
        }
        return -1;
    }

    /**
     * Sets can_report to 0 on the reported comment and redraws only that row; an id that is no
     * longer in the list is ignored.
     */
    private void markCommentReported(final int id_product_comment) {
        final int index = findCommentIndex(id_product_comment);
        if (index > -1) {
            response.data.comments.get(index).can_report = 0;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Copies only the vote-related fields from the vote reply onto the matching comment and
     * redraws that row; the comment's other fields are left as they were.
     */
    private void updateVotedComment(final Productcomments.VoteProductCommentsData comment) {
        final int index = findCommentIndex(comment.id_product_comment);
        if (index > -1) {
            response.data.comments.get(index).can_vote = comment.can_vote;
            response.data.comments.get(index).vote_down_display = comment.vote_down_display;
            response.data.comments.get(index).vote_up_display = comment.vote_up_display;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * The summary card shows when either the info text is non-empty or the average is nonzero. For
     * example, empty info with averageTotal 4.5 still shows the card, with an empty label and 4.5
     * stars.
     */
    private void updateInfo() {
        if (!ToolsCore.isNullOrEmpty(response.data.info) || response.data.averageTotal != 0) {
            infoLabel.setText(response.data.info);
            ratingAverage.setRating(response.data.averageTotal);
            infoContainer.setVisibility(View.VISIBLE);
        } else {
            infoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null comment list is replaced by an empty one before the adapter is built, so the size
     * check in bindData and the inserts in onActivityResult never meet null.
     */
    private void setupAdapter() {

        if (null == response.data.comments)
            response.data.comments = new ArrayList<>();

        adapter = new ProductCommentsAdapter(this, response.data, response.data.comments);
        list.setAdapter(adapter);

        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void bindData() {

        // button_add_style chooses where the add action appears: 0 puts it in the toolbar, 1 uses
        // the floating button, and 2 uses both.
        if (response.data.button_add_style == 0 || response.data.button_add_style == 2) {
            final CustomButton button = findViewById(R.id.toolbarButton1);
            // A text label is passed only in the custom app; otherwise null goes in its place and
            // only the second argument is applied.
            button.setTexts(G.isCustomApp() ? response.data.translate("Write a review") : null, "\ue800");
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
            button.setOnClickListener(v -> openAddComment());
            button.setVisibility(View.VISIBLE);
        }

        ButtonStyler.styleRatingBar(ratingAverage, response.data, -1.0F);

        if (response.data.button_add_style == 1 || response.data.button_add_style == 2) {
            add = findViewById(R.id.productCommentsButtonAdd);
            // The layout may not contain this button, in which case add stays null and the
            // floating-button branch is skipped.
            if (null != add) {
                // Builds an oval background filled with the configured default button background,
                // with the matching foreground colour for the text.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                final int color = ToolsCore.fromHtml(G.getConfiguration().colors.default_button_bg);
                drawable.setColor(color);
                add.setBackground(drawable);
                add.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
                add.setOnClickListener(v -> openAddComment());
                add.setVisibility(View.VISIBLE);
            }
        }

        setupAdapter();

        // An empty list shows the server's empty message and action instead of the summary card.
        if (response.data.comments.size() == 0)
            showEmptyState(response.data.empty_message, response.data.empty_action, "\ue800");
        else
            updateInfo();
        // The progress bar is hidden and the content revealed in both branches.
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * The base class checks the reply first. When it rejects the reply, only a failed initial load
     * switches the screen to the error state; a failed vote or report leaves the screen as it was.
     * Unrecognised actions are ignored but still return true.
     */
    @Override
    public boolean handleResponse(final boolean success, String requestId, final String action, final String response) {

        if (!super.handleResponse(success, requestId, action, response)) {
            if (action.equals("get_product_comments"))
                showErrorState(Tr.trans("Operation failed."));
            return false;
        }

        switch (action) {
            case "get_product_comments":
                handleGetCommentsResponse(response);
                break;
            case "vote_product_comments":
                handleVoteResponse(response);
                break;
            case "report_product_comments":
                handleReportResponse(response);
                break;
        }

        return true;
    }

    /**
     * Errors are checked at two levels, the top-level hasError and then data.hasError; either one
     * shows the messages and the error state. Only a clean reply replaces the response field,
     * which the local of the same name shadows here. A failed decode or missing data falls through
     * to the generic failure.
     */
    private void handleGetCommentsResponse(final String jsonData) {
        final Productcomments.GetProductCommentsResponse response = ToolsCore.jsonDecode(jsonData, Productcomments.GetProductCommentsResponse.class);
        if (null != response) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                showErrorState(Tr.trans("Operation failed."));
                return;
            } else if (null != response.data) {
                if (response.data.hasError) {
                    ToolsCore.displayErrors(this, response.data.errors);
                    showErrorState(Tr.trans("Operation failed."));
                } else {
                    this.response = response;
                    bindData();
                }
                return;
            }
        }

        ToolsCore.operationFailed();
        showErrorState(Tr.trans("Operation failed."));
    }

    /**
     * Uses the same two-level error check as the load, but failures only display messages and
     * never change the screen state. On success, the comment is marked as reported and the
     * server's message is shown.
     */
    private void handleReportResponse(final String jsonData) {
        final Productcomments.ReportProductCommentsResponse response = ToolsCore.jsonDecode(jsonData, Productcomments.ReportProductCommentsResponse.class);
        if (null != response) {
            if (response.hasError)
                ToolsCore.displayErrors(this, response.errors);
            else if (null != response.data) {
                if (response.data.hasError)
                    ToolsCore.displayErrors(this, response.data.errors);
                else {
                    markCommentReported(response.data.id_product_comment);
                    ToolsCore.displayInfo(response.data.message);
                }
            } else ToolsCore.operationFailed();
        } else ToolsCore.operationFailed();
    }

    /**
     * Mirrors the report handler: on success, the returned vote state is copied onto the comment
     * and the server's message is shown.
     */
    private void handleVoteResponse(final String jsonData) {
        final Productcomments.VoteProductCommentsResponse response = ToolsCore.jsonDecode(jsonData, Productcomments.VoteProductCommentsResponse.class);
        if (null != response) {
            if (response.hasError)
                ToolsCore.displayErrors(this, response.errors);
            else if (null != response.data) {
                if (response.data.hasError)
                    ToolsCore.displayErrors(this, response.data.errors);
                else {
                    updateVotedComment(response.data);
                    ToolsCore.displayInfo(response.data.message);
                }
            } else ToolsCore.operationFailed();
        } else ToolsCore.operationFailed();
    }

    /**
     * When offline, the error state is shown and no request is sent. Otherwise the content and
     * empty view are hidden behind the progress bar, and the request is stored in pendingRequest.
     */
    private void loadComments() {

        if (ApiRequester.isOffline(this)) {
            showErrorState(Tr.trans("Please check your internet connection."));
            return;
        }

        container.setVisibility(View.GONE);
        hideEmptyView();
        showProgressBar();
        final HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(id_product));
        pendingRequest = ApiRequester.requestSilently(this, "get_product_comments", params);
    }

    /**
     * When can_add_comment is 0, the server's warning is shown instead of the form. The data is
     * handed over through a static field before launch, and request code 1 is handled in
     * onActivityResult.
     */
    private void openAddComment() {

        if (response.data.can_add_comment == 0) {
            ToolsCore.displayWarning(response.data.add_warning);
            return;
        }

        AddProductCommentActivity.productCommentData = response.data;
        startActivityForResult(new Intent(this, AddProductCommentActivity.class), 1);
    }

    /**
     * The target comment id and reply_to name are written into the shared response.data before it
     * is handed over, and they remain there afterwards. Request code 2 is handled the same way as
     * an added comment.
     */
    public void openReply(final int id_product_comment, final String reply_to) {

        response.data.id_product_comment = id_product_comment;
        response.data.reply_to = reply_to;

        ReplyProductCommentActivity.productComments = response.data;
        startActivityForResult(new Intent(this, ReplyProductCommentActivity.class), 2);
    }

    /**
     * Both request codes read a JSON comment from the "data" extra. requireNonNull throws if the
     * result intent carries no extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || null == data)
            return;

        switch (requestCode) {
            case 1:
            case 2:
                final Productcomments.AddProductCommentsData addCommentResponse = ToolsCore.jsonDecode(Objects.requireNonNull(data.getExtras()).getString("data"), Productcomments.AddProductCommentsData.class);
                if (null == addCommentResponse)
                    return;
                // The add permission and warning are updated even when the new comment is held for
                // moderation.
                response.data.can_add_comment = addCommentResponse.can_add_comment;
                response.data.add_warning = addCommentResponse.add_warning;

                // When moderation_active is nonzero, the list and summary stay untouched and only
                // the server's message is shown.
                if (addCommentResponse.moderation_active == 0) {
                    response.data.info = addCommentResponse.info;
                    response.data.averageTotal = addCommentResponse.averageTotal;
                    updateInfo();

                    // order_way is compared case-insensitively, and any value other than "desc" is
                    // treated as ascending.
                    final String direction = response.data.order_way.toLowerCase();

                    // An id_parent below 1 marks a top-level comment, which goes first in
                    // descending order and last otherwise.
                    if (addCommentResponse.comment.id_parent < 1) {
                        if (direction.equals("desc"))
                            response.data.comments.add(0, addCommentResponse.comment);
                        else
                            response.data.comments.add(addCommentResponse.comment);
                    } else {
                        // A reply goes right after its parent (descending) or after the last
                        // entry of its parent's thread (ascending)
                        int insertPosition = -1;
                        // In descending order, the reply is inserted directly after the first
                        // entry whose id equals its parent.
                        if (direction.equals("desc")) {
                            for (int i = 0; i < response.data.comments.size(); i++) {
                                if (response.data.comments.get(i).id_product_comment == addCommentResponse.comment.id_parent) {
                                    insertPosition = i + 1;
                                    break;
                                }
                            }
                        } else {
                            // In ascending order, the position moves past each consecutive entry
                            // that is the parent or shares its parent, and stops at the first
                            // non-matching entry after a match. For example, with [A id 5, B
                            // parent 5, C parent 5, D id 9], a new reply with parent 5 gets
                            // positions 1, 2 and 3, then breaks at D, so it lands between C and D.
                            for (int i = 0; i < response.data.comments.size(); i++) {
                                if (response.data.comments.get(i).id_product_comment == addCommentResponse.comment.id_parent ||
                                        response.data.comments.get(i).id_parent == addCommentResponse.comment.id_parent) {
                                    insertPosition = i + 1;
                                } else if (insertPosition > -1)
                                    break;
                            }
                        }
                        // If the parent is not in the list, the reply is not inserted, but the
                        // message is still shown.
                        if (insertPosition > -1)
                            response.data.comments.add(insertPosition, addCommentResponse.comment);
                    }

                    // Triggers a full refresh, because an insert can shift every later position.
                    adapter.notifyDataSetChanged();

                    // When the first comment is added to an empty screen, this brings back the
                    // list, the card and the floating button.
                    hideEmptyView();
                }

                ToolsCore.displayInfo(addCommentResponse.message);
                break;
        }
    }

    /**
     * The report request is sent only after the user confirms. It uses a loading indicator, unlike
     * the silent initial load.
     */
    public void confirmReport(final int id_product_comment) {
        ToolsCore.showDialogYesNo(this, response.data.report_confirmation_text, (dialog, which) -> {
            final HashMap<String, String> params = new HashMap<>();
            params.put("id_product_comment", String.valueOf(id_product_comment));
            pendingRequest = ApiRequester.requestWithLoading(ProductCommentsActivity.this, "report_product_comments", params);
        });
    }

    public void voteComment(final int id_product_comment, final boolean like) {

        final HashMap<String, String> params = new HashMap<>();
        params.put("id_product_comment", String.valueOf(id_product_comment));
        // The value parameter is "1" for a like and "0" for a dislike.
        params.put("value", like ? "1" : "0");
        pendingRequest = ApiRequester.requestWithLoading(this, "vote_product_comments", params);
    }

    /**
     * Besides the base behaviour, hides the summary card, the list and, when present, the floating
     * add button.
     */
    @Override
    protected void showEmptyView() {
        super.showEmptyView();
        infoContainer.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        if (null != add)
            add.setVisibility(View.GONE);
    }

    /**
     * Reverses showEmptyView; the card is made visible whether or not info or an average exists.
     */
    @Override
    protected void hideEmptyView() {
        super.hideEmptyView();
        infoContainer.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        if (null != add)
            add.setVisibility(View.VISIBLE);
    }

    /**
     * The shared empty-view button acts on the inherited state: 0 opens the add form and 1 reloads
     * the comments. Any other state does nothing.
     */
    @Override
    protected void bindViews() {
        super.bindViews();

        emptyButton.setOnClickListener(v -> {
            switch (state) {
                case 0:
                    openAddComment();
                    break;
                case 1:
                    loadComments();
                    break;
            }
        });
    }

    /**
     * Also assigns the inherited progressBar field. applyPageType calls this again after the
     * custom header is built.
     */
    private void findViews() {

        list = findViewById(R.id.commonRecyclerView);
        container = findViewById(R.id.productCommentsContainer);
        progressBar = findViewById(R.id.commonProgressBar);

        infoContainer = findViewById(R.id.productCommentsInfoContainer);
        ratingAverage = findViewById(R.id.productCommentsRatingAverage);
        infoLabel = findViewById(R.id.productCommentsLabelInfo);

        HomeLayoutBuilder.applyDefaultTextColor(infoLabel);
        ButtonStyler.styleCard(infoContainer);
    }

    private void initViews() {
        findViews();
        bindViews();
    }

    /**
     * Intent extras are read before the layout is chosen, because the toolbar and breadcrumbs use
     * the title. initViews runs before loadComments, which touches the container and the progress
     * bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);
        readIntentExtras();

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_product_comments_custom);
            applyPageType(BaseHeaderActivity.PageType.Other);
        } else {
            setContentView(R.layout.activity_product_comments);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        initViews();
        loadComments();
    }

    /**
     * Applies the breadcrumbs under the "product_comments" key, rebinds the views, and then gives
     * the collapsing toolbar a top padding of two action-bar heights; for example, a 56 px bar
     * gives 112 px.
     */
    @Override
    protected void applyPageType(BaseHeaderActivity.PageType type) {
        super.applyPageTypeWithBreadCrumbs(type, title, "product_comments");
        findViews();
        bindViews();

        findViewById(R.id.collapsingToolbarLayout).setPadding(0, HomeLayoutBuilder.getActionBarHeight() * 2, 0, 0);
    }
}
