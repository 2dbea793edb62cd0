/*
 * Labels and payload shapes for inviting friends: the get response lists registered friends and
 * pending invitations as Friend entries along with sharing settings, the add response returns one
 * new Friend, and the resend response returns an id with a date string. FriendType gives integer
 * codes for the two friend states. Every nested type is static, so each can be constructed without
 * a ReferralbyphoneCore instance.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ReferralbyphoneCore {
    public static final String INVITATIONS = "Invitations";
    public static final String RESEND_INVITATION = "Resend invitation";
    public static final String INFORMATION = "Information";
    public static final String SPONSORED_CUSTOMERS = "Sponsored customers";
    public static final String FRIENDS = "Friends";
    public static final String PLACED_ORDERS = "Placed orders";
    public static final String SEND_INVITATION = "Send invitation";
    public static final String INVITE_A_FRIEND = "Invite a friend";

    /**
     * The codes start at 0, so an int field left at its default equals PENDING.
     */
    public static class FriendType {
        public static final int PENDING = 0;
        public static final int REGISTERED = 1;
    }

    public static class ResendReferralbyphoneResponse extends ResponseCore {
        public ResendReferralbyphoneData data = null;
    }

    public static class ResendReferralbyphoneData extends DataCore {
        public int id_referralbyphone;
        public String date_display;
    }

    public static class AddReferralbyphoneResponse extends ResponseCore {
        public AddReferralbyphoneData data = null;
    }

    public static class AddReferralbyphoneData extends DataCore {
        public Friend invitation = null;
    }

    /**
     * buttons is a list of strings held next to a string-to-string map of button texts;
     * items_in_tablet, items_in_mobile and items_in_phablet are separate ints that default to 0.
     */
    public static class Sharing {
        public ArrayList<String> buttons;
        public HashMap<String, String> buttons_text;
        public String heading;
        public String text;
        public int items_in_tablet, items_in_mobile, items_in_phablet;
    }

    public static class GetReferralbyphoneResponse extends ResponseCore {
        public GetReferralbyphoneData data = null;
    }

    /**
     * The same record type fills the friends list, the invitations list and the add response;
     * orders_count and sponsored_friend_count stay 0 when they are not set.
     */
    public static class Friend {
        public String name;
        public String date_display;
        public String identity;
        public String date_label;
        public String identity_label;
        public int id_referralbyphone;
        public int orders_count = 0;
        public int sponsored_friend_count = 0;
    }

    public static class GetReferralbyphoneData extends DataCore {
        public String invitation_warning;
        public String sponsored_customers;
        public String discount_f_ord;
        public String friends_orders;
        public String sponsor_info;
        public String discount_acc;
        public String invitations_direction;
        public String empty_action;
        public String discount_ord;
        public String general_info;
        public ArrayList<Friend> friends = null;
        public ArrayList<Friend> invitations = null;
        public Sharing sharing = null;
        public String friends_warning = null;
        public byte can_send_invitations = 0;
        public String email_or_mobile_label;
    }
}
