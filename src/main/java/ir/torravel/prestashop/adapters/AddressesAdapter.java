/*
 * Feeds a RecyclerView with one card per saved address. onCreateViewHolder inflates the card and
 * styles it and its divider once per holder. onBindViewHolder fills in the alias and the display
 * text, and wires the edit and delete icon buttons back to the owning AddressesActivity with that
 * address's id. The constructor keeps the caller's list reference, so the activity must notify the
 * adapter after changing that list.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.AddressesActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;

import java.util.ArrayList;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.AddressViewHolder> {

    private AddressesActivity activity;
    private final ArrayList<AddressCore.Address> addresses;

    public AddressesAdapter(AddressesActivity activity, ArrayList<AddressCore.Address> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public void onBindViewHolder(AddressViewHolder viewHolder, int position) {
        // The address is final so each click lambda captures this row's address object instead of
        // reading the list again when tapped.
        final AddressCore.Address address = addresses.get(position);

        HomeLayoutBuilder.setHeadingText(viewHolder.aliasLabel, address.alias);
        HomeLayoutBuilder.setTextStyled(viewHolder.addressLabel, address.address_display);

        // setTexts gets no text and one private-use character, and styleIconButton then styles the
        // button as an icon button; this runs on every bind because holders are reused across
        // rows.
        viewHolder.editButton.setTexts(null, "\ue808");
        HomeLayoutBuilder.styleIconButton(viewHolder.editButton, true);
        // The listener is replaced on each bind, so a recycled holder sends the id of the address
        // it now shows, not of an earlier row.
        viewHolder.editButton.setOnClickListener(v -> activity.openEditAddress(address.id_address));

        viewHolder.deleteButton.setTexts(null, "\ue807");
        HomeLayoutBuilder.styleIconButton(viewHolder.deleteButton, true);
        viewHolder.deleteButton.setOnClickListener(v -> activity.confirmDeleteAddress(address.id_address));
    }

    @Override public int getItemCount() {
        return addresses.size();
    }

    /**
     * The id is just the position, so ids follow the row's place in the list rather than the
     * address itself.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    /**
     * Card and divider styling does not depend on the row, so it is done here once per new holder
     * instead of on every bind.
     */
    @Override public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView view = (CardView) LayoutInflater.from(parent.getContext())
            .inflate(R.layout.addresses_item, parent, false);
        ButtonStyler.styleCard(view);
        AddressViewHolder viewHolder = new AddressViewHolder(view);
        ButtonStyler.styleDivider(viewHolder.separatorView);
        return viewHolder;
    }

    /**
     * Holds the child views found by id once, so binding a reused card needs no further
     * findViewById calls.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView aliasLabel;
        TextView addressLabel;
        CustomButton editButton;
        CustomButton deleteButton;
        View separatorView;

        AddressViewHolder(View view) {
            super(view);
            aliasLabel = view.findViewById(R.id.addressesItemLabelAlias);
            addressLabel = view.findViewById(R.id.addressesItemLabelAddressDisplay);
            editButton = view.findViewById(R.id.addressesItemButtonEdit);
            deleteButton = view.findViewById(R.id.addressesItemButtonDelete);
            separatorView = view.findViewById(R.id.addressesItemSeparator);
        }
    }
}
