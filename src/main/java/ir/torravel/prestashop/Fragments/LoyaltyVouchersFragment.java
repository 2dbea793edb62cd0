/*
 * Shows a list built by LoyaltyAdapter from the loyalty data, or instead a warning label when the
 * response carries no_discounts_text. It reuses the referral friends layout and hides whichever of
 * the list or the warning is not needed. It registers itself on the LoyaltyActivity as
 * vouchersFragment so that new responses can arrive through onLoyaltyResponse.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Modules.LoyaltyCore.GetLoyaltyResponse;
import ir.torravel.prestashop.adapters.LoyaltyAdapter;

import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.createGradientBackground;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.isNullOrEmpty;
import static ir.torravel.prestashop.G.getConfiguration;

public class LoyaltyVouchersFragment extends LoyaltyBaseFragment {
    private TextView warningLabel;
    private RecyclerView recyclerView;
    /**
     * Stays null while the warning is shown, and onLoyaltyResponse uses that to choose between
     * refreshing the list and building it.
     */
    private LoyaltyAdapter adapter;

    private void setupList() {
        adapter = new LoyaltyAdapter(loyaltyActivity, response.data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(loyaltyActivity, RecyclerView.VERTICAL, false));
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.commonRecyclerView);
        warningLabel = rootView.findViewById(R.id.friendsLabelWarning);
        // With no warning text the label is hidden at once. With warning text it keeps its
        // inflated visibility, and showWarning fills it in.
        if (isNullOrEmpty(response.data.no_discounts_text))
            warningLabel.setVisibility(View.GONE);
    }

    private void setupContent() {
        if (isNullOrEmpty(response.data.no_discounts_text))
            setupList();
        else
            showWarning();
    }

    private void showWarning() {
        warningLabel.setText(response.data.no_discounts_text);
        // The background and text colours come from the configured warning colours.
        warningLabel.setBackground(createGradientBackground(getConfiguration().colors.warning_text_bg));
        warningLabel.setTextColor(fromHtml(getConfiguration().colors.warning_text_fg));
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Stores the new response and refreshes the list, building it when vouchers replace the warning.
     */
    public void onLoyaltyResponse(GetLoyaltyResponse response) {
        setResponse(response);
        if (adapter != null)
            adapter.setData(response.data);
        else if (recyclerView != null && isNullOrEmpty(response.data.no_discounts_text)) {
            warningLabel.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupList();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs after super.onAttach, which sets loyaltyActivity.
        loyaltyActivity.vouchersFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (response == null || response.data == null)
            return null;
        View rootView = inflater.inflate(R.layout.fragment_referralbyphone_friends, container, false);
        bindViews(rootView);
        setupContent();
        return rootView;
    }
}
