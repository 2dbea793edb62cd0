/*
 * Shows a list of account options as rows with an icon label and a title label, and each row opens
 * its option through AccountOptionCore.gotoOption when tapped. onCreateViewHolder inflates a row,
 * and the holder looks up its three views once; onBindViewHolder then fills them from the option
 * at the row's position.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;

import java.util.ArrayList;

public class AccountOptionAdapter extends RecyclerView.Adapter<AccountOptionAdapter.AccountOptionViewHolder> {

    private final ApiBaseActivity host;
    /**
     * The caller's list itself is kept, not a copy, so later changes to it appear only after the
     * adapter is notified.
     */
    private final ArrayList<AccountOptionCore.AccountOption> options;

    public AccountOptionAdapter(ApiBaseActivity host, ArrayList<AccountOptionCore.AccountOption> options) {
        this.host = host;
        this.options = options;
    }

    @Override
    public void onBindViewHolder(AccountOptionViewHolder holder, int position) {
        final AccountOptionCore.AccountOption accountOption = options.get(position);
        // The listener is set again on every bind, so a recycled row acts on its new option and
        // not on the one it showed before.
        holder.container.setOnClickListener(v -> AccountOptionCore.gotoOption(host, accountOption.action, accountOption.title));

        HomeLayoutBuilder.setTextStyled(holder.iconLabel, accountOption.icon);
        HomeLayoutBuilder.setTextStyled(holder.titleLabel, accountOption.title);
    }

    @Override
    public AccountOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_option_item, parent, false);
        return new AccountOptionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the option itself.
        return position;
    }

    static class AccountOptionViewHolder extends RecyclerView.ViewHolder {

        final TextView iconLabel;
        final TextView titleLabel;
        final View container;

        AccountOptionViewHolder(View v) {
            super(v);
            iconLabel = v.findViewById(R.id.accountOptionLabelIcon);
            titleLabel = v.findViewById(R.id.accountOptionLabelTitle);
            container = v.findViewById(R.id.accountOptionItemContainer);
        }
    }
}
