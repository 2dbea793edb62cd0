/*
 * Models customer addresses and the country, state and city tree used to fill them, plus the
 * request data and response wrappers for deleting, registering, listing and setting addresses.
 * Countries hold states and states hold cities as nested lists, each null until filled. Each
 * Response class pairs ResponseCore with one data object in its data field. GetAddressesData adds
 * lookup of a listed address by id and a check on whether a separate invoice address applies.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.Modules.KfaDeliveryTime;

import java.util.ArrayList;

public class AddressCore {
    public static class Address{
        public String address1, address_display, alias, postcode, city, firstname, lastname, other, phone, phone_mobile, dni;
        public int id_address, id_country, id_state, id_state_prestacart, id_city_prestacart;
        /**
         * Flags stored as bytes and starting at 0, the same 0/1 style that isInvoiceEnabled
         * compares against.
         */
        public byte selected_for_delivery=0, selected_for_invoice=0;
    }
    public static class Country{
        public ArrayList<State> states = null;
        public int id_country=0;
        public String name=null;
        public String zip_code_format=null;
        public byte contains_states=0, contains_cities=0, need_zip_code=0, need_identification_number=0;
        /**
         * Default city name and default state and city ids for this country; they stay null and 0
         * until set.
         */
        public String city_default=null;
        public int id_state_default=0;
        public int id_city_default=0;
    }
    public static class State{
        public ArrayList<City> cities=null;
        public int id_state=0;
        public String name=null;
    }
    public static class City{
        public int id_city = 0;
        public String name = null;
    }
    public static class DeleteAddressData extends DataCore {
        public int id_address=0;
    }
    public static class RegisterAddressData extends DataCore {
        public Address address=null;
    }
    /**
     * Extends CommonGetCartData, so this data also carries the saved-carts fields defined in
     * CartCore.
     */
    public static class SetAddressesData extends CartCore.CommonGetCartData {
        public ArrayList<CarrierCore.Carrier> carriers=null;
        public KfaDeliveryTime.Data delivery_time=null;
        public byte display_choose_carrier_heading=0;
        public byte edit_address=0;
        public byte virtual_cart=0;
        public byte recyclable_pack_allowed=0;
        public byte recyclable=0;
        public byte gift_allowed=0;
        public String gift_price_display=null;
        public byte gift=0;
        public String gift_message=null;
        public byte can_display_cgv=0;
        public String cgv_display=null;
        public String cgv_warning=null;

        public String cart_advance_4 = null;
        public String static_top_4=null;
        public String static_bottom_4=null;
    }
    public static class GetAddressesData extends CartCore.CommonGetCartData {
        /**
         * Package-private unlike its siblings, so only code in this package reads it directly;
         * isInvoiceEnabled is the public way to use it.
         */
        byte can_display_same = 0;
        public ArrayList<String> address_titles;
        public String old_message;
        public byte remove_invoice_address = 0;
        public byte virtual_cart=0;
        public String id_address_delivery_label;
        public String id_address_invoice_label;
        public int id_country_default;
        public ArrayList<Address> addresses=null;
        public ArrayList<Country> countries=null;
        public String cart_advance_3 = null;
        public String static_top_3=null;
        public String static_bottom_3=null;
        public String firstname=null;
        public String lastname=null;

        /**
         * Linear scan that returns the first address whose id_address matches, or null when the
         * list is null, empty or has no match. With ids 5 and 9 and a request for 9, the second
         * entry is returned; if two entries shared an id, the earlier one would win.
         */
        public Address GetAddress(int id_address){
            if(this.addresses==null)
                return null;

            int i;
            for(i=0; i< addresses.size(); i++){
                if(addresses.get(i).id_address==id_address)
                    return addresses.get(i);
            }

            return null;
        }

        /**
         * Needs can_display_same to be exactly 1 and remove_invoice_address exactly 0: values 1
         * and 0 give true, 1 and 1 give false, and any value other than 1 in can_display_same
         * gives false.
         */
        public boolean isInvoiceEnabled(){
            return this.can_display_same==1 && this.remove_invoice_address==0;
        }
    }

    public static class DeleteAddressResponse extends ResponseCore {public DeleteAddressData data;}
    public static class RegisterAddressResponse extends ResponseCore {public RegisterAddressData data;}
    public static class SetAddressesResponse extends ResponseCore {public SetAddressesData data;}
    public static class GetAddressesResponse extends ResponseCore {public GetAddressesData data;}
}
