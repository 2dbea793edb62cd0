/*
 * Shows a customer's loyalty orders as cards, one row per entry in the orders list of the current
 * loyalty data. Each row pairs four labels with the order's reference, date, points and points
 * status. The labels are translated through the same data object. setLoyaltyData swaps in a new
 * data object and rebinds every row. The data object and its orders list must be non-null before
 * the RecyclerView first asks for a count.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class LoyaltyOrderAdapter extends RecyclerView.Adapter<LoyaltyOrderAdapter.OrderViewHolder> {

    /**
     * Replaced whole by setLoyaltyData; it supplies both the rows and the label translations.
     */
    private LoyaltyCore.GetLoyaltyData loyaltyData;

    public LoyaltyOrderAdapter(LoyaltyCore.GetLoyaltyData data) {
        this.loyaltyData = data;
    }

    public void setLoyaltyData(LoyaltyCore.GetLoyaltyData data) {
        loyaltyData = data;
        // A full refresh is used because the new data may hold a different number of orders, so no
        // single-item change can be reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return loyaltyData.orders.size();
    }

    @Override
    public long getItemId(int position){
        // Ids are just positions, so an id names a slot rather than a particular order, and its
        // meaning changes after setLoyaltyData.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        LoyaltyCore.Order item = loyaltyData.orders.get(position);
        // Labels are translated on every bind, so a new data object with different translations
        // takes effect at the next refresh.
        HomeLayoutBuilder.setTextStyled(holder.orderLabel, loyaltyData.translate("Order"));
        HomeLayoutBuilder.setTextStyled(holder.orderValue, item.order);

        HomeLayoutBuilder.setTextStyled(holder.dateLabel, loyaltyData.translate("Date"));
        HomeLayoutBuilder.setTextStyled(holder.dateValue, item.date_display);

        HomeLayoutBuilder.setTextStyled(holder.pointsLabel, loyaltyData.translate("Points"));
        HomeLayoutBuilder.setTextStyled(holder.pointsValue,item.points_display);

        HomeLayoutBuilder.setTextStyled(holder.stateLabel, loyaltyData.translate("Points Status"));
        HomeLayoutBuilder.setTextStyled(holder.stateValue, item.state);
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loyalty_order_item, parent, false);
        // The inflated layout's root must be a CardView, or this cast throws ClassCastException.
        ButtonStyler.styleCard((CardView) view);
        return new OrderViewHolder(view);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder{

        TextView orderLabel, orderValue, dateLabel, dateValue,
                pointsLabel, pointsValue, stateLabel, stateValue;

        OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            orderLabel = itemView.findViewById(R.id.loyaltyOrderLabelOrderLabel);
            orderValue = itemView.findViewById(R.id.loyaltyOrderLabelOrder);

            dateLabel = itemView.findViewById(R.id.loyaltyOrderLabelDateLabel);
            dateValue = itemView.findViewById(R.id.loyaltyOrderLabelDate);

            pointsLabel = itemView.findViewById(R.id.loyaltyOrderLabelPointsLabel);
            pointsValue = itemView.findViewById(R.id.loyaltyOrderLabelPoints);

            stateLabel = itemView.findViewById(R.id.loyaltyOrderLabelStateLabel);
            stateValue = itemView.findViewById(R.id.loyaltyOrderLabelState);
        }
    }
}
