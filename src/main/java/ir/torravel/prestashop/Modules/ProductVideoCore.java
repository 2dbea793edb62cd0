/*
 * Holds the name, image and URL of one video as plain strings.
 */
package ir.torravel.prestashop.Modules;

public class ProductVideoCore {
    public static class Video {
        public String name, image, url;
    }
}
