/*
 * Shows instant-search product results in a RecyclerView. setItems replaces the contents of the
 * adapter's own list and refreshes it. Each bound row shows the product name and a cover image,
 * and tapping the row opens the product page through the ApiBaseActivity.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class InstantSearchAdapter extends RecyclerView.Adapter<InstantSearchAdapter.SearchItemViewHolder> {
	
	private ApiBaseActivity listener;
	private ArrayList<ProductCore.ProductItem> items;
	
	public InstantSearchAdapter(ApiBaseActivity listener) {
		this.listener = listener;
		// The adapter owns this list, and setItems copies entries into it instead of keeping the
		// caller's list.
		items = new ArrayList<>();
	}
	
	@Override
	public void onBindViewHolder(SearchItemViewHolder holder, int position) {
		ProductCore.ProductItem item = items.get(position);
		holder.rootView.setOnClickListener(v -> listener.openProductPage(item.id_product, item.id_product_attribute, item.name));
		HomeLayoutBuilder.setTextStyled(holder.titleView, item.name);
		holder.titleView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		// The cover map is looked up by the configured "home" image type; a missing cover passes a
		// null URL to ImageLoader rather than failing here.
		String type = G.getConfiguration().image_types.get("home");
		ImageCore.Image image = item.cover.get(type);
		ImageLoader.loadImage(listener, image == null ? null : image.url, holder.symbolView);
	}
	
	@Override
	public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_search_item, parent, false);
		return new SearchItemViewHolder(view);
	}
	
	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setItems(ArrayList<ProductCore.ProductItem> items) {
		// Clearing first means a null argument empties the results; notifyDataSetChanged then
		// redraws every row because no finer change is reported.
		this.items.clear();
		if (items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	class SearchItemViewHolder extends RecyclerView.ViewHolder {
		
		View rootView;
		TextView titleView;
		ImageView symbolView;
		
		SearchItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			titleView = itemView.findViewById(R.id.instantSearchItemTextView);
			symbolView = itemView.findViewById(R.id.instantSearchItemSymbolView);
		}
	}
}
