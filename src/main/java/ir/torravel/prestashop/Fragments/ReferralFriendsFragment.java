/*
 * Shows the referred friends list, or a warning label in its place when the response carries
 * friends_warning. When attached, it is registered on the ReferralbyphoneActivity as
 * friendsFragment. It builds its view only when a response with data is present.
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

import ir.torravel.prestashop.adapters.ReferralFriendsAdapter;

import java.util.ArrayList;

import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.createGradientBackground;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.isNullOrEmpty;
import static ir.torravel.prestashop.G.getConfiguration;

public class ReferralFriendsFragment extends ReferralBaseFragment {
    private TextView warningLabel;
    private RecyclerView recyclerView;

    private void setupList() {
        // A null friends list is replaced with an empty one inside the shared response before the
        // adapter receives it.
        if(response.data.friends == null)
            response.data.friends = new ArrayList<>();
        ReferralFriendsAdapter adapter = new ReferralFriendsAdapter(activity, response.data, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.commonRecyclerView);
        warningLabel = rootView.findViewById(R.id.friendsLabelWarning);
        // Hides the label when there is no warning; otherwise showWarning fills it in and hides
        // the list.
        if (isNullOrEmpty(response.data.friends_warning))
            warningLabel.setVisibility(View.GONE);
    }

    private void setupContent() {
        if (isNullOrEmpty(response.data.friends_warning))
            setupList();
        else
            showWarning();
    }

    private void showWarning() {
        warningLabel.setText(response.data.friends_warning);
        warningLabel.setBackground(createGradientBackground(getConfiguration().colors.warning_text_bg));
        warningLabel.setTextColor(fromHtml(getConfiguration().colors.warning_text_fg));
        // The list and the warning never show together, because the list is set up only when there
        // is no warning text.
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach must run first, since it assigns activity.
        activity.friendsFragment = this;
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
