/*
 * Lists past orders as cards showing the reference, date, total paid, order state, payment method
 * and an optional download line, plus an action button and a details button. The adapter takes the
 * order list, the reordering flag and the payment type from one GetOrdersData object. Taps go back
 * to OrderHistoryActivity through requestOrderDetail and reorder, or to ToolsCore.openLink for
 * checkout. Because holders are recycled, each bind explicitly sets every optional part to visible
 * or gone.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderItemViewHolder> {

    private final ArrayList<OrderHistoryCore.Order> orders;
    /**
     * The activity receives the callbacks for the details, download and reorder taps.
     */
    private OrderHistoryActivity orderHistoryActivity;
    private boolean reorderingAllowed;
    /**
     * Passed on to ToolsCore.openLink when a checkout link is opened.
     */
    private byte paymentType;

    public OrderHistoryAdapter(OrderHistoryActivity orderHistoryActivity, OrderHistoryCore.GetOrdersData getOrdersData) {
        this.orderHistoryActivity = orderHistoryActivity;
        this.orders = getOrdersData.orders;
        // Only a value of exactly 1 turns reordering on; any other value leaves it off for every
        // row.
        reorderingAllowed = getOrdersData.reordering_allowed == 1;
        paymentType = getOrdersData.payment_type;
    }

    @Override
    public int getItemCount() {
        // A null order list counts as empty, giving zero rows instead of an exception.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {
        final OrderHistoryCore.Order order = orders.get(position);
        HomeLayoutBuilder.setTextStyled(holder.referenceLabel, order.reference);
        HomeLayoutBuilder.setTextStyled(holder.dateAddLabel, order.date_add_display);
        HomeLayoutBuilder.setTextStyled(holder.totalPaidLabel, Tr.trans("Total paid"));
        HomeLayoutBuilder.setTextStyled(holder.totalPaidValue, order.total_paid_display);
        HomeLayoutBuilder.setTextStyled(holder.orderStateLabel, Tr.trans("Order state"));
        holder.orderStateValue.setText(order.order_state);
        // The state badge takes its background and text colors from the order itself, so each
        // state can look different.
        holder.orderStateValue.setBackground(HomeLayoutBuilder.createGradientBackground(order.order_state_color_bg));
        holder.orderStateValue.setTextColor(ToolsCore.fromHtml(order.order_state_color_fg));
        // The payment row is hidden when the order has no payment method. Otherwise it is made
        // visible again, because a recycled card may have had it hidden.
        if (ToolsCore.isNullOrEmpty(order.payment)) {
            holder.paymentContainer.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(holder.paymentLabel, Tr.trans("Payment method"));
            HomeLayoutBuilder.setTextStyled(holder.paymentValue, order.payment);
            holder.paymentContainer.setVisibility(View.VISIBLE);
        }

        // The download line needs both has_download equal to 1 and a non-empty display text. Its
        // symbol opens the order detail, the same action as the details button.
        if (order.has_download == 1 && !ToolsCore.isNullOrEmpty(order.download_display)) {
            HomeLayoutBuilder.setTextStyled(holder.downloadLabel, order.download_display);
            HomeLayoutBuilder.setTextStyled(holder.downloadSymbol, "\ue805");
            holder.downloadSymbol.setOnClickListener(v -> orderHistoryActivity.requestOrderDetail(order.id_order));
            holder.downloadContainer.setVisibility(View.VISIBLE);
        } else holder.downloadContainer.setVisibility(View.GONE);

        // The action button has three cases. With reordering allowed, it reorders the order. With
        // reordering off and no payment url, the button and its spacer are both hidden. Otherwise
        // it becomes a Checkout button that opens the payment url. For example, reordering off
        // with payment_url set gives a Checkout button.
        if (reorderingAllowed) {
            holder.reorderButton.setTexts(Tr.trans("Reorder"), G.getLocalization().is_rtl == 1 ? "\ue817" : "\ue819");
            HomeLayoutBuilder.styleCustomButton(holder.reorderButton, true);
            holder.reorderButton.setOnClickListener(v -> orderHistoryActivity.reorder(order.id_order));
            holder.reorderButton.setVisibility(View.VISIBLE);
            // The spacer is shown or hidden together with the action button, so it appears only
            // alongside the button.
            holder.space.setVisibility(View.VISIBLE);
        } else if (ToolsCore.isNullOrEmpty(order.payment_url)) {
            holder.reorderButton.setVisibility(View.GONE);
            holder.space.setVisibility(View.GONE);
        } else {
            holder.reorderButton.setTexts(Tr.trans("Checkout"), "\ue81b");
            HomeLayoutBuilder.styleCustomButton(holder.reorderButton, true);
            holder.reorderButton.setOnClickListener(v -> ToolsCore.openLink(orderHistoryActivity, order.payment_url, paymentType, Tr.trans("Checkout")));
            holder.reorderButton.setVisibility(View.VISIBLE);
            holder.space.setVisibility(View.VISIBLE);
        }

        // The details button is shown on every card, with its icon glyph chosen by is_rtl.
        holder.detailsButton.setTexts(Tr.trans("Order detail"), G.getLocalization().is_rtl == 1 ? "\ue80e" : "\ue80f");
        HomeLayoutBuilder.styleCustomButton(holder.detailsButton, true);
        // reverseChildOrder reverses the current order of the button's children, so each bind of
        // a recycled holder flips them back.
        holder.detailsButton.reverseChildOrder();
        holder.detailsButton.setOnClickListener(v -> orderHistoryActivity.requestOrderDetail(order.id_order));
    }

    @Override
    public OrderHistoryAdapter.OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView itemView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        // The card styling is applied once per inflated card, not on each bind.
        ButtonStyler.styleCard(itemView);
        return new OrderHistoryAdapter.OrderItemViewHolder(itemView);
    }

    class OrderItemViewHolder extends RecyclerView.ViewHolder {
        TextView referenceLabel;
        TextView dateAddLabel;
        TextView totalPaidLabel;
        TextView totalPaidValue;
        TextView paymentLabel;
        TextView paymentValue;
        TextView orderStateLabel;
        TextView orderStateValue;
        TextView downloadLabel;
        TextView downloadSymbol;
        CustomButton detailsButton;
        CustomButton reorderButton;
        View space;
        View paymentContainer;
        View downloadContainer;

        OrderItemViewHolder(View v) {
            super(v);
            referenceLabel = v.findViewById(R.id.orderItemLabelReference);
            dateAddLabel = v.findViewById(R.id.orderItemLabelDateAdd);
            totalPaidLabel = v.findViewById(R.id.orderItemLabelTotalPaidLabel);
            totalPaidValue = v.findViewById(R.id.orderItemLabelTotalPaid);
            paymentLabel = v.findViewById(R.id.orderItemLabelPaymentLabel);
            paymentValue = v.findViewById(R.id.orderItemLabelPayment);
            orderStateLabel = v.findViewById(R.id.orderItemLabelOrderStateLabel);
            orderStateValue = v.findViewById(R.id.orderItemLabelOrderState);
            downloadLabel = v.findViewById(R.id.orderItemLabelDownload);
            downloadSymbol = v.findViewById(R.id.orderItemLabelDownloadSymbol);
            reorderButton = v.findViewById(R.id.orderItemButtonReorder);
            detailsButton = v.findViewById(R.id.orderItemButtonDetails);
            space = v.findViewById(R.id.orderItemSpace);
            paymentContainer = v.findViewById(R.id.orderItemPaymentContainer);
            downloadContainer = v.findViewById(R.id.orderItemDownloadContainer);
        }
    }
}
