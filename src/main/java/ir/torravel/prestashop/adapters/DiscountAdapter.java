/*
 * Lists cart rules as cards showing the rule's code, translated titles beside its description,
 * quantity, value, minimum and expiry date, an optional gift product and a Use button. The adapter
 * calls back into DiscountsActivity: tapping the gift product opens its product page, and tapping
 * Use passes the rule to addDiscount. Card and divider styling happen once per holder at creation.
 * Text, visibility and listeners are set on every bind, so a recycled card shows only its current
 * rule.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.DiscountsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;

import java.util.ArrayList;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {

    private DiscountsActivity activity;
    private final ArrayList<CartRuleCore.CartRule> rules;
    /**
     * Converted to pixels once, when the adapter is built, and used as the Use button's left and
     * right padding.
     */
    private final int padding = ToolsCore.dpToPx(8);

    public DiscountAdapter(DiscountsActivity activity, ArrayList<CartRuleCore.CartRule> rules) {
        this.activity = activity;
        this.rules = rules;
    }

    @Override
    public void onBindViewHolder(DiscountViewHolder viewHolder, int position) {
        final CartRuleCore.CartRule rule = rules.get(position);
        // Titles go through Tr.trans on each bind, so they follow the current translation. Values
        // are the rule's ready-made display fields, used as they are.
        HomeLayoutBuilder.setTextStyled(viewHolder.codeLabel, rule.code);
        HomeLayoutBuilder.setTextStyled(viewHolder.nameTitle, Tr.trans("Description"));
        HomeLayoutBuilder.setTextStyled(viewHolder.nameValue, rule.name);
        HomeLayoutBuilder.setTextStyled(viewHolder.quantityTitle, Tr.trans("Quantity"));
        HomeLayoutBuilder.setTextStyled(viewHolder.quantityValue, rule.quantity_display);
        HomeLayoutBuilder.setTextStyled(viewHolder.valueTitle, Tr.trans("Value"));
        HomeLayoutBuilder.setTextStyled(viewHolder.valueView, rule.discount_value);
        HomeLayoutBuilder.setTextStyled(viewHolder.minimumTitle, Tr.trans("Minimum"));
        HomeLayoutBuilder.setTextStyled(viewHolder.minimumValue, rule.discount_minimum);
        HomeLayoutBuilder.setTextStyled(viewHolder.dateTitle, Tr.trans("Expiration date"));
        HomeLayoutBuilder.setTextStyled(viewHolder.dateValue, rule.date_to_display);
        // The gift row appears only when the rule has a gift product with a positive id and a
        // non-empty name. Otherwise both gift views are hidden, so a recycled card does not keep
        // another rule's gift.
        if (rule.gift_product_id > 0 && !ToolsCore.isNullOrEmpty(rule.gift_product_name)) {
            HomeLayoutBuilder.setTextStyled(viewHolder.giftTitle, Tr.trans("Gift product:"));
            HomeLayoutBuilder.setTextStyled(viewHolder.giftValue, rule.gift_product_name);
            viewHolder.giftValue.setOnClickListener(view -> {
                activity.openProductPage(rule.gift_product_id, rule.gift_product_id_attribute, rule.gift_product_name);
            });
            viewHolder.giftTitle.setVisibility(View.VISIBLE);
            viewHolder.giftValue.setVisibility(View.VISIBLE);
        } else {
            viewHolder.giftTitle.setVisibility(View.GONE);
            viewHolder.giftValue.setVisibility(View.GONE);
        }
        viewHolder.useButton.setText(Tr.trans("Use"));
        // Padding is set after styling, so these values replace any padding the styling applied;
        // top and bottom padding are 0.
        HomeLayoutBuilder.styleCustomButton(viewHolder.useButton, true);
        viewHolder.useButton.setPadding(padding, 0, padding, 0);
        // The lambda captures this bind's rule, so tapping Use adds the rule the card is currently
        // showing.
        viewHolder.useButton.setOnClickListener(view -> {
            activity.addDiscount(rule);
        });
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @Override
    public long getItemId(int position) {
        // The item id is the adapter position, so ids follow list order rather than rule identity.
        return position;
    }

    @Override
    public DiscountAdapter.DiscountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The item layout's root must be a CardView for this cast. styleCard and styleDivider run
        // once per inflated card, not on each bind.
        CardView cardView = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discount_item, viewGroup, false);
        ButtonStyler.styleCard(cardView);
        DiscountViewHolder discountViewHolder = new DiscountViewHolder(cardView);
        ButtonStyler.styleDivider(discountViewHolder.separator);
        return discountViewHolder;
    }


    /**
     * Holds every label, the Use button and the divider, looked up once from the inflated card.
     */
    class DiscountViewHolder extends RecyclerView.ViewHolder {
        TextView codeLabel;
        TextView nameTitle;
        TextView nameValue;
        TextView quantityTitle;
        TextView quantityValue;
        TextView valueTitle;
        TextView valueView;
        TextView minimumTitle;
        TextView minimumValue;
        TextView dateTitle;
        TextView dateValue;
        TextView giftTitle;
        TextView giftValue;
        CustomButton useButton;
        View separator;

        DiscountViewHolder(View view) {
            super(view);
            this.useButton = view.findViewById(R.id.discountItemButtonUse);
            this.codeLabel = view.findViewById(R.id.discountItemLabelCode);
            this.nameTitle = view.findViewById(R.id.discountItemLabelNameLabel);
            this.nameValue = view.findViewById(R.id.discountItemLabelName);
            this.quantityTitle = view.findViewById(R.id.discountItemLabelQuantityLabel);
            this.quantityValue = view.findViewById(R.id.discountItemLabelQuantity);
            this.valueTitle = view.findViewById(R.id.discountItemLabelValueLabel);
            this.valueView = view.findViewById(R.id.discountItemLabelValue);
            this.minimumTitle = view.findViewById(R.id.discountItemLabelMinimumLabel);
            this.minimumValue = view.findViewById(R.id.discountItemLabelMinimum);
            this.dateTitle = view.findViewById(R.id.discountItemLabelDateToLabel);
            this.dateValue = view.findViewById(R.id.discountItemLabelDateTo);
            this.giftTitle = view.findViewById(R.id.discountItemLabelGiftProductLabel);
            this.giftValue = view.findViewById(R.id.discountItemLabelGiftProduct);
            this.separator = view.findViewById(R.id.discountItemSeparator);
        }
    }
}
