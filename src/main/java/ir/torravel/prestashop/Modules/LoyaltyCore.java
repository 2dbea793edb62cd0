/*
 * Labels and payload shapes for a loyalty points screen: GetLoyaltyResponse wraps GetLoyaltyData,
 * which lists Order rows and Discount rows along with text fields for the messages around them.
 * The string constants hold English label texts. The inner types are non-static, so constructing
 * one directly needs an enclosing LoyaltyCore instance.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class LoyaltyCore {
    public static final String INFORMATION = "Information";
    public static final String POINTS = "Points";
    public static final String DETAILS = "Details";
    public static final String STATUS = "Status";
    public static final String CREATED = "Created";
    public static final String VOUCHERS = "Vouchers";
    public static final String CODE = "Code";
    public static final String VALUE = "Value";
    public static final String VALID_FROM = "Valid from";
    public static final String VALID_UNTIL = "Valid until";

    public class GetLoyaltyData extends DataCore {
        public ArrayList<Order> orders;
        public ArrayList<Discount> discounts;
        public String transformation_question = null;
        public String transformation_text = null;
        public String minimal_loyalty_text = null;
        /**
         * transformation_allowed is a byte flag that is 0 by default, and total_points is kept as
         * text rather than as a number.
         */
        public byte transformation_allowed = 0;
        public String total_points = null;
        public String no_discounts_text = null;
        public String categories = null;
    }

    public class GetLoyaltyResponse extends ResponseCore {
        public GetLoyaltyData data = null;
    }

    public class Order {
        public String points_display;
        public String date_display;
        public String state;
        public String order;
    }

    /**
     * Every field, value included, is a string, so amounts and dates are held only in display
     * form.
     */
    public class Discount {
        public String value;
        public String details;
        public String date_to_display;
        public String date_from_display;
        public String date_add_display;
        public String state;
        public String code;
    }
}
