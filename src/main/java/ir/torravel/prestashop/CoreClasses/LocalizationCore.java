/*
 * Localization data: available languages and currencies, digit strings, a package-private
 * translation map and an is_rtl byte that defaults to 0. NotificationTopicCore builds language
 * topic names from Language.iso_code.
 */
package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalizationCore {
    public class Localization {
        public ArrayList<Language> languages = null;
        public ArrayList<Currency> currencies = null;
        public ArrayList<String> digits = null;
        HashMap<String, String> translations = null;
        public byte is_rtl = 0;
    }

    public class Language {
        public int id_lang;
        public String iso_code;
        public String name;
    }

    public class Currency {
        public int id_currency;
        public String name;
    }
}
