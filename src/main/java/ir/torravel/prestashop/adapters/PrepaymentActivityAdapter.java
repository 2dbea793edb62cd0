/*
 * Lists the latest prepayment activities from one PrepaymentData object. Each row shows the
 * operation, reference, date, price, credits and status, and partial entries also get pay and
 * cancel buttons. onCreateViewHolder fills the fixed, translated captions once per holder through
 * data.translate, and onBindViewHolder fills the values and buttons for each activity. Taps go
 * back to PrepaymentActivity: payPartial gets the partial's id, and confirmCancel gets the
 * activity's own id.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.PrepaymentActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Modules.PrepaymentCore;

public class PrepaymentActivityAdapter extends RecyclerView.Adapter<PrepaymentActivityAdapter.PrepaymentItemViewHolder> {

    /**
     * Both the row list and the caption translations come from this one object.
     */
    private PrepaymentCore.PrepaymentData data;
    private PrepaymentActivity activity;

    public PrepaymentActivityAdapter(PrepaymentActivity activity, PrepaymentCore.PrepaymentData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onBindViewHolder(PrepaymentItemViewHolder holder, int position) {
        // The row is read straight from data.activities, the same list that getItemCount measures.
        final PrepaymentCore.LastActivity lastActivity = data.activities.get(position);
        HomeLayoutBuilder.setTextStyled(holder.operationValue, lastActivity.operation);
        HomeLayoutBuilder.setTextStyled(holder.referenceValue, lastActivity.reference);
        HomeLayoutBuilder.setTextStyled(holder.dateValue, lastActivity.date_add_display);
        HomeLayoutBuilder.setTextStyled(holder.priceValue, lastActivity.price_display);
        HomeLayoutBuilder.setTextStyled(holder.creditsValue, lastActivity.credits_display);
        HomeLayoutBuilder.setTextStyled(holder.statusValue, lastActivity.status);

        // A recycled holder may come from a row whose buttons were hidden, so a partial row shows
        // them again.
        if (lastActivity.is_partial == 0) {
            // GONE removes both buttons from the layout, not just from sight.
            holder.payButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            // The pay button's text comes from the activity entry itself, while the cancel text is
            // translated through data.
            holder.payButton.setTexts(lastActivity.pay, "\ue802");
            holder.cancelButton.setTexts(data.translate("Cancel"), "\ue807");
            HomeLayoutBuilder.styleCustomButton(holder.payButton, true);
            HomeLayoutBuilder.styleCustomButton(holder.cancelButton, true);
            holder.payButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);

            // Pay passes id_partial, while cancel passes id_prepayment_last_activities, so the two
            // buttons act on different ids of the same entry.
            holder.payButton.setOnClickListener(v -> activity.payPartial(lastActivity.id_partial));
            holder.cancelButton.setOnClickListener(v -> activity.confirmCancel(lastActivity.id_prepayment_last_activities));
        }
    }

    @Override
    public int getItemCount() {
        return data.activities.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row order rather than the activity.
        return position;
    }

    @Override
    public PrepaymentItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prepayment_last_activity_item, parent, false);
        PrepaymentItemViewHolder holder = new PrepaymentItemViewHolder(v);

        // The captions are the same for every row, so they are set once when the holder is created
        // and not again on bind.
        HomeLayoutBuilder.setTextStyled(holder.operationLabel, data.translate("Operation"));
        HomeLayoutBuilder.setTextStyled(holder.referenceLabel, data.translate("Reference"));
        HomeLayoutBuilder.setTextStyled(holder.dateLabel, data.translate("Date"));
        HomeLayoutBuilder.setTextStyled(holder.priceLabel, data.translate("Order price"));
        HomeLayoutBuilder.setTextStyled(holder.creditsLabel, data.translate("Credits"));
        HomeLayoutBuilder.setTextStyled(holder.statusLabel, data.translate("Status"));
        return holder;
    }

    class PrepaymentItemViewHolder extends RecyclerView.ViewHolder {

        TextView operationLabel;
        TextView operationValue;
        TextView referenceLabel;
        TextView referenceValue;
        TextView dateLabel;
        TextView dateValue;
        TextView priceLabel;
        TextView priceValue;
        TextView creditsLabel;
        TextView creditsValue;
        TextView statusLabel;
        TextView statusValue;
        CustomButton payButton;
        CustomButton cancelButton;

        /**
         * Views are looked up once per holder, so binds don't search the view tree again.
         */
        PrepaymentItemViewHolder(View v) {
            super(v);
            operationLabel = v.findViewById(R.id.prepaymentItemLabelOperationLabel);
            operationValue = v.findViewById(R.id.prepaymentItemLabelOperation);
            referenceLabel = v.findViewById(R.id.prepaymentItemLabelReferenceLabel);
            referenceValue = v.findViewById(R.id.prepaymentItemLabelReference);
            dateLabel = v.findViewById(R.id.prepaymentItemLabelDateLabel);
            dateValue = v.findViewById(R.id.prepaymentItemLabelDate);
            priceLabel = v.findViewById(R.id.prepaymentItemLabelPriceLabel);
            priceValue = v.findViewById(R.id.prepaymentItemLabelPrice);
            creditsLabel = v.findViewById(R.id.prepaymentItemLabelCreditsLabel);
            creditsValue = v.findViewById(R.id.prepaymentItemLabelCredits);
            statusLabel = v.findViewById(R.id.prepaymentItemLabelStatusLabel);
            statusValue = v.findViewById(R.id.prepaymentItemLabelStatus);
            payButton = v.findViewById(R.id.prepaymentItemButtonPay);
            cancelButton = v.findViewById(R.id.prepaymentItemButtonCancel);
        }
    }
}
