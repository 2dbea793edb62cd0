/*
 * Shows a product review form built from the static productCommentData and posts it to the
 * add_product_comments API. onCreate picks a layout, initViews binds the widgets and the submit
 * button, and populateForm hides or labels fields from the data's flags and inflates one rating
 * row per criterion, keeping each bar in ratingBars under its criterion id. submitComment reads
 * the same flags to choose which fields to send and collects the ratings from ratingBars.
 * handleResponse routes the reply to onAddCommentResponse, which on success returns the encoded
 * response data to the caller with RESULT_OK.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.HashMap;

public class AddProductCommentActivity extends ApiBaseActivity {
    private LinearLayout criterionContainer;
    private CardView rewardContainer;
    private TextView rewardMessageLabel;
    private TextView rewardSymbolLabel;
    private TextView titleLabel;
    private EditText titleBox;
    private TextView contentLabel;
    private EditText commentTextBox;
    private TextView customerNameLabel;
    private EditText customerNameBox;
    /**
     * Rating bars keyed by criterion id, filled by populateForm and read by submitComment, so the
     * id sent to the server is the key and not the row index; a repeated criterion id replaces the
     * earlier bar, and only the last bar's rating is sent.
     */
    private SparseArray<SimpleRatingBar> ratingBars = new SparseArray<>();

    /**
     * Must be assigned before the activity is created; when it is null onCreate finishes at once,
     * and because it is static it outlives this activity instance.
     */
    static Productcomments.GetProductCommentsData productCommentData;

    private void populateForm(){
        // With no reward message the whole reward card is hidden; otherwise the card shows the
        // message and the symbol gets the default text colour.
        if(ToolsCore.isNullOrEmpty(productCommentData.reward_message))
            rewardContainer.setVisibility(View.GONE);
        else{
            HomeLayoutBuilder.setTextStyled(rewardMessageLabel, productCommentData.reward_message);
            HomeLayoutBuilder.applyDefaultTextColor(rewardSymbolLabel);
            rewardContainer.setVisibility(View.VISIBLE);
        }

        HomeLayoutBuilder.setTextStyled(titleLabel, productCommentData.translate("Comment title"));
        HomeLayoutBuilder.setTextStyled(contentLabel, productCommentData.translate("Comment content"));

        // submitComment sends a title only when need_title is 1, matching this check that hides
        // the title row when it is 0.
        if(productCommentData.need_title == 0){
            titleLabel.setVisibility(View.GONE);
            titleBox.setVisibility(View.GONE);
        }

        // A logged-in customer (logged == 1) gets no name field, and submitComment skips
        // customer_name under the same condition.
        if(productCommentData.logged == 1){
            customerNameLabel.setVisibility(View.GONE);
            customerNameBox.setVisibility(View.GONE);
        }
        else{
            HomeLayoutBuilder.setTextStyled(customerNameLabel, productCommentData.translate("Your name"));
        }

        // criterions
        if(productCommentData.criterions != null && productCommentData.criterions.size() > 0){
            LayoutInflater inflater = getLayoutInflater();
            for(Productcomments.Criterion criterion: productCommentData.criterions){
                // Inflating with attachToRoot false gives the row the container's layout params
                // without attaching it, so it can be filled before addView.
                View view = inflater.inflate(R.layout.add_product_comment_criterion, criterionContainer, false);

                TextView label = view.findViewById(R.id.addProductCommentCriterionLabel);
                HomeLayoutBuilder.setTextStyled(label, criterion.name);
                label.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);

                SimpleRatingBar ratingBar = view.findViewById(R.id.addProductCommentCriterionRatingBar);
                // Each bar starts at default_criterion_value, so an untouched bar still submits
                // that value when it rounds into 1..5.
                ButtonStyler.styleRatingBar(ratingBar, productCommentData, productCommentData.default_criterion_value);

                criterionContainer.addView(view);

                ratingBars.put(criterion.id_product_comment_criterion, ratingBar);
            }
        }
    }

    /**
     * A top-level or data-level error shows the errors and keeps the form open; success re-encodes
     * data as JSON under the "data" extra and finishes; an undecodable response or missing data
     * falls through to operationFailed.
     */
    private void onAddCommentResponse(String response){
        Productcomments.AddProductCommentsResponse addProductCommentsResponse = ToolsCore.jsonDecode(response, Productcomments.AddProductCommentsResponse.class);
        if(addProductCommentsResponse != null){
            if(addProductCommentsResponse.hasError){
                ToolsCore.displayErrors(this, addProductCommentsResponse.errors);
                return;
            }

            if(addProductCommentsResponse.data != null){
                if(!addProductCommentsResponse.data.hasError){
                    Intent intent = new Intent();
                    intent.putExtra("data", ToolsCore.jsonEncode(addProductCommentsResponse.data));
                    this.setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToolsCore.displayErrors(this, addProductCommentsResponse.data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Builds the string map for add_product_comments from the visible fields and the rating bars
     * and starts the request; the reply comes back through handleResponse.
     */
    private void submitComment(){
        final String apiName = "add_product_comments";

        // textboxes
        HashMap<String, String> map = new HashMap<>();
        map.put("id_product", String.valueOf(productCommentData.id_product));
        if(productCommentData.need_title == 1)
            map.put("title", titleBox.getText().toString());
        if(productCommentData.logged != 1)
            map.put("customer_name", customerNameBox.getText().toString());
        map.put("content", commentTextBox.getText().toString());

        // criterions
        HashMap<Integer, Integer> criterionMap = new HashMap<>();
        for(int i = 0; i < ratingBars.size(); i++){
            int criterionId = ratingBars.keyAt(i);
            // Ratings are floats, so Math.round maps 3.5 to 4 and 0.4 to 0; only values 1..5 are
            // kept, which leaves an unrated (zero) bar out of the criterion object.
            int ratingValue = Math.round(ratingBars.valueAt(i).getRating());

            if(ratingValue > 0 && ratingValue <= 5)
                criterionMap.put(criterionId, ratingValue);
        }
        // The ratings travel as one JSON-encoded string field, because map holds only strings.
        map.put("criterion", ToolsCore.jsonEncode(criterionMap));
        pendingRequest = ApiRequester.requestWithLoading(AddProductCommentActivity.this, apiName, map);
    }

    private void initViews() {
        criterionContainer = findViewById(R.id.addProductCommentCriterionContainer);

        rewardContainer = findViewById(R.id.productCommentsRewardContainer);
        rewardMessageLabel = findViewById(R.id.productCommentsLabelRewardMessage);
        rewardSymbolLabel = findViewById(R.id.productCommentsLabelRewardSymbol);
        ButtonStyler.styleCard(rewardContainer);

        titleLabel = findViewById(R.id.addProductCommentLabelTitle);
        contentLabel = findViewById(R.id.addProductCommentLabelContent);
        customerNameLabel = findViewById(R.id.addProductCommentLabelCustomerName);

        titleBox = findViewById(R.id.addProductCommentTextBoxTitle);
        commentTextBox = findViewById(R.id.addProductCommentTextBoxContent);
        customerNameBox = findViewById(R.id.addProductCommentTextBoxCustomerName);

        Button submitButton = findViewById(R.id.addProductCommentButtonAdvance);
        submitButton.setText(productCommentData.translate("Post comment"));
        ButtonStyler.styleButton(submitButton, true);
        submitButton.setOnClickListener(v -> submitComment());
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response){
        // When the base class returns false the response is not handled here and false is passed
        // on.
        if(!super.handleResponse(success, requestId, action, response))
            return false;

        // Only add_product_comments is handled; other actions still return true.
        if("add_product_comments".equals(action)){
            onAddCommentResponse(response);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(productCommentData == null){
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        // Custom apps get a layout with breadcrumbs, others a toolbar layout; initViews must run
        // after setContentView, and populateForm after initViews because it uses the bound views.
        if(G.isCustomApp()){
            setContentView(R.layout.activity_add_product_comment_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, productCommentData.translate("Write a review"), "product_comments");
        }
        else{
            setContentView(R.layout.activity_add_product_comment);
            HomeLayoutBuilder.setupToolbar(this, productCommentData.translate("Write a review"));
        }

        initViews();
        populateForm();
    }
}
