package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ImageCore;

/**
 * Manufacturer is non-static, so creating one in code needs an enclosing ManufacturerCore.
 */
public class ManufacturerCore {
    /**
     * Brand shown in a manufacturer slider; image may be null.
     */
    public class Manufacturer {
        public int id_manufacturer;
        public String name;
        public ImageCore.Image image = null;
    }
}
