/*
 * Holds data for a contact form: contacts to choose from, an option list for orders and per-key
 * option lists for ordered products, each Option being a label with an int value.
 * AddContactResponse carries only a plain DataCore.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactCore {
    public class GetContactData extends DataCore{
        /**
         * Both are ints rather than the byte flags used elsewhere in these classes.
         */
        public int can_display_reference, is_logged;
        public String identity_label;
        public ArrayList<Contact> contacts = null;
        public ArrayList<Option> order_list = null;
        /**
         * Maps an integer key to its own option list alongside order_list; null until set.
         */
        public HashMap<Integer, ArrayList<Option>> ordered_product_list = null;
    }

    public class Contact {
        public int id_contact;
        public String name, description;
    }

    public class Option {
        public String label;
        public int value;
    }

    public class GetContactResponse extends ResponseCore{
        public GetContactData data = null;
    }
    public class AddContactResponse extends ResponseCore{
        public DataCore data = null;
    }
}
