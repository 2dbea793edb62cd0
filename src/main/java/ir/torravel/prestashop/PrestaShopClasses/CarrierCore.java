/*
 * Describes one shipping carrier with display strings for cost and details, a selection flag, a
 * location-picking flag with its prompt text, and an error message. Carrier is a non-static inner
 * class, so creating one directly needs a CarrierCore instance.
 */
package ir.torravel.prestashop.PrestaShopClasses;

public class CarrierCore {
    public class Carrier{
        public int id_carrier=0;
        public String name=null;
        public String details=null;
        public String key=null;
        public String total_shipping_display=null;
        public String shipping_display=null;
        public String img=null;
        public byte is_selected=0;
        public byte need_location=0;
        public String pick_location_text=null;
        public String error=null;
    }


}
