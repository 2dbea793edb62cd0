/*
 * Payment-method response: GetPaymentMethodsResponse wraps GetPaymentMethodsData, which lists
 * Payment entries with module, button, description, url, text, image and byte flags free and
 * is_internal. It also carries payment_type and static content blocks.
 */
package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;

public class PaymentCore {
    public class Payment {
        public String button, description, module;
        public String url = null, text = null, img = null;
        public byte free = 0, is_internal = 0;
    }

    public class GetPaymentMethodsData extends DataCore {
        public String payment_top = null;
        public String static_top_5 = null, static_bottom_5 = null;
        public int payment_type = 0;
        public ArrayList<Payment> payments = null;
    }

    public class GetPaymentMethodsResponse extends ResponseCore {
        public GetPaymentMethodsData data = null;
    }
}
