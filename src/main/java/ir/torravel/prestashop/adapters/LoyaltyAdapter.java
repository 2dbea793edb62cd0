/*
 * Lists loyalty discounts as styled cards. Each row shows label and value pairs for creation date,
 * value, code, validity range and status, with labels translated by the GetLoyaltyData object. A
 * Details button on each row shows that discount's details in an OK dialog on the LoyaltyActivity.
 * setData swaps the whole data object and redraws all rows, and getItemCount reports zero when
 * either the data or its discount list is null.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.LoyaltyActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;

public class LoyaltyAdapter extends RecyclerView.Adapter<LoyaltyAdapter.DiscountViewHolder> {
	/**
	 * Supplies both the rows (discounts) and the translated labels; it may be null, which
	 * getItemCount treats as an empty list.
	 */
	private LoyaltyCore.GetLoyaltyData data;
	private LoyaltyActivity activity;
	
	public LoyaltyAdapter(LoyaltyActivity activity, LoyaltyCore.GetLoyaltyData data) {
		this.data = data;
		this.activity = activity;
	}
	
	@Override
	public void onBindViewHolder(DiscountViewHolder holder, int position) {
		LoyaltyCore.Discount item = data.discounts.get(position);
		// Labels are translated again on every bind, so a new data object given to setData also
		// updates their wording.
		HomeLayoutBuilder.setTextStyled(holder.dateAddLabelView, data.translate("Created"));
		HomeLayoutBuilder.setTextStyled(holder.dateAddView, item.date_add_display);
		HomeLayoutBuilder.setTextStyled(holder.valueLabelView, data.translate("Value"));
		HomeLayoutBuilder.setTextStyled(holder.valueView, item.value);
		HomeLayoutBuilder.setTextStyled(holder.codeLabelView, data.translate("Code"));
		HomeLayoutBuilder.setTextStyled(holder.codeView, item.code);
		HomeLayoutBuilder.setTextStyled(holder.dateFromLabelView, data.translate("Valid from"));
		HomeLayoutBuilder.setTextStyled(holder.dateFromView, item.date_from_display);
		HomeLayoutBuilder.setTextStyled(holder.dateToLabelView, data.translate("Valid until"));
		HomeLayoutBuilder.setTextStyled(holder.dateToView, item.date_to_display);
		HomeLayoutBuilder.setTextStyled(holder.stateLabelView, data.translate("Status"));
		HomeLayoutBuilder.setTextStyled(holder.stateView, item.state);
		holder.detailsButton.setText(data.translate("Details"));
		// The button is styled as enabled on every row; the click lambda captures this row's item,
		// so the dialog shows the details of whichever discount was last bound to this holder.
		HomeLayoutBuilder.styleCustomButton(holder.detailsButton, true);
		holder.detailsButton.setOnClickListener(v -> ToolsCore.showDialogOk(activity, item.details));
	}
	
	@Override
	public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout root is cast to CardView so that ButtonStyler.styleCard styles it once per
		// created holder, not on each bind.
		CardView view = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.loyalty_discount_item, parent, false);
		ButtonStyler.styleCard(view);
		return new DiscountViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return data == null || data.discounts == null ? 0 : data.discounts.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids do not stay stable across setData calls.
		return position;
	}
	
	public void setData(LoyaltyCore.GetLoyaltyData data) {
		// Null is accepted and shows an empty list, because getItemCount checks for it.
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Caches the thirteen card views found by id once per holder, so binding only sets text and
	 * listeners.
	 */
	class DiscountViewHolder extends RecyclerView.ViewHolder {
		
		TextView dateAddLabelView;
		TextView dateAddView;
		TextView valueLabelView;
		TextView valueView;
		TextView codeLabelView;
		TextView codeView;
		TextView dateFromLabelView;
		TextView dateFromView;
		TextView dateToLabelView;
		TextView dateToView;
		TextView stateLabelView;
		TextView stateView;
		CustomButton detailsButton;
		
		DiscountViewHolder(View itemView) {
			super(itemView);
			dateAddLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelDateAddLabel);
			dateAddView = itemView.findViewById(R.id.loyaltyDiscountLabelDateAdd);
			valueLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelValueLabel);
			valueView = itemView.findViewById(R.id.loyaltyDiscountLabelValue);
			codeLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelCodeLabel);
			codeView = itemView.findViewById(R.id.loyaltyDiscountLabelCode);
			dateFromLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelDateFromLabel);
			dateFromView = itemView.findViewById(R.id.loyaltyDiscountLabelDateFrom);
			dateToLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelDateToLabel);
			dateToView = itemView.findViewById(R.id.loyaltyDiscountLabelDateTo);
			stateLabelView = itemView.findViewById(R.id.loyaltyDiscountLabelStateLabel);
			stateView = itemView.findViewById(R.id.loyaltyDiscountLabelState);
			detailsButton = itemView.findViewById(R.id.loyaltyDiscountButtonDetails);
		}
	}
}
