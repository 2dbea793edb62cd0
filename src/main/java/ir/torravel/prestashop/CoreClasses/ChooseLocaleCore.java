package ir.torravel.prestashop.CoreClasses;

/**
 * Texts of the language and currency chooser shown at start; empty values keep the layout's own.
 */
public class ChooseLocaleCore {
    public class ChooseLocale {
        /**
         * Fields the server omits decode as null.
         */
        public String free_text, language_text, currency_text, button_text;
    }
}
