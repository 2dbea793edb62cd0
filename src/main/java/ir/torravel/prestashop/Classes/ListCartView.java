/*
 * Builds the rows of the order step 1 cart from cartResponse and context, both inherited from
 * CartProductBinder. showProducts appends product rows and then gift rows to the given container,
 * and showDiscounts rebuilds the discount list. Every control calls back into OrderStep1Activity
 * with the product's id fields or the cart rule id; the activity carries out the change, and this
 * class only builds the rows.
 */
package ir.torravel.prestashop.Classes;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

/**
 * Editable cart of order step 1: each product and customization gets quantity and delete
 * controls that hand the change to the activity; gifts are shown without controls.
 */
public class ListCartView extends CartProductBinder {

    private final OrderStep1Activity activity;
    /**
     * One 4dp unit is used for spacing: buttons get this margin on every side and padding of twice
     * it horizontally and once it vertically.
     */
    private final int margin = ToolsCore.dpToPx(4);

    public ListCartView(OrderStep1Activity activity, OrderCore.GetCartResponse response) {
        super(activity, response);
        this.activity = activity;
    }

    @Override
    public void showProducts(ViewGroup rootView) {
        // Rows are appended to whatever rootView already holds; gifts come after the products and
        // get no controls.
        addRows(rootView, cartResponse.data.products, true);
        addRows(rootView, cartResponse.data.gifts, false);
    }

    /**
     * A customization goes inside the row of the product entry before it; one with no such row
     * is skipped.
     */
    private void addRows(ViewGroup rootView, ArrayList<ProductCore.CartProduct> products, boolean editable) {
        if (products == null) return;
        // Holds the inner container of the most recent product row, so list order matters: for
        // [product A, customization 1, customization 2, product B], both customizations land under
        // A.
        ViewGroup innerContainer = null;
        for (ProductCore.CartProduct product : products) {
            ViewGroup target;
            if (product.isProduct()) {
                // Inflated with attachToRoot false so the row takes its layout params from
                // rootView but is only added once it is filled.
                View row = context.getLayoutInflater().inflate(R.layout.cart_product_main, rootView, false);
                bindProductDetails(product, row);
                bindQuantityAndTotal(row, product.quantity, product.total_display);
                innerContainer = row.findViewById(R.id.cartProductInnerContainer);
                target = innerContainer;
                rootView.addView(row);
            } else if (innerContainer != null) {
                target = buildCustomizationLayout(product);
                innerContainer.addView(target);
            } else {
                continue;
            }
            // For a product the controls go into its inner container, after any customizations are
            // nested there; for a customization they go inside its own layout.
            if (editable) target.addView(buildControls(product));
        }
    }

    private View buildControls(ProductCore.CartProduct product) {
        LinearLayout controls = new LinearLayout(context);
        controls.setGravity(Gravity.CENTER_VERTICAL);
        // When hide_qty is 1 the quantity buttons are left out entirely, so at most the delete
        // button remains.
        if (cartResponse.data.hide_qty != 1) {
            // The minus button is disabled unless quantity_reducible is 1; each tap asks the
            // activity for a change of 1 in the "down" direction.
            controls.addView(buildButton("-", product.quantity_reducible == 1, v -> activity.updateProductQuantity(
                    product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "down", 1)));
            // The middle button shows the quantity in display digits and passes the whole product
            // to the activity's quantity dialog.
            controls.addView(buildButton(ToolsCore.displayDigits(String.valueOf(product.quantity)), true, v -> activity.showQuantityDialog(product)));
            controls.addView(buildButton("+", true, v -> activity.updateProductQuantity(
                    product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "up", 1)));
        }
        if (product.deletable == 1)
            controls.addView(buildDeleteButton(v -> activity.confirmRemoveProduct(
                    product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization)));
        return controls;
    }

    private CustomButton buildButton(String text, boolean enabled, View.OnClickListener listener) {
        CustomButton button = new CustomButton(context);
        button.setText(text);
        // The style follows the enabled flag, and setEnabled keeps a disabled button from
        // performing clicks.
        HomeLayoutBuilder.styleCustomButton(button, enabled);
        button.setEnabled(enabled);
        button.setOnClickListener(listener);
        button.setPadding(margin * 2, margin, margin * 2, margin);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(lp);
        return button;
    }

    /**
     * Shows the word "Delete" when the cart asks for text, otherwise the delete glyph.
     */
    private CustomButton buildDeleteButton(View.OnClickListener listener) {
        // Built with no text, so one of the branches below decides what the button shows.
        CustomButton button = buildButton(null, true, listener);
        if (cartResponse.data.use_delete_text == 1)
            button.setText(Tr.trans("Delete"));
        else
            button.setTexts(null, "\ue807");
        return button;
    }

    /**
     * Fills rootView afresh, as it is not cleared between renders; deletable rules get a delete
     * button.
     */
    @Override
    public void showDiscounts(ViewGroup rootView) {
        rootView.removeAllViews();
        // With no discounts the section is hidden rather than left as an empty area.
        if (!cartResponse.data.hasDiscount()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        for (OrderCore.CartRule discount : cartResponse.data.discounts) {
            LinearLayout line = new LinearLayout(context);
            line.setGravity(Gravity.CENTER_VERTICAL);
            View row = context.getLayoutInflater().inflate(R.layout.cart_discount_readonly, line, false);
            HomeLayoutBuilder.setTextStyled(row.findViewById(R.id.cartDiscountLabelName), discount.name);
            HomeLayoutBuilder.setTextStyled(row.findViewById(R.id.cartDiscountLabelPrice), discount.price_display);
            // Zero width with weight 1 lets the discount row take the remaining width, pushing any
            // delete button to the end of the line.
            line.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (discount.deletable == 1)
                line.addView(buildDeleteButton(v -> activity.confirmRemoveCartRule(discount.id_cart_rule)));
            rootView.addView(line);
        }
        // Shown again in case an earlier render with no discounts hid it.
        rootView.setVisibility(View.VISIBLE);
    }
}
