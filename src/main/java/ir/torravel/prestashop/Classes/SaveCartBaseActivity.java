/*
 * Adds a save-cart action to cart screens. addSaveCartButton shows the first toolbar button when
 * the cart data allows saving, and a tap opens a dialog that asks for a name using the server's
 * prompt. Confirming a non-blank name sends an add_keyuppsavedcarts request carrying that name.
 * The reply comes back through handleResponse, which passes it to handleAddResponse to show the
 * server's message or errors.
 */
package ir.torravel.prestashop.Classes;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CartCore;

import java.util.HashMap;

public class SaveCartBaseActivity extends ApiBaseActivity {
    /**
     * Decodes the reply as a SimpleResponse. Top-level errors take priority; otherwise the inner
     * data's message or errors are shown. If decoding gives null, or there are no top-level errors
     * but data is null, nothing has been shown, so the generic failure is reported instead.
     */
    private void handleAddResponse(String rawJsonData) {
        boolean handled = false;
        SimpleResponseCore.SimpleResponse dataObject = ToolsCore.jsonDecode(rawJsonData, SimpleResponseCore.SimpleResponse.class);
        if (dataObject != null) {
            if (dataObject.hasError) {
                ToolsCore.displayErrors(this, dataObject.errors);
                handled = true;
            } else {
                DataCore data = dataObject.data;
                if (data != null) {
                    if (!data.hasError) {
                        ToolsCore.displayInfo(data.message);
                    } else {
                        ToolsCore.displayErrors(this, data.errors);
                    }
                    handled = true;
                }
            }
        }

        if (!handled)
            ToolsCore.operationFailed();

    }

    private void addSavedCart(String cartName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", cartName);

        // The returned request is kept in pendingRequest, which is inherited from ApiBaseActivity.
        pendingRequest = ApiRequester.requestWithLoading(SaveCartBaseActivity.this, "add_keyuppsavedcarts", params);
    }

    private void showNameDialog(String dialogLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated without a parent, because the dialog takes the view through setView.
        View viewInflated = getLayoutInflater().inflate(R.layout.get_identity, null);

        TextView label = viewInflated.findViewById(R.id.getIdentityLabel);
        HomeLayoutBuilder.setTextStyled(label, dialogLabel);

        final EditText input = viewInflated.findViewById(R.id.getIdentityEditText);

        builder.setView(viewInflated);

        builder.setPositiveButton(Tr.trans("OK"), (dialog, which) -> {
            String cartName = input.getText().toString();

            // A blank or whitespace-only name closes the dialog without sending anything.
            if (!ToolsCore.isNullOrWhiteSpace(cartName))
                addSavedCart(cartName);
        });

        builder.setNegativeButton(Tr.trans("Cancel"), (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();

        HomeLayoutBuilder.showStyledDialog(alert, true);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class does not accept the response, false is returned and nothing here
        // runs; any other action returns true without further handling.
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        if ("add_keyuppsavedcarts".equals(action)) {
            handleAddResponse(response);
        }
        return true;
    }

    protected void addSaveCartButton(CartCore.CommonGetCartData data) {
        // A value of 0 leaves the button hidden. Otherwise the prompt text is captured now so the
        // click handler can use it.
        if (data.keyuppsavedcarts_can_add == 0)
            return;

        String keyuppsavedcarts_add_prompt = data.keyuppsavedcarts_add_prompt;

        CustomButton submitButton = findViewById(R.id.toolbarButton1);
        submitButton.setText(data.keyuppsavedcarts_add_text);

        submitButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        submitButton.setVisibility(View.VISIBLE);

        int margin = ToolsCore.dpToPx(8);
        LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        submitButtonParams.setMargins(margin, margin, margin, margin);
        submitButton.setLayoutParams(submitButtonParams);
        submitButton.setPadding(margin, margin, margin, margin);
        submitButton.setBackground(HomeLayoutBuilder.createStrokedBackground(G.getConfiguration().colors.primary, 3,
                G.getConfiguration().colors.header_icons, 1));
        submitButton.setOnClickListener(v -> showNameDialog(keyuppsavedcarts_add_prompt));
    }
}
