/*
 * Login responses: LoginResponse wraps a LoginData payload, which adds account options and an
 * account icon to DataCore's errors, messages and translations.
 */
package ir.torravel.prestashop.CoreClasses;

import java.util.ArrayList;

public class LoginCore {
    public static class LoginData extends DataCore {
        public ArrayList<AccountOptionCore.AccountOption> account_options = null;
        public ImageCore.Image account_icon;
    }

    public static class LoginResponse extends ResponseCore {
        public LoginData data = null;
    }

}
