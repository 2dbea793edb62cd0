/*
 * Models product attribute groups, their attributes and the combinations built from them.
 * CombinationDetail joins a combination id to an attribute group id and an attribute id, linking
 * Combination entries to AttributeGroup and Attribute entries.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import java.util.ArrayList;
import java.util.List;

public class CombinationCore {
    public class AttributeGroup {
        public int id_attribute_group=0;
        public List<Attribute> attributes;
        public String name=null;
        public String group_type=null;
        public String public_name=null;
        /**
         * Held as a string rather than an int, so callers must parse it before doing arithmetic.
         */
        public String attributes_count=null;
    }

    public class Attribute {
        public int id_attribute=0;
        public int position=0;
        public String name=null;
        public String color=null;
        public String pattern=null;
        public String default_on=null;
    }

    public class CombinationDetail {
        public int id_product_attribute, id_attribute_group, id_attribute;
        public String reference=null;
        public String group_type=null;
        public String attribute_color=null;
    }

    /**
     * Extends ProductionCore and adds the combination id, reference, designation text and a list
     * of integer quantity-discount values.
     */
    public class Combination extends ProductionCore {
        public int id_product_attribute;
        public String reference=null;
        public String attribute_designation=null;
        public ArrayList<Integer> quantity_discounts=null;
    }
}
