package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;
import java.util.HashMap;

public class DataCore {
    public boolean hasError = false;
    public ArrayList<String> errors = null;
    public String message = null;
    public String empty_message = null;
    private HashMap<String, String> translations = null;

    /**
     * Returns the translation for text when one exists. Otherwise it returns text itself, including
     * when no translation map was received.
     */
    public String translate(String text) {
        return translations != null && translations.containsKey(text) ? translations.get(text) : text;
    }
}
