/*
 * Shows a phone-referral screen as three tabs (information, invitations and friends), built from a
 * response that must already be in the static response field when the activity starts; without it,
 * the activity closes at once. The same response object is given to each fragment. Resend and add
 * results are written into its invitation list, and then the invitations fragment is told to
 * redraw. Tab order and titles are reversed for right-to-left localization.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.FragmentListPagerAdapter;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;
import ir.torravel.prestashop.Fragments.ReferralFriendsFragment;
import ir.torravel.prestashop.Fragments.InformationFragment;
import ir.torravel.prestashop.Fragments.InvitationsFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferralbyphoneActivity extends ApiBaseActivity {

    /**
     * The static fields are read in onCreate and outlive any single instance of the activity.
     */
    static String title;
    static ReferralbyphoneCore.GetReferralbyphoneResponse response;

    public ReferralFriendsFragment friendsFragment;
    public InformationFragment informationFragment;
    public InvitationsFragment invitationsFragment;

    /**
     * On success, finds the invitation with the same id, updates only its date_display, refreshes
     * that position and stops at the first match. If no invitation matches, only the message is
     * shown. The local response shadows the static field, which is reached through the class name.
     */
    private void handleResendResponse(final String jsonData) {
        final ReferralbyphoneCore.ResendReferralbyphoneResponse response = ToolsCore.jsonDecode(jsonData, ReferralbyphoneCore.ResendReferralbyphoneResponse.class);
        if (null != response) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (null != response.data) {
                if (response.data.hasError)
                    ToolsCore.displayErrors(this, response.data.errors);
                else {
                    for (int i = 0; i < ReferralbyphoneActivity.response.data.invitations.size(); i++)
                        if (ReferralbyphoneActivity.response.data.invitations.get(i).id_referralbyphone == response.data.id_referralbyphone) {
                            ReferralbyphoneActivity.response.data.invitations.get(i).date_display = response.data.date_display;
                            invitationsFragment.refreshInvitation(i);
                            break;
                        }
                    ToolsCore.displayInfo(response.data.message);
                }
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    @Override
    public boolean handleResponse(final boolean success, String requestId, final String action, final String response) {

        // Only resend replies are handled here; other actions accepted by the base class return
        // true with no effect.
        if (!super.handleResponse(success, requestId, action, response))
            return false;


        if ("resend_referralbyphone".equals(action)) {
            handleResendResponse(response);
        }

        return true;
    }

    /**
     * Request code 1 is an added invitation. It goes to the front when invitations_direction
     * equals "desc" exactly (case-sensitive) and is appended otherwise. A failed decode returns
     * without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK || null == data)
            return;

        switch (requestCode) {
            case 1:
                final ReferralbyphoneCore.AddReferralbyphoneData addResponse = ToolsCore.jsonDecode(data.getStringExtra("data"), ReferralbyphoneCore.AddReferralbyphoneData.class);

                if (null == addResponse)
                    return;

                if (response.data.invitations_direction.equals("desc"))
                    response.data.invitations.add(0, addResponse.invitation);
                else
                    response.data.invitations.add(addResponse.invitation);

                invitationsFragment.refreshInvitations();

                ToolsCore.displayInfo(addResponse.message);
                break;
        }
    }

    /**
     * Sends the resend request with a loading indicator; the reply is handled by
     * handleResendResponse.
     */
    public void resendInvitation(final int id_referralbyphone) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("id_referralbyphone", String.valueOf(id_referralbyphone));
        pendingRequest = ApiRequester.requestWithLoading(this, "resend_referralbyphone", params);
    }

    /**
     * Fragments and titles are built in matching order, so title i labels page i, and
     * right-to-left localization reverses both lists. The two listeners keep the pager and the tab
     * strip in step in both directions.
     */
    private void setupTabs() {

        final TabLayout tabs = findViewById(R.id.referralbyphoneTabs);
        final ViewPager container = findViewById(R.id.referralbyphoneContainer);

        informationFragment = new InformationFragment();
        informationFragment.setResponse(response);

        invitationsFragment = new InvitationsFragment();
        invitationsFragment.setResponse(response);

        friendsFragment = new ReferralFriendsFragment();
        friendsFragment.setResponse(response);

        ArrayList<Fragment> fragments = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(friendsFragment);
            fragments.add(invitationsFragment);
            fragments.add(informationFragment);
        } else {
            fragments.add(informationFragment);
            fragments.add(invitationsFragment);
            fragments.add(friendsFragment);
        }

        container.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(container));

        ArrayList<String> tabTitles = new ArrayList<>();
        if (G.getLocalization().is_rtl == 1) {
            tabTitles.add(response.data.translate("Friends"));
            tabTitles.add(response.data.translate("Invitations"));
            tabTitles.add(response.data.translate("Information"));
            // Moves the pager to index tabs.getTabCount() - 1; with three tabs, that is the
            // information page, which is also the page selected first in the left-to-right branch.
            container.setCurrentItem(tabs.getTabCount() - 1);
        } else {
            tabTitles.add(response.data.translate("Information"));
            tabTitles.add(response.data.translate("Invitations"));
            tabTitles.add(response.data.translate("Friends"));
            container.setCurrentItem(0);
        }

        // Titles are set only on tabs that exist, because getTabAt returns null past the last tab.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null)
                tab.setText(tabTitles.get(i));
        }

        HomeLayoutBuilder.styleTabLayout(tabs);
    }

    /**
     * A non-empty invitation_warning blocks adding and is shown instead. The data is handed over
     * through a static field, and request code 1 matches onActivityResult.
     */
    public void openAddInvitation() {

        if (!ToolsCore.isNullOrEmpty(response.data.invitation_warning)) {
            ToolsCore.displayWarning(response.data.invitation_warning);
            return;
        }

        AddInvitationActivity.referralData = response.data;
        startActivityForResult(new Intent(this, AddInvitationActivity.class), 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the static response is unset, there is nothing to show, so the activity finishes
        // before any layout work.
        if (null == response) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_referralbyphone_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, title);
            setAccountOptionBreadCrumb("module-referralbyphone");
        } else {
            setContentView(R.layout.activity_referralbyphone);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        setupTabs();
    }
}
