/*
 * Response and payload shapes for saved carts: a list response carrying Cart entries, a delete
 * response holding one id_keyuppsavedcarts, and an invoice response pairing one Cart with a
 * LayoutCore.Layout. Every nested type is a non-static inner class, so creating one with new needs
 * an enclosing KeyuppsavedcartsCore instance.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class KeyuppsavedcartsCore {
    public class KeyuppsavedcartsData extends DataCore {
        public ArrayList<Cart> carts = null;
        public String load_warning = null;
    }

    public class KeyuppsavedcartsResponse extends ResponseCore {
        public KeyuppsavedcartsData data = null;
    }

    /**
     * Totals and dates are held only as display strings, with no numeric amount or date value to
     * calculate with.
     */
    public class Cart {
        public String total_display;
        public String date_add_display;
        public String name;
        public int id_cart;
        public int id_keyuppsavedcarts;
        public String url;
    }

    public class KeyuppsavedcartsDeleteData extends DataCore {
        public int id_keyuppsavedcarts;
    }

    public class KeyuppsavedcartsDeleteResponse extends ResponseCore {
        public KeyuppsavedcartsDeleteData data = null;
    }

    public class KeyuppsavedcartsGetInvoiceData extends DataCore {
        public String load_warning;
        public String title;
        public Cart cart;
        public LayoutCore.Layout layout;
    }

    public class KeyuppsavedcartsGetInvoiceResponse extends ResponseCore {
        public KeyuppsavedcartsGetInvoiceData data = null;
    }
}
