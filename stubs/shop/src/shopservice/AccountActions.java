// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Signing in: authentication, send_verification_code (the code goes to the shop's outbox),
 * verify_code (registration or password recovery) and register_customer (CustomerCore).
 */
class AccountActions {
    static final int RESEND_SECONDS = 60;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("authentication", AccountActions::authentication);
        actions.put("send_verification_code", AccountActions::sendCode);
        actions.put("verify_code", AccountActions::verifyCode);
        actions.put("register_customer", AccountActions::registerCustomer);
    }

    /** LoginCore.LoginData: the email field takes an email or a mobile. */
    static Object authentication(Req r) {
        String id = blank(r.p("email")), passwd = r.p("passwd");
        if (id == null)
            throw new ShopServer.Fail(r.t("An email address or mobile number is required."));
        if (passwd == null || passwd.isEmpty())
            throw new ShopServer.Fail(r.t("Password is required."));
        Shop.Customer c = r.shop.customerByEmail(id);
        if (c == null || !c.passwd.equals(passwd))
            throw new ShopServer.Fail(r.t("Authentication failed."));
        logIn(r, c);
        return accountData(r);
    }

    /** CustomerCore.SendVerificationCodeData for a new customer or a password recovery. */
    static Object sendCode(Req r) {
        String email = blank(r.p("email")), mobile = blank(r.p("mobile")), id = blank(r.p("email_or_mobile"));
        if (id != null) {
            if (id.contains("@"))
                email = id;
            else
                mobile = id;
        } else
            id = mobile != null ? mobile : email;
        if (id == null)
            throw new ShopServer.Fail(r.t("Enter an email or a mobile number."));
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new ShopServer.Fail(r.t("Invalid email address."));
        if (mobile != null && !mobile.matches("\\+?\\d{6,15}"))
            throw new ShopServer.Fail(r.t("Invalid mobile number."));
        boolean newCustomer = "1".equals(r.p("new_customer"));
        Shop.Customer c = r.shop.customerByEmail(id);
        if (newCustomer)
            used(r, email, mobile);
        else if (c == null)
            throw new ShopServer.Fail(r.t("No account is registered with this email or mobile."));
        Map<String, Object> d = identity(email, mobile, id);
        d.put("new_customer", newCustomer ? 1 : 0);
        d.put("recover_password", "1".equals(r.p("recover_password")) ? 1 : 0);
        if ("1".equals(r.p("get_registration_settings")))
            registrationSettings(r, d);
        if (r.shop.settings.skip_verification && "1".equals(r.p("can_ignore_verification"))) {
            d.put("ignore_verification", 1);
            if (newCustomer)
                r.shop.verified.add(id);
            else
                d.put("message", recover(r, c, id));
            return d;
        }
        String code = String.format("%05d", RANDOM.nextInt(100000));
        r.shop.codes.put(id, code);
        r.shop.outbox.add(new String[]{id, r.t("Your verification code:") + " " + code});
        d.put("message", r.t("A verification code has been sent to") + " " + id);
        d.put("can_resend", 1);
        d.put("seconds", RESEND_SECONDS);
        return d;
    }

    /** Checks the code sent to email_or_mobile; a code is good once. */
    static Object verifyCode(Req r) {
        String id = blank(r.p("email_or_mobile")), code = blank(r.p("verification_code"));
        if (id == null || code == null || !code.equals(r.shop.codes.get(id)))
            throw new ShopServer.Fail(r.t("The verification code is wrong."));
        r.shop.codes.remove(id);
        Map<String, Object> d = identity(id.contains("@") ? id : null, id.contains("@") ? null : id, id);
        if ("1".equals(r.p("recover_password"))) {
            d.put("message", recover(r, r.shop.customerByEmail(id), id));
            return d;
        }
        r.shop.verified.add(id);
        d.put("message", r.t("Verified:") + " " + id);
        if ("1".equals(r.p("get_registration_settings")))
            registrationSettings(r, d);
        return d;
    }

    /** CustomerCore.RegisterCustomerData; the new customer is logged in. */
    static Object registerCustomer(Req r) {
        String email = blank(r.p("email")), mobile = blank(r.p("mobile"));
        if (email == null && mobile == null)
            throw new ShopServer.Fail(r.t("Enter an email or a mobile number."));
        used(r, email, mobile);
        if (!r.shop.verified.contains(email) && !r.shop.verified.contains(mobile))
            throw new ShopServer.Fail(r.t("Verify your email or mobile first."));
        List<String> errors = new ArrayList<>();
        if (blank(r.p("firstname")) == null)
            errors.add(r.t("First name is required."));
        if (blank(r.p("lastname")) == null)
            errors.add(r.t("Last name is required."));
        if (r.p("passwd") == null || r.p("passwd").length() < 5)
            errors.add(r.t("The password must have at least 5 characters."));
        String sponsor = blank(r.p("sponsor_code"));
        Shop.Customer sp = sponsor == null ? null : r.shop.customerByEmail(sponsor);
        if (sponsor != null && sp == null)
            errors.add(r.t("The sponsor code is not valid."));
        boolean withAddress = "1".equals(r.p("register_address"));
        if (withAddress)
            addressErrors(r, errors);
        if (!errors.isEmpty())
            throw new ShopServer.Fail(errors.toArray(new String[0]));
        Shop.Customer c = new Shop.Customer();
        c.id_customer = r.shop.customers.stream().mapToInt(x -> x.id_customer).max().orElse(0) + 1;
        c.email = email;
        c.mobile = mobile;
        c.passwd = r.p("passwd");
        c.firstname = r.p("firstname").trim();
        c.lastname = r.p("lastname").trim();
        c.id_gender = r.i("id_gender");
        c.newsletter = r.i("newsletter");
        c.optin = r.i("optin");
        c.id_sponsor = sp == null ? 0 : sp.id_customer;
        r.shop.customers.add(c);
        r.shop.verified.remove(email);
        r.shop.verified.remove(mobile);
        logIn(r, c);
        Map<String, Object> d = accountData(r);
        d.put("email", email != null ? email : mobile);
        d.put("id_address", withAddress ? addAddress(r, c).id_address : 0);
        d.put("message", r.t("Your account has been created."));
        return d;
    }

    static void logIn(Req r, Shop.Customer c) {
        r.customer = c;
        if (r.guest != null)
            r.guest.id_customer = c.id_customer;
        if (r.cart != null)
            r.cart.id_customer = c.id_customer;
    }

    /** Gives the customer a new password and sends it to them; returns the message to show. */
    private static String recover(Req r, Shop.Customer c, String to) {
        c.passwd = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
        r.shop.outbox.add(new String[]{to, r.t("Your new password:") + " " + c.passwd});
        return r.t("Your new password has been sent to") + " " + to;
    }

    private static void used(Req r, String email, String mobile) {
        if (email != null && r.shop.customerByEmail(email) != null)
            throw new ShopServer.Fail(r.t("An account using this email address has already been registered."));
        if (mobile != null && r.shop.customerByEmail(mobile) != null)
            throw new ShopServer.Fail(r.t("An account using this mobile number has already been registered."));
    }

    private static Map<String, Object> identity(String email, String mobile, String id) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("email", email);
        d.put("mobile", mobile);
        d.put("identity", id);
        return d;
    }

    /** What CreateAccountActivity asks for. */
    private static void registrationSettings(Req r, Map<String, Object> d) {
        JsonObject conf = r.resolve(r.shop.configuration).getAsJsonObject();
        d.put("get_registration_settings", 1);
        d.put("genders", conf.get("genders"));
        d.put("newsletter", conf.get("newsletter"));
        d.put("optin", conf.get("optin"));
        Shop.Settings s = r.shop.settings;
        d.put("module_referralbyphone_enabled", s.referralbyphone ? 1 : 0);
        if (s.after_registration_link != null) {
            d.put("after_registration_action", "url_app");
            d.put("after_registration_link", s.after_registration_link);
        }
        d.put("register_address", s.register_address ? 1 : 0);
        if (s.register_address) {
            d.put("countries", r.shop.countries.stream().map(c -> country(r, c)).toList());
            d.put("id_country_default", r.shop.countries.get(0).id_country);
        }
    }

    /** AddressCore.Country. */
    static Map<String, Object> country(Req r, Shop.Country c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_country", c.id_country);
        m.put("name", r.l(c.name));
        m.put("need_zip_code", c.need_zip_code);
        m.put("contains_states", c.states.isEmpty() ? 0 : 1);
        m.put("states", c.states.stream().map(s -> Map.of("id_state", s.id_state, "name", r.l(s.name))).toList());
        return m;
    }

    private static void addressErrors(Req r, List<String> errors) {
        Shop.Country c = r.shop.countries.stream().filter(x -> x.id_country == r.i("id_country")).findFirst().orElse(null);
        if (blank(r.p("address1")) == null)
            errors.add(r.t("Address is required."));
        if (blank(r.p("city")) == null)
            errors.add(r.t("City is required."));
        if (c == null)
            errors.add(r.t("Country is invalid."));
        else if (c.need_zip_code == 1 && blank(r.p("postcode")) == null)
            errors.add(r.t("Zip/Postal code is required."));
        else if (!c.states.isEmpty() && c.states.stream().noneMatch(s -> s.id_state == r.i("id_state")))
            errors.add(r.t("State is invalid."));
    }

    /** The address from the form, for the customer. */
    static Shop.Address addAddress(Req r, Shop.Customer c) {
        Shop.Address a = new Shop.Address();
        a.id_address = r.shop.addresses.size() + 1;
        a.id_customer = c.id_customer;
        fillAddress(r, a);
        a.alias = r.p("alias") == null ? r.t("My address") : r.p("alias");
        a.firstname = c.firstname;
        a.lastname = c.lastname;
        r.shop.addresses.add(a);
        return a;
    }

    /** The address fields that the registration and address forms share. */
    static void fillAddress(Req r, Shop.Address a) {
        a.id_country = r.i("id_country");
        a.id_state = r.i("id_state");
        a.address1 = r.p("address1");
        a.postcode = r.p("postcode");
        a.city = r.p("city");
        a.phone = r.p("phone");
        a.phone_mobile = r.p("phone_mobile");
        a.other = r.p("other");
        a.dni = r.p("dni");
    }

    private static Map<String, Object> accountData(Req r) {
        JsonObject conf = r.resolve(r.shop.configuration).getAsJsonObject();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account_options", conf.get("account_options"));
        d.put("account_icon", conf.get("account_icon"));
        return d;
    }

    private static String blank(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }
}
