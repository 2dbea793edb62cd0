/*
 * Labels and payload shapes for a prepaid wallet: PrepaymentResponse carries a category, a balance
 * string and a list of LastActivity rows, and PrepaymentCancelResponse carries the id of one
 * activity with a balance string. The inner types are non-static, so creating one with new needs
 * an enclosing PrepaymentCore instance.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class PrepaymentCore {
    public static final String CREDITS = "Credits";
    public static final String CANCEL = "Cancel";
    public static final String DATE = "Date";
    public static final String STATUS = "Status";
    public static final String OPERATION = "Operation";
    public static final String ORDER_PRICE = "Order price";
    public static final String REFERENCE = "Reference";
    public static final String RECHARGE_MY_WALLET = "Recharge my wallet";
    public static final String CANCEL_PARTIAL_PAYMENT = "Cancel partial payment?";

    public class PrepaymentData extends DataCore {
        public ArrayList<LastActivity> activities = null;
        public int id_category;
        public String name_category = null;
        public String balance = null;
    }

    public class PrepaymentResponse extends ResponseCore {
        public PrepaymentData data = null;
    }

    /**
     * Each row has two ids. id_prepayment_last_activities has the same name as the id in
     * PrepaymentCancelData, and id_partial sits next to the is_partial byte flag.
     */
    public class LastActivity {
        public int id_partial;
        public String status;
        public String operation;
        public String reference;
        public String credits_display;
        public String date_add_display;
        public int id_prepayment_last_activities;
        public String price_display;
        public String pay;
        public byte is_partial;
    }

    public class PrepaymentCancelData extends DataCore {
        public int id_prepayment_last_activities;
        public String balance=null;
    }

    public class PrepaymentCancelResponse extends ResponseCore {
        public PrepaymentCancelData data = null;
    }
}
