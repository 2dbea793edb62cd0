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
     * Returns the translation for Str when one exists. Otherwise it returns Str itself, including
     * when no translation map was received.
     */
    public String translate(String Str) {
        return translations != null && translations.containsKey(Str) ? translations.get(Str) : Str;
    }
}
