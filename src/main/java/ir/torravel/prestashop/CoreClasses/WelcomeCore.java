/*
 * Groups the welcome title, text and button strings carried in shop-info data.
 */
package ir.torravel.prestashop.CoreClasses;

public class WelcomeCore {

    public class Welcome
    {
        public String title;
        public String text;
        public String button;
    }

}
