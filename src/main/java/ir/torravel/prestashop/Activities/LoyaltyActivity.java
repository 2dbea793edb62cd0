/*
 * Shows loyalty information, points and vouchers in three tabbed fragments, all fed from a loyalty
 * reply held in a static field that must be filled before this screen starts.
 * confirmTransformation asks for confirmation and then sends a transform_loyalty request. The
 * checked reply replaces the static field and is pushed to each fragment built in setupTabs.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.FragmentListPagerAdapter;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.LoyaltyCore;
import ir.torravel.prestashop.Fragments.LoyaltyVouchersFragment;
import ir.torravel.prestashop.Fragments.LoyaltyInformationFragment;
import ir.torravel.prestashop.Fragments.LoyaltyListFragment;

import java.util.ArrayList;

public class LoyaltyActivity extends ApiBaseActivity {
    /**
     * If this is null, onCreate finishes at once without building any views. A successful
     * transformation reply replaces it.
     */
    static LoyaltyCore.GetLoyaltyResponse loyaltyResponse;
    /**
     * Text for the header or toolbar title.
     */
    static String title;

    /**
     * Set in setupTabs and null-checked before use, so a reply arriving before the tabs exist
     * updates only the static field.
     */
    public LoyaltyInformationFragment informationFragment;
    public LoyaltyListFragment pointsFragment;
    public LoyaltyVouchersFragment vouchersFragment;

    /**
     * Checks for an undecodable reply, then errors on the reply, then missing data, then errors on
     * the data. Only a reply that passes all four is stored and delivered. The points fragment
     * receives it through updateResponse, the other two through onLoyaltyResponse.
     */
    private void handleLoyaltyResponse(String response) {
        LoyaltyCore.GetLoyaltyResponse loyaltyResponse = ToolsCore.jsonDecode(response, LoyaltyCore.GetLoyaltyResponse.class);
        if (loyaltyResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (loyaltyResponse.hasError) {
            ToolsCore.displayErrors(this, loyaltyResponse.errors);
            return;
        }
        if (loyaltyResponse.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (loyaltyResponse.data.hasError) {
            ToolsCore.displayErrors(this, loyaltyResponse.data.errors);
            return;
        }
        LoyaltyActivity.loyaltyResponse = loyaltyResponse;
        if (informationFragment != null)
            informationFragment.onLoyaltyResponse(loyaltyResponse);
        if (pointsFragment != null)
            pointsFragment.updateResponse(loyaltyResponse);
        if (vouchersFragment != null)
            vouchersFragment.onLoyaltyResponse(loyaltyResponse);
    }

    private void requestTransformation() {
        // Sent with no parameters; the reply is routed back through handleResponse.
        pendingRequest = ApiRequester.requestWithLoading(this, "transform_loyalty", null);
    }

    /**
     * Each fragment gets the current reply before it is added to the pager. Titles are translated
     * through the reply data, so the reply must be non-null here, which onCreate ensures.
     */
    private void setupTabs() {
        TabLayout tabs = findViewById(R.id.loyaltyTabs);
        ViewPager pager = findViewById(R.id.loyaltyContainer);

        informationFragment = new LoyaltyInformationFragment();
        informationFragment.setResponse(loyaltyResponse);

        pointsFragment = new LoyaltyListFragment();
        pointsFragment.setResponse(loyaltyResponse);

        vouchersFragment = new LoyaltyVouchersFragment();
        vouchersFragment.setResponse(loyaltyResponse);

        ArrayList<Fragment> fragments = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(vouchersFragment);
            fragments.add(pointsFragment);
            fragments.add(informationFragment);
        } else {
            fragments.add(informationFragment);
            fragments.add(pointsFragment);
            fragments.add(vouchersFragment);
        }
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        ArrayList<String> tabTitles = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            tabTitles.add(loyaltyResponse.data.translate("Vouchers"));
            tabTitles.add(loyaltyResponse.data.translate("Points"));
            tabTitles.add(loyaltyResponse.data.translate("Information"));
            // Right-to-left layouts reverse the order and open the last tab. With three tabs that
            // is index 2, the information fragment.
            pager.setCurrentItem(tabs.getTabCount() - 1);
        } else {
            tabTitles.add(loyaltyResponse.data.translate("Information"));
            tabTitles.add(loyaltyResponse.data.translate("Points"));
            tabTitles.add(loyaltyResponse.data.translate("Vouchers"));
            pager.setCurrentItem(0);
        }
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null)
                tab.setText(tabTitles.get(i));
        }
        HomeLayoutBuilder.styleTabLayout(tabs);
    }

    public void confirmTransformation() {
        // Only the yes answer sends the request; closing the dialog otherwise sends nothing.
        ToolsCore.showDialogYesNo(this, loyaltyResponse.data.transformation_question, (dialog, which) -> requestTransformation());
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        switch (action) {
            case "transform_loyalty":
                handleLoyaltyResponse(response);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loyaltyResponse == null) {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_loyalty_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, title);
            setAccountOptionBreadCrumb("module-loyalty");
        } else {
            setContentView(R.layout.activity_loyalty);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        setupTabs();
    }
}
