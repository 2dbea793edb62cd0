/*
 * Holds data for customer verification and registration: identity fields, registration settings
 * flags, countries and genders, and the account data returned after registering. getIdentityType
 * picks among the IdentityTypes codes from which of mobile and email are present. String constants
 * name the after-registration actions.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.ArrayList;

public class CustomerCore {
    public class SendVerificationCodeData extends DataCore {
        public String email=null;
        public String mobile=null;
        /**
         * Separate from email and mobile; getIdentityType ignores it.
         */
        public String identity =null;
        public String after_registration_action=null;
        public String after_registration_link=null;
        public int seconds=0;
        public byte ignore_verification=0;
        public byte ignore_password_confirmation=0;
        public byte register_address=0;
        public byte newsletter=0;
        public byte optin=0;
        public byte need_phone=0;
        public byte need_other=0;
        public byte need_alias=0;
        public byte module_referralbyphone_enabled=0;
        public byte can_resend=0;
        public byte get_registration_settings=0;
        public byte recover_password=0;
        public byte new_customer=0;
        public byte customer_centric=0;
        public int id_country_default;
        public String referralbyphone_field_default;
        public String referralbyphone_field_hint;

        public ArrayList<AddressCore.Country> countries=null;
        public ArrayList<Gender> genders=null;

        /**
         * Returns Both (2) when mobile and email are both non-empty, Mobile (1) when only mobile
         * is, and Email (0) otherwise. That includes the case where both are empty; e.g. mobile
         * set and email null gives 1, while both null gives 0.
         */
        public int getIdentityType(){
            if(!ToolsCore.isNullOrEmpty(this.mobile) && !ToolsCore.isNullOrEmpty(this.email)){
                return IdentityTypes.Both;
            } else if(!ToolsCore.isNullOrEmpty(this.mobile)){
                return IdentityTypes.Mobile;
            }
            return IdentityTypes.Email;
        }
    }
    /**
     * Static, unlike SendVerificationCodeData, so it can be created without a CustomerCore
     * instance.
     */
    public static class RegisterCustomerData extends DataCore {
        public ImageCore.Image account_icon;
        public ArrayList<AccountOptionCore.AccountOption> account_options=null;
        public int id_address=0;
        public String email=null;
    }
    public class Gender{
        public int id_gender;
        public String name;
    }
    public class SendVerificationCodeResponse extends ResponseCore {
        public SendVerificationCodeData data=null;
    }
    public static class RegisterCustomerResponse extends ResponseCore{
        public RegisterCustomerData data=null;
    }

    public class Customer{
        public String firstname, lastname;
        public int id_gender, newsletter, optin;
    }

    public static class IdentityTypes{
        public final static int Email=0, Mobile=1, Both=2;
    }

    public static class AfterVerificationActions{
        public final static int GetRegistrationSettings=0, RecoverPassword=1;
    }

    public static class AfterRegistrationActions{
        /**
         * Same string values as OrderCore.RestrictionActions, so one comparison scheme works for
         * both.
         */
        public final static String AFTER_REGISTRATION_ACTION_URL_APPLICATION = "url_app", AFTER_REGISTRATION_ACTION_URL_BROWSER = "url_browser";
    }
}
