package ir.torravel.prestashop.PrestaShopClasses;

import java.util.ArrayList;

public class FeatureCore {
    /**
     * hide_group_name 1 hides the group heading but keeps its features.
     */
    public class FeatureGroup {
        public String name;
        public byte hide_group_name = 0;
        /**
         * Lists default to null, not empty, when the data leaves them out.
         */
        public ArrayList<Feature> features = null;
    }

    public class Feature {
        public String name;
        public ArrayList<FeatureValue> values = null;
    }

    /**
     * value_type 1 is drawn as a "yes" icon, -1 as a "no" icon, anything else shows value.
     */
    public class FeatureValue {
        public String value;
        /**
         * The default 0 falls into the case that shows value.
         */
        public byte value_type = 0;
    }
}
