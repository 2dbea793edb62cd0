/*
 * Lists referral friends in one of two modes, fixed at construction. Mode 0 reads data.invitations
 * into the pending_friend card; any other mode reads data.friends into the registered_friend card.
 * The mode decides which list is read, which layout is inflated, which view ids the holder looks
 * up and which fields onBindViewHolder fills, so all four must agree. Pending rows get a resend
 * button that calls the activity's resendInvitation; registered rows show order and
 * sponsored-customer counts.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.ReferralbyphoneActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import java.util.ArrayList;

public class ReferralFriendsAdapter extends RecyclerView.Adapter<ReferralFriendsAdapter.FriendViewHolder> {
	
	private ArrayList<ReferralbyphoneCore.Friend> items;
	private ReferralbyphoneActivity activity;
	private ReferralbyphoneCore.GetReferralbyphoneData data;
	/**
	 * Read by binding, view creation and the holder, which must all see the same value.
	 */
	private int mode;
	
	public ReferralFriendsAdapter(ReferralbyphoneActivity activity, ReferralbyphoneCore.GetReferralbyphoneData data, int mode) {
		this.activity = activity;
		this.data = data;
		this.mode = mode;
		// mode 0 lists pending invitations, any other mode lists registered friends
		items = (mode == 0 ? data.invitations : data.friends);
	}
	
	@Override
	public void onBindViewHolder(FriendViewHolder holder, int position) {
		ReferralbyphoneCore.Friend item = items.get(position);
		HomeLayoutBuilder.setTextStyled(holder.nameView, item.name);
		holder.nameView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		HomeLayoutBuilder.setTextStyled(holder.identityLabelView, item.identity_label);
		HomeLayoutBuilder.setTextStyled(holder.identityView, item.identity);
		HomeLayoutBuilder.setTextStyled(holder.dateLabelView, item.date_label);
		HomeLayoutBuilder.setTextStyled(holder.dateView, item.date_display);
		// Holders in mode 0 have only the pending-card views, and holders in other modes have only
		// the registered-card views; the other branch's fields stay null, so this check must match
		// the one in FriendViewHolder.
		if (mode == 0) {
			holder.resendButton.setTexts(data.translate("Resend invitation"), "\ue823");
			// The resend button's enabled style follows can_send_invitations being 1; the click
			// listener is attached in both cases.
			HomeLayoutBuilder.styleCustomButton(holder.resendButton, data.can_send_invitations == 1);
			holder.resendButton.setOnClickListener(v -> activity.resendInvitation(item.id_referralbyphone));
		} else {
			HomeLayoutBuilder.setTextStyled(holder.ordersCountLabelView, data.translate("Placed orders"));
			// Counts are numbers converted with String.valueOf before styling, so 3 orders shows
			// as "3".
			HomeLayoutBuilder.setTextStyled(holder.ordersCountView, String.valueOf(item.orders_count));
			HomeLayoutBuilder.setTextStyled(holder.friendsCountLabelView, data.translate("Sponsored customers"));
			HomeLayoutBuilder.setTextStyled(holder.friendsCountView, String.valueOf(item.sponsored_friend_count));
		}
	}
	
	@Override
	public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// There is a single view type: the layout depends only on mode, so every row of one
		// adapter uses the same card.
		CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(mode == 0 ? R.layout.pending_friend : R.layout.registered_friend, parent, false);
		ButtonStyler.styleCard(card);
		return new FriendViewHolder(card, mode);
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class FriendViewHolder extends RecyclerView.ViewHolder {
		
		TextView nameView;
		TextView identityLabelView;
		TextView identityView;
		TextView dateLabelView;
		TextView dateView;
		CustomButton resendButton;
		TextView ordersCountLabelView;
		TextView ordersCountView;
		TextView friendsCountLabelView;
		TextView friendsCountView;
		
		/**
		 * Looks up the ids of the card inflated for the same mode; views that card does not have
		 * are left null.
		 */
		FriendViewHolder(View itemView, int mode) {
			super(itemView);
			if (mode == 0) {
				nameView = itemView.findViewById(R.id.pendingFriendLabelName);
				identityLabelView = itemView.findViewById(R.id.pendingFriendLabelIdentityLabel);
				identityView = itemView.findViewById(R.id.pendingFriendLabelIdentity);
				dateLabelView = itemView.findViewById(R.id.pendingFriendLabelDateLabel);
				dateView = itemView.findViewById(R.id.pendingFriendLabelDate);
				resendButton = itemView.findViewById(R.id.pendingFriendButtonResend);
			} else {
				nameView = itemView.findViewById(R.id.registeredFriendLabelName);
				identityLabelView = itemView.findViewById(R.id.registeredFriendLabelIdentityLabel);
				identityView = itemView.findViewById(R.id.registeredFriendLabelIdentity);
				dateLabelView = itemView.findViewById(R.id.registeredFriendLabelDateLabel);
				dateView = itemView.findViewById(R.id.registeredFriendLabelDate);
				ordersCountLabelView = itemView.findViewById(R.id.registeredFriendLabelOrdersCountLabel);
				ordersCountView = itemView.findViewById(R.id.registeredFriendLabelOrdersCount);
				friendsCountLabelView = itemView.findViewById(R.id.registeredFriendLabelFriendsCountLabel);
				friendsCountView = itemView.findViewById(R.id.registeredFriendLabelFriendsCount);
			}
		}
	}
}
