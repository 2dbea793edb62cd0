package ir.torravel.prestashop.PrestaShopClasses;

import android.view.View;

import java.util.ArrayList;

public class CustomizationCore {
    /**
     * A product customization field, or a filled one in a cart or order. type is
     * ProductCore.Product.CUSTOMIZE_FILE (0) or CUSTOMIZE_TEXT (1); value is the text or the picked
     * file path, url the uploaded picture. input is the form view, never sent or stored.
     */
    public class CustomizationField {
        public int id_customization_field;
        public String name, value, url;
        public byte type = 0, required = 0;
        /**
         * transient keeps the view out of serialization. It is null until a form sets it.
         */
        public transient View input = null;
    }

    /**
     * Values entered on the product page, split into text and picture fields.
     */
    public class CartCustomization {
        public ArrayList<CustomizationField> text = null, picture = null;

        /**
         * A null list and an empty list both count as having no entries.
         */
        public boolean HasText() {
            return text != null && text.size() > 0;
        }

        public boolean HasPicture() {
            return picture != null && picture.size() > 0;
        }
    }
}
