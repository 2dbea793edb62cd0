/*
 * Renders the cart read-only for an order step. showProducts walks the cart's product list,
 * opening a row at each product entry and nesting the customization entries that follow it, and
 * then it appends gift rows. showDiscounts lists the cart rules or hides its container. Row
 * contents come from the CartProductBinder helpers, and the cart's hide_qty flag suppresses both
 * the row quantity and the quantity under each customization.
 */
package ir.torravel.prestashop.Classes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.OrderStep45Activity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

public class OrderStep45CartRenderer extends CartProductBinder {
    public OrderStep45CartRenderer(OrderStep45Activity activity, OrderCore.GetCartResponse response) {
        super(activity, response);
    }

    /**
     * Returns null when quantities are hidden, so the caller adds nothing. Otherwise it inflates
     * the read-only quantity view, whose root must be a ConstraintLayout for the cast. It then
     * replaces the view's params with zero-margin LinearLayout params, because the view goes into
     * a customization block that is a LinearLayout.
     */
    private View buildQuantityView(LinearLayout layout, ProductCore.CartProduct product) {
        if (cartResponse.data.hide_qty == 1)
            return null;

        ViewGroup root = (ConstraintLayout) context.getLayoutInflater().inflate(
                R.layout.cart_product_quantity_read_only, layout,
                false);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
        llp.setMargins(0, 0, 0, 0);
        root.setLayoutParams(llp);

        HomeLayoutBuilder.setTextStyled(root.findViewById(R.id.cartProductReadOnlyLabelSubQuantityLabel), Tr.trans("Quantity"));
        HomeLayoutBuilder.setTextStyled(root.findViewById(R.id.cartProductReadOnlyLabelSubQuantity), ToolsCore.displayDigits(String.valueOf(product.quantity)));

        return root;
    }

    @Override
    public void showDiscounts(ViewGroup rootView) {
        // With no discount, the whole section is hidden and nothing is inflated. Rows are appended
        // without clearing discountsContainer, so each call on the same view adds another set.
        if (!cartResponse.data.hasDiscount()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        HomeLayoutBuilder.setTextStyled(rootView.findViewById(R.id.orderStep45LabelVouchers), Tr.trans("Your vouchers:"));
        ViewGroup discountsContainer = rootView.findViewById(R.id.orderStep45DiscountsInnerContainer);
        for (OrderCore.CartRule discount : cartResponse.data.discounts) {

            ViewGroup root = (ConstraintLayout) context.getLayoutInflater().inflate(R.layout.cart_discount_readonly,
                    discountsContainer, false);

            TextView cartDiscountLabelName = root.findViewById(R.id.cartDiscountLabelName);
            HomeLayoutBuilder.setTextStyled(cartDiscountLabelName, discount.name);

            cartDiscountLabelName.setTextDirection(
                    G.getLocalization().is_rtl == 1 ?
                            View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR
            );

            HomeLayoutBuilder.setTextStyled(root.findViewById(R.id.cartDiscountLabelPrice), discount.price_display);

            discountsContainer.addView(root);
        }
        // Set explicitly, so a section that was hidden earlier is shown again when discounts
        // exist.
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProducts(ViewGroup rootView) {
        View productRow = null;
        LinearLayout cartProductInnerContainer = null;
        int productQuantity = 0;
        String productTotalDisplay = null;
        boolean isLastIndex;
        boolean isLastProduct;

        // For an empty product list lastIndex is -1, and the loop does not run.
        int lastIndex = cartResponse.data.products.size() - 1;

        boolean hasGift = cartResponse.data.gifts != null && cartResponse.data.gifts.size() > 0;

        // A product row is added once the next entry starts a new product or the list ends,
        // so the customizations that follow a product are placed inside its row first.
        for (int i = 0; i < cartResponse.data.products.size(); i++) {
            isLastIndex = false;
            isLastProduct = false;

            if (i == lastIndex) {
                isLastIndex = true;
            }
            // An entry closes its group when the next entry is a product. For example, with
            // entries P1, C1, C2, P2: P1 opens a row and C1 and C2 are nested in it. C2 sees P2
            // next and adds P1's row with P1's quantity and total. P2, as the last index, then
            // adds its own row.
            if ((i < lastIndex && cartResponse.data.products.get(i + 1).isProduct()) ||
                    (i == lastIndex && hasGift)) {
                isLastProduct = true;
            }

            ProductCore.CartProduct product = cartResponse.data.products.get(i);

            boolean productIsCustomization = false;

            if (product.isProduct()) {
                productQuantity = product.quantity;
                productTotalDisplay = product.total_display;
                productRow = context.getLayoutInflater().inflate(R.layout.cart_product_main, rootView, false);
                cartProductInnerContainer = productRow.findViewById(R.id.cartProductInnerContainer);
                bindProductDetails(product, productRow);
            } else {
                // A customization that comes before any product has no row to join and is not
                // shown.
                if (cartProductInnerContainer != null) {
                    ViewGroup customizationLayout = buildCustomizationLayout(product);
                    cartProductInnerContainer.addView(customizationLayout);
                    View quantityView = buildQuantityView(cartProductInnerContainer, product);
                    if (quantityView != null)
                        customizationLayout.addView(quantityView);
                }
                productIsCustomization = true;
            }

            if (isLastProduct || isLastIndex) {
                // For a customization, the saved quantity and total of the product that opened the
                // row are used, not the customization's own values.
                if (productIsCustomization) {
                    if (productRow != null)
                        bindQuantityAndTotal(productRow, productQuantity, productTotalDisplay);
                } else {
                    bindQuantityAndTotal(productRow, productQuantity, product.total_display);
                }
                rootView.addView(productRow);
            }
        }

        // Each gift group gets a row added with quantity 0 and the total of the entry that closes
        // it. A gift entry that is not a product creates no row of its own.
        if (hasGift) {
            int giftsLastIndex = cartResponse.data.gifts.size() - 1;
            for (int i = 0; i < cartResponse.data.gifts.size(); i++) {
                isLastProduct = false;

                if (i < giftsLastIndex && cartResponse.data.gifts.get(i + 1).isProduct() ||
                        i == giftsLastIndex) {
                    isLastProduct = true;
                }

                ProductCore.CartProduct product = cartResponse.data.gifts.get(i);

                if (product.isProduct()) {
                    productRow = context.getLayoutInflater().inflate(R.layout.cart_product_main, rootView, false);
                    bindProductDetails(product, productRow);
                }

                if (isLastProduct) {
                    if (productRow != null) {
                        bindQuantityAndTotal(productRow, 0, product.total_display);
                        rootView.addView(productRow);
                    }
                }
            }
        }
    }
}
