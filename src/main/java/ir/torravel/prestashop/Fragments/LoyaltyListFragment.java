/*
 * Lists loyalty orders in a RecyclerView built in code with 4 dp of padding above and below. When
 * attached, it registers itself on the LoyaltyActivity as pointsFragment. updateResponse stores a
 * new response and, once the view exists, passes its data to the adapter. Before then,
 * onCreateView builds the adapter from the stored response, or returns no view when there is none.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.Modules.LoyaltyCore.GetLoyaltyResponse;
import ir.torravel.prestashop.adapters.LoyaltyOrderAdapter;

import static ir.torravel.prestashop.CoreClasses.ToolsCore.dpToPx;

public class LoyaltyListFragment extends LoyaltyBaseFragment {
    private LoyaltyOrderAdapter adapter;

    public void updateResponse(GetLoyaltyResponse response) {
        setResponse(response);
        if (adapter != null)
            adapter.setLoyaltyData(response.data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loyaltyActivity.pointsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (response == null || response.data == null)
            return null;
        adapter = new LoyaltyOrderAdapter(response.data);
        RecyclerView ordersView = new RecyclerView(loyaltyActivity);
        ordersView.setPadding(0, dpToPx(4), 0, dpToPx(4));
        ordersView.setAdapter(adapter);
        ordersView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        return ordersView;
    }
}
