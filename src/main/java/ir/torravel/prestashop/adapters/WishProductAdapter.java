/*
 * Lists the customer's wishlist products as cards, each with a name, optional attributes and
 * reference, a cover image and a delete button. Text direction for the labels follows the app's
 * current localization on every bind. Taps go back to the hosting activity. Tapping the card opens
 * the product page. Tapping the delete button asks the activity to confirm removal, passing the
 * product ids, the name and the holder's current position.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class WishProductAdapter extends RecyclerView.Adapter<WishProductAdapter.WishProductViewHolder> {

    /**
     * Receives the product-page and removal callbacks, and serves as the context for image
     * loading.
     */
    private BaseActivity actions;
    /**
     * Held by reference, so the owner's changes to the list show here once the adapter is
     * notified.
     */
    private final ArrayList<ProductCore.CartProduct> products;

    public WishProductAdapter(BaseActivity activity, ArrayList<ProductCore.CartProduct> products) {
        this.actions = activity;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position){
        // Ids are positions, so they follow slots rather than products.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull WishProductViewHolder holder, int position) {
        ProductCore.CartProduct item = products.get(position);
        HomeLayoutBuilder.setTextStyled(holder.nameLabel, item.name);
        // is_rtl equal to 1 gives right-to-left text; any other value gives left-to-right.
        holder.nameLabel.setTextDirection(
                G.getLocalization().is_rtl == 1?
                        TextView.TEXT_DIRECTION_RTL:
                        TextView.TEXT_DIRECTION_LTR
        );

        // Empty attributes hide the label. The other branch sets it visible again, since holders
        // are reused across rows.
        if(ToolsCore.isNullOrEmpty(item.attributes)){
            holder.attributesLabel.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(holder.attributesLabel, item.attributes);
            holder.attributesLabel.setTextDirection(
                    G.getLocalization().is_rtl == 1?
                            TextView.TEXT_DIRECTION_RTL:
                            TextView.TEXT_DIRECTION_LTR
            );
            holder.attributesLabel.setVisibility(View.VISIBLE);
        }

        // Same rule as for attributes, applied to the reference label.
        if(ToolsCore.isNullOrEmpty(item.reference)){
            holder.referenceLabel.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(holder.referenceLabel, item.reference);
            holder.referenceLabel.setTextDirection(
                    G.getLocalization().is_rtl == 1?
                            TextView.TEXT_DIRECTION_RTL:
                            TextView.TEXT_DIRECTION_LTR
            );
            holder.referenceLabel.setVisibility(View.VISIBLE);
        }

        holder.deleteButton.setTexts(null,"\ue807");
        HomeLayoutBuilder.styleIconButton(holder.deleteButton, true);
        // The position is read when the button is tapped, not when the row is bound, so it matches
        // the row's current place after earlier removals. A holder no longer attached to the
        // adapter reports RecyclerView.NO_POSITION, which is -1.
        holder.deleteButton.setOnClickListener((v)->
                actions.confirmRemoveAlert(
                        item.id_product, item.id_product_attribute,
                        item.name, holder.getAdapterPosition()
                )
        );

        // The configured image type named "home" gives the size code that keys into the product's
        // cover map.
        String sizeCode = G.getConfiguration().image_types.get("home");
        // The cover is chosen by the size code configured for "home". A missing entry shows the
        // placeholder, so a recycled view does not keep its previous image.
        ImageCore.Image coverImage = item.cover.get(sizeCode);

        if(coverImage != null)
            ImageLoader.loadImage(actions, coverImage.url, holder.image);
        else
            ImageLoader.loadImageWithPlaceholder(actions, null, holder.image, R.drawable.placeholder);

        // A tap anywhere on the card opens the page for the same product and combination shown in
        // the row.
        holder.container.setOnClickListener((v)->
                actions.openProductPage(
                        item.id_product, item.id_product_attribute, item.name
                )
        );
    }

    @NonNull
    @Override
    public WishProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_product_item, parent, false);
        // The layout's root must be a CardView for this cast to succeed.
        ButtonStyler.styleCard((CardView)view);
        return new WishProductViewHolder(view);
    }

    class WishProductViewHolder extends RecyclerView.ViewHolder{

        CardView container;
        TextView nameLabel, attributesLabel, referenceLabel;
        CustomButton deleteButton;
        ImageView image;

        WishProductViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.wishProductItemContainer);
            nameLabel = itemView.findViewById(R.id.wishProductItemLabelName);
            attributesLabel = itemView.findViewById(R.id.wishProductItemLabelAttributes);
            referenceLabel = itemView.findViewById(R.id.wishProductItemLabelReference);
            deleteButton = itemView.findViewById(R.id.wishProductItemButtonDelete);
            image = itemView.findViewById(R.id.wishProductItemImageView);
        }
    }
}
