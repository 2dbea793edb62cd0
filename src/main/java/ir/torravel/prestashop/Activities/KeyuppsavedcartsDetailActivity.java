/*
 * Shows one saved cart's name, number, total, date and product slider from the invoice reply left
 * in the static invoiceResponse, with load, download and delete buttons. Load and delete ask for
 * confirmation, send a request through ApiRequester, and the reply comes back through
 * handleResponse. A successful delete returns RESULT_OK with the cart id and closes this screen,
 * so KeyuppsavedcartsActivity can drop the cart from its list. A successful load goes on to the
 * order step via openOrderStep1.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.devices.DeviceType;

import java.util.HashMap;

public class KeyuppsavedcartsDetailActivity extends BaseActivity {
    /**
     * Set by KeyuppsavedcartsActivity just before it starts this screen. title goes to the
     * toolbar, and invoiceResponse feeds every view and click handler.
     */
    static String title;
    static KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse invoiceResponse;
    private ViewGroup productsContainer;
    private TextView numberLabel;
    private TextView dateLabel;
    private TextView totalLabel;
    private TextView nameView;
    private TextView productsHeading;
    private TextView numberView;
    private TextView totalView;
    private TextView dateView;
    private CustomButton deleteButton;
    private CustomButton loadButton;
    private CustomButton downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before any layout is inflated, so a missing reply closes the screen
        // without drawing it.
        if (invoiceResponse == null || invoiceResponse.data == null) {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_keyuppsavedcarts_detail);
        HomeLayoutBuilder.setupToolbar(this, title);
        // bindViews must run before populateView, which writes into every field it looks up.
        bindViews();
        populateView();
    }

    protected void bindViews() {
        nameView = findViewById(R.id.keyuppsavedcartsDetailLabelName);
        numberLabel = findViewById(R.id.keyuppsavedcartsDetailLabelNumberLabel);
        numberView = findViewById(R.id.keyuppsavedcartsDetailLabelNumber);
        totalLabel = findViewById(R.id.keyuppsavedcartsDetailLabelTotalLabel);
        totalView = findViewById(R.id.keyuppsavedcartsDetailLabelTotal);
        dateLabel = findViewById(R.id.keyuppsavedcartsDetailLabelDateLabel);
        dateView = findViewById(R.id.keyuppsavedcartsDetailLabelDate);
        loadButton = findViewById(R.id.keyuppsavedcartsDetailButtonLoad);
        downloadButton = findViewById(R.id.keyuppsavedcartsDetailButtonDownload);
        deleteButton = findViewById(R.id.keyuppsavedcartsDetailButtonDelete);
        productsContainer = findViewById(R.id.keyuppsavedcartsDetailProductsContainer);
        productsHeading = findViewById(R.id.keyuppsavedcartsLabelProductsHeading);
    }

    private void populateView() {
        HomeLayoutBuilder.setHeadingText(nameView, invoiceResponse.data.cart.name);
        // Field captions come from the reply's own translate method rather than from Tr.
        HomeLayoutBuilder.setTextStyled(numberLabel, invoiceResponse.data.translate("Number"));
        HomeLayoutBuilder.setTextStyled(numberView, String.valueOf(invoiceResponse.data.cart.id_cart));
        HomeLayoutBuilder.setTextStyled(totalLabel, invoiceResponse.data.translate("Total"));

        HomeLayoutBuilder.setTextStyled(totalView, invoiceResponse.data.cart.total_display);
        HomeLayoutBuilder.setTextStyled(dateLabel, invoiceResponse.data.translate("Date"));
        HomeLayoutBuilder.setTextStyled(dateView, invoiceResponse.data.cart.date_add_display);

        // Each button gets a translated caption plus a second fixed string, which is passed to
        // setTexts unchanged.
        loadButton.setTexts(invoiceResponse.data.translate("Load"), "\ue802");
        downloadButton.setTexts(invoiceResponse.data.translate("Download"), "\ue805");
        deleteButton.setTexts(invoiceResponse.data.translate("Delete"), "\ue807");
        HomeLayoutBuilder.styleCustomButton(loadButton, true);
        HomeLayoutBuilder.styleCustomButton(downloadButton, true);
        HomeLayoutBuilder.styleCustomButton(deleteButton, true);

        // The listeners read invoiceResponse when clicked, not when bound, so they see whatever
        // the static field holds at that moment.
        loadButton.setOnClickListener(view -> confirmLoad(invoiceResponse.data.cart.id_keyuppsavedcarts));
        // Download opens the cart's url, passing 0 and the cart name to openLink.
        downloadButton.setOnClickListener(view -> ToolsCore.openLink(this, invoiceResponse.data.cart.url, 0, invoiceResponse.data.cart.name));
        deleteButton.setOnClickListener(view -> confirmDelete(invoiceResponse.data.cart.id_keyuppsavedcarts, invoiceResponse.data.cart.name));

        // With no layout, a null product list or an empty one, the whole products area is hidden
        // and no slider is built.
        if ((invoiceResponse.data.layout == null) || (invoiceResponse.data.layout.products == null) || (invoiceResponse.data.layout.products.size() == 0)) {
            productsContainer.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setHeadingText(productsHeading, invoiceResponse.data.layout.name);

            // The slider needs the container's measured width
            productsContainer.post(() -> {
                // getWidth returns 0 until the view has been laid out, which is why this code runs
                // in a posted task. The width and the detected screen type go to bindProductSlider
                // together, with 0 for its last two arguments.
                final int containerWidth = productsContainer.getWidth();
                final DeviceType deviceType = ToolsCore.detectScreenSize(this);
                HomeLayoutBuilder.bindProductSlider(this, productsContainer, invoiceResponse.data.layout, deviceType, containerWidth, 0, 0);
            });
        }

    }

    public void confirmDelete(int idCart, String cartName) {
        // This is the same dialog and request as the list screen's delete, but here the reply
        // reaches this activity's handleResponse.
        final String msg = String.format(Tr.trans("Delete \"%s\"?"), cartName);
        ToolsCore.showDialogYesNo(this, msg, (DialogInterface dialog, int which) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id_keyuppsavedcarts", String.valueOf(idCart));
            pendingRequest = ApiRequester.requestWithLoading(this, "delete_keyuppsavedcarts", params);
        });
    }

    public void confirmLoad(int idCart) {
        // load_warning is the server text carried in the invoice reply.
        ToolsCore.showDialogYesNo(this, invoiceResponse.data.load_warning, (DialogInterface dialog, int which) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id_keyuppsavedcarts", String.valueOf(idCart));
            pendingRequest = ApiRequester.requestWithLoading(this, "load_keyuppsavedcarts", params);
        });
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // A reply the base class rejects stops here with false. Only load and delete have
        // handlers; other actions return true and are otherwise ignored.
        if (!super.handleResponse(success, requestId, action, response)) return false;

        switch (action) {
            case "load_keyuppsavedcarts":
                handleLoadResult(response);
                break;

            case "delete_keyuppsavedcarts":
                handleDeleteResult(response);
                break;
        }
        return true;
    }

    private void handleDeleteResult(String serverResponse) {
        // Outer errors and data errors are shown separately. A reply that fails to decode, or one
        // without data, ends in operationFailed.
        KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse response = ToolsCore.jsonDecode(serverResponse, KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                final DataCore data = response.data;
                if (!data.hasError) {
                    ToolsCore.displayInfo(data.message);

                    Intent i = new Intent();
                    // The id sent back is the one from the server reply. The caller reads it with
                    // a default of 0 and ignores that value.
                    i.putExtra("id_keyuppsavedcarts", response.data.id_keyuppsavedcarts);
                    setResult(RESULT_OK, i);
                    // Closing right after setResult delivers the id to the list screen's
                    // onActivityResult under request code 1.
                    finish();
                } else {
                    ToolsCore.displayErrors(this, data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    private void handleLoadResult(String serverResponse) {
        OrderCore.GetCartResponse response = ToolsCore.jsonDecode(serverResponse, OrderCore.GetCartResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                final DataCore data = response.data;
                if (!data.hasError) {
                    // This follows the same path as the list screen's load: the decoded cart reply
                    // goes to the base class's openOrderStep1.
                    openOrderStep1(response);
                } else {
                    ToolsCore.displayErrors(this, data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }


}
