/*
 * Plain data holders for layered navigation filters: a FilterBlock carries a list of Filter
 * objects, each Filter maps string keys to FilterValue entries, and the nested constant classes
 * give the integer codes and string kinds that filters are tagged with. FilterValue has a
 * package-private constructor, so code in other packages can only create one through
 * Filter.newFilterValue.
 */
package ir.torravel.prestashop.Modules;

import java.util.ArrayList;
import java.util.HashMap;

public class Blocklayered {
    /**
     * SliderFilterTypes and FilterTypes both number their codes from 0, so the same int means
     * different things in each set.
     */
    public static class SliderFilterTypes {
        public static final int SLIDER = 0;
        public static final int INPUT_AREAS = 1;
        public static final int LIST_OF_VALUES = 2;
    }

    public static class FilterTypes {
        public static final int CHECKBOX = 0;
        public static final int RADIO = 1;
        public static final int SELECT = 2;
    }

    public static class FilterLiteTypes {
        public static final String ID_ATTRIBUTE_GROUP = "id_attribute_group";
        public static final String ID_FEATURE = "id_feature";
        public static final String CATEGORY = "category";
        public static final String QUANTITY = "quantity";
        public static final String MANUFACTURER = "manufacturer";
        public static final String CONDITION = "condition";
    }

    public static class FilterValue {
        public String name = null;
        public String color = null;
        public String pattern = null;
        public String checked = null;
        public String no_filters = null;
        public int nbr = 0;
        public long value = 0;
        public int position = 0;

        FilterValue() {

        }
    }

    public static class Filter {
        /**
         * A HashMap has no defined iteration order, so walking values gives no ordering;
         * values_order is a separate list of strings kept beside the map.
         */
        public HashMap<String, FilterValue> values = null;
        public ArrayList<ArrayList<Integer>> list_of_values = null;
        public ArrayList<String> values_order = null;
        public String type_lite = null, name = null, unit = null, slider = null, is_color_group = null, min = null, max = null;
        public int filter_type = 0, id_key = 0;
        /**
         * step starts at 1, and filter_type and id_key start at 0; a filter_type of 0 equals both
         * FilterTypes.CHECKBOX and SliderFilterTypes.SLIDER.
         */
        public float step = 1;
        public Object panel=null, adapter=null;

        public FilterValue newFilterValue() {
            return new FilterValue();
        }
    }

    public static class FilterBlock {
        public ArrayList<Filter> filters = null;
        public int hide_0_values = 0, show_qties = 0;
    }
}
