/*
 * Settings and option lists for choosing a delivery time: Data holds colour strings for each state
 * plus three maps keyed by integer, and Option describes one selectable slot.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;

import java.util.ArrayList;
import java.util.HashMap;

public class KfaDeliveryTime {
    public static String CHOOSE_DELIVERY_TIME = "Choose a delivery time:";
    public static String NO_DELIVERY_TIME = "No delivery time available!";

    public static class Option {
        public String value, description, date_display, time_display, date_start, date_end;
        /**
         * selected and disabled are byte flags that default to 0, not booleans.
         */
        public byte selected = 0, disabled = 0;
    }

    public static class Data extends DataCore {
        public String bg, fg, required_bg, required_fg, disabled_bg, disabled_fg, approximate_bg, approximate_fg;
        public HashMap<Integer, Byte> required = null;
        public HashMap<Integer, String> approximate = null;
        public HashMap<Integer, ArrayList<Option>> options = null;
        public byte display_heading = 0, use_compact_layout = 0;
    }
}
