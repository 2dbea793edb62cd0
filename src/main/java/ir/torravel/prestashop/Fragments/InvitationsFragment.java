/*
 * Shows the referral invitations through a RecyclerView adapter built in onCreateView. onAttach
 * registers the fragment on the activity, which can then ask it to redraw one row or the whole
 * list.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.adapters.ReferralFriendsAdapter;

import java.util.ArrayList;

import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.styleCustomButton;

/**
 * Lists pending invitations with their resend buttons, under a button that invites a friend.
 */
public class InvitationsFragment extends ReferralBaseFragment {
    /**
     * Null until onCreateView runs, so refresh calls made before that are ignored rather than
     * failing.
     */
    private ReferralFriendsAdapter adapter;

    /**
     * Redraws the invitation at the given position after a resend.
     */
    public void refreshInvitation(int position) {
        // Redraws only that row; position must be a valid index in response.data.invitations.
        if (adapter != null)
            adapter.notifyItemChanged(position);
    }

    /**
     * Redraws the list after an invitation was added.
     */
    public void refreshInvitations() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity.invitationsFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (response == null || response.data == null)
            return null;
        View rootView = inflater.inflate(R.layout.fragment_referralbyphone_invitations, container, false);
        CustomButton inviteButton = rootView.findViewById(R.id.invitationsButtonInvite);
        inviteButton.setText(response.data.translate("Invite a friend"));
        // Like the resend buttons, it stays clickable; openAddInvitation shows any invitation warning.
        styleCustomButton(inviteButton, response.data.can_send_invitations == 1);
        inviteButton.setOnClickListener(v -> activity.openAddInvitation());
        // Gives the adapter an empty list when the server sent none, instead of null.
        if (response.data.invitations == null)
            response.data.invitations = new ArrayList<>();
        adapter = new ReferralFriendsAdapter(activity, response.data, 0);
        RecyclerView recyclerView = rootView.findViewById(R.id.commonRecyclerView);
        recyclerView.setAdapter(adapter);
        // A vertical list that keeps the normal order.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        return rootView;
    }
}
