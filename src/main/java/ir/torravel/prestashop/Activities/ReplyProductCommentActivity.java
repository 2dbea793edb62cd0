/*
 * Collects a reply to one product comment. The target comment id, the reply_to name and the
 * translations arrive through the static productComments field, the form is labelled and filled
 * from it, and the send button posts add_product_comments. On success, the server's data is
 * JSON-encoded into the "data" extra of an OK result and the activity finishes; that extra is what
 * the comment list reads back in onActivityResult.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;

import java.util.HashMap;

public class ReplyProductCommentActivity extends ApiBaseActivity {

    /**
     * Must be set before the activity starts; onCreate finishes immediately when it is null.
     */
    static Productcomments.GetProductCommentsData productComments;

    private TextView toLabel;
    private TextView contentLabel;
    private TextView customerNameLabel;

    private EditText toTextBox;
    private EditText contentTextBox;
    private EditText customerNameTextBox;

    /**
     * The recipient box is prefilled with reply_to. When logged is 1, the name label and box are
     * hidden; otherwise the label is translated.
     */
    private void populateFields() {

        HomeLayoutBuilder.setTextStyled(toLabel, productComments.translate("Reply to"));
        HomeLayoutBuilder.setTextStyled(contentLabel, productComments.translate("Reply"));

        toTextBox.setText(productComments.reply_to);

        if (productComments.logged == 1) {
            customerNameLabel.setVisibility(View.GONE);
            customerNameTextBox.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(customerNameLabel, productComments.translate("Your name"));
        }
    }

    /**
     * Errors at either level only display messages and keep the form open for another try. A
     * failed decode or missing data gives the generic failure message.
     */
    private void handleAddResponse(final String jsonData) {
        final Productcomments.AddProductCommentsResponse response = ToolsCore.jsonDecode(jsonData, Productcomments.AddProductCommentsResponse.class);
        if (null != response) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (null != response.data) {
                if (response.data.hasError)
                    ToolsCore.displayErrors(this, response.data.errors);
                else {
                    final Intent intent = new Intent();
                    intent.putExtra("data", ToolsCore.jsonEncode(response.data));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    /**
     * customer_name is sent only when logged is 0, which matches the name field being hidden for
     * logged-in users. The content is sent as typed, with no local check.
     */
    private void submitReply() {

        final HashMap<String, String> params = new HashMap<>();
        params.put("id_product", String.valueOf(productComments.id_product));
        params.put("id_product_comment", String.valueOf(productComments.id_product_comment));
        params.put("content", contentTextBox.getText().toString());
        if (productComments.logged == 0)
            params.put("customer_name", customerNameTextBox.getText().toString());

        pendingRequest = ApiRequester.requestWithLoading(this, "add_product_comments", params);
    }

    @Override
    public boolean handleResponse(final boolean success, String requestId, final String action, final String response) {

        // Only add_product_comments replies are handled; other accepted actions return true with
        // no effect.
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        if ("add_product_comments".equals(action)) {
            handleAddResponse(response);
        }

        return true;
    }

    private void initViews() {

        toLabel = findViewById(R.id.replyProductCommentLabelTo);
        contentLabel = findViewById(R.id.replyProductCommentLabelContent);
        customerNameLabel = findViewById(R.id.replyProductCommentLabelCustomerName);

        toTextBox = findViewById(R.id.replyProductCommentTextBoxTo);
        contentTextBox = findViewById(R.id.replyProductCommentTextBoxContent);
        customerNameTextBox = findViewById(R.id.replyProductCommentTextBoxCustomerName);

        final Button advance = findViewById(R.id.replyProductCommentButtonAdvance);
        advance.setText(productComments.translate("Send reply"));
        ButtonStyler.styleButton(advance, true);
        advance.setOnClickListener(v -> submitReply());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any layout work if no comment data was handed over.
        if (null == productComments) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_reply_product_comment_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, productComments.translate("Write a reply"));
        } else {
            setContentView(R.layout.activity_reply_product_comment);
            HomeLayoutBuilder.setupToolbar(this, productComments.translate("Write a reply"));
        }

        // The views must be found before populateFields writes labels and text into them.
        initViews();
        populateFields();
    }
}
