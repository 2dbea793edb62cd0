/*
 * Lists saved carts as rows showing name, number (the cart id), total and date, with each label
 * translated by the KeyuppsavedcartsData object. Three buttons per row route to the
 * KeyuppsavedcartsActivity. Load asks to confirm loading the cart, Delete asks to confirm deleting
 * it and shows its name, and Download opens the item's URL through ToolsCore.openLink. Tapping the
 * row itself requests its invoice.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.KeyuppsavedcartsActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;

public class SavedCartsAdapter extends RecyclerView.Adapter<SavedCartsAdapter.SavedCartViewHolder> {
	
	/**
	 * Supplies both the rows and the label wording; getItemCount reads carts without a null check,
	 * so both data and carts must exist before the list is shown.
	 */
	private KeyuppsavedcartsCore.KeyuppsavedcartsData data;
	private KeyuppsavedcartsActivity activity;
	
	public SavedCartsAdapter(KeyuppsavedcartsActivity activity, KeyuppsavedcartsCore.KeyuppsavedcartsData data) {
		this.activity = activity;
		this.data = data;
	}
	
	@Override
	public void onBindViewHolder(SavedCartViewHolder holder, int position) {
		KeyuppsavedcartsCore.Cart item = data.carts.get(position);
		HomeLayoutBuilder.setTextStyled(holder.nameView, item.name);
		HomeLayoutBuilder.setTextStyled(holder.numberLabelView, data.translate("Number"));
		// The number shown is the numeric cart id, so id_cart 42 displays as "42".
		HomeLayoutBuilder.setTextStyled(holder.numberView, String.valueOf(item.id_cart));
		HomeLayoutBuilder.setTextStyled(holder.totalLabelView, data.translate("Total"));
		HomeLayoutBuilder.setTextStyled(holder.totalView, item.total_display);
		HomeLayoutBuilder.setTextStyled(holder.dateLabelView, data.translate("Date"));
		HomeLayoutBuilder.setTextStyled(holder.dateView, item.date_add_display);
		holder.loadButton.setTexts(data.translate("Load"), "\ue802");
		holder.downloadButton.setTexts(data.translate("Download"), "\ue805");
		holder.deleteButton.setTexts(data.translate("Delete"), "\ue807");
		// All three buttons are styled as enabled on every row.
		HomeLayoutBuilder.styleCustomButton(holder.loadButton, true);
		HomeLayoutBuilder.styleCustomButton(holder.downloadButton, true);
		HomeLayoutBuilder.styleCustomButton(holder.deleteButton, true);
		// Load and delete pass id_keyuppsavedcarts, while the Number label shows id_cart; these
		// are separate fields.
		holder.loadButton.setOnClickListener(v -> activity.confirmLoadCart(item.id_keyuppsavedcarts));
		holder.downloadButton.setOnClickListener(v -> ToolsCore.openLink(activity, item.url, 0, item.name));
		holder.deleteButton.setOnClickListener(v -> activity.confirmDeleteCart(item.id_keyuppsavedcarts, item.name));
		// The listener is on the root view. Taps on the buttons go to their own listeners, and
		// taps elsewhere on the row request the invoice.
		holder.rootView.setOnClickListener(v -> activity.requestInvoice(item.id_keyuppsavedcarts));
	}
	
	@Override
	public SavedCartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.keyuppsavedcarts_saved_cart_item, parent, false);
		return new SavedCartViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return data.carts.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Position is used as the id.
		return position;
	}
	
	/**
	 * Holds the row root plus ten views found by id, looked up once per created holder.
	 */
	class SavedCartViewHolder extends RecyclerView.ViewHolder {
		
		View rootView;
		TextView nameView;
		TextView numberLabelView;
		TextView numberView;
		TextView totalLabelView;
		TextView totalView;
		TextView dateLabelView;
		TextView dateView;
		CustomButton loadButton;
		CustomButton downloadButton;
		CustomButton deleteButton;
		
		SavedCartViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			nameView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelName);
			numberLabelView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelNumberLabel);
			numberView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelNumber);
			totalLabelView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelTotalLabel);
			totalView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelTotal);
			dateLabelView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelDateLabel);
			dateView = itemView.findViewById(R.id.keyuppsavedcartsItemLabelDate);
			loadButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonLoad);
			downloadButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonDownload);
			deleteButton = itemView.findViewById(R.id.keyuppsavedcartsItemButtonDelete);
		}
	}
}
