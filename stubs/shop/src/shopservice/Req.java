// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request: its form fields and the context worked out from them and the shop's state
 * (language, currency, customer, guest, cart), with helpers that localize what goes back.
 */
class Req {
    final Shop shop;
    final Map<String, String> f;
    final String baseUrl;
    Shop.Language lang;
    Shop.Currency cur;
    Shop.Customer customer;
    Shop.Guest guest;
    Shop.Cart cart;
    /** ResponseCore.Flags: the order step the app goes to instead of the next one; 0 for none. */
    int flag;

    Req(Shop shop, Map<String, String> form, String baseUrl) {
        this.shop = shop;
        this.f = form;
        this.baseUrl = baseUrl;
        lang = shop.language(i("user_id_lang"));
        if (lang == null)
            lang = shop.languages.stream().filter(l -> l.iso_code.equals(f.get("device_language"))).findFirst()
                    .orElse(shop.language(shop.settings.default_lang));
        cur = shop.currency(i("user_id_currency"));
        if (cur == null)
            cur = shop.currency(shop.settings.default_currency);
        if ("1".equals(f.get("auto_login")) && f.get("email") != null) {
            Shop.Customer c = shop.customerByEmail(f.get("email"));
            if (c != null && c.passwd.equals(f.get("passwd")))
                customer = c;
        }
        guest = shop.guests.get(i("id_guest"));
        if (guest == null && "1".equals(f.get("new_guest")))
            guest = shop.newGuest();
        if (guest != null && customer != null)
            guest.id_customer = customer.id_customer;
        // The guest's own cart passes to the customer who logs in with it.
        Shop.Cart c = shop.carts.get(i("id_cart"));
        if (c != null && (customer != null && c.id_customer == customer.id_customer
                || guest != null && c.id_guest == guest.id_guest && c.id_customer == 0)) {
            cart = c;
            if (customer != null)
                c.id_customer = customer.id_customer;
        }
    }

    String p(String key) {
        return f.get(key);
    }

    int i(String key) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The English text in the request's language. */
    String t(String english) {
        Map<String, String> m = shop.translations.get(lang.iso_code);
        return m != null && m.containsKey(english) ? m.get(english) : english;
    }

    /** The text in the request's language, else in the default language. */
    String l(Shop.Text text) {
        if (text == null)
            return null;
        String s = text.get(lang.iso_code);
        return s != null ? s : text.get(shop.language(shop.settings.default_lang).iso_code);
    }

    /** Absolute URL of a placeholder image of the size and colour (RRGGBB). */
    String img(String name, int width, int height, String color) {
        return baseUrl + "/img/" + name + "-" + width + "x" + height + "-" + color.replace("#", "") + ".png";
    }

    /** An ImageCore.Image for a placeholder image. */
    Map<String, Object> image(String name, int width, int height, String color) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", img(name, width, height, color));
        m.put("width", width);
        m.put("height", height);
        return m;
    }

    /**
     * A copy of data-file JSON for this request: an object keyed only by language iso codes becomes
     * the value in the request's language, and a string "@img:NAME:WxH:RRGGBB" becomes an image.
     */
    JsonElement resolve(JsonElement e) {
        if (e == null || e.isJsonNull())
            return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(resolve(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (!o.keySet().isEmpty() && shop.languages.stream().map(x -> x.iso_code).toList().containsAll(o.keySet()))
                return resolve(o.has(lang.iso_code) ? o.get(lang.iso_code) : o.get(shop.language(shop.settings.default_lang).iso_code));
            JsonObject r = new JsonObject();
            o.entrySet().forEach(x -> r.add(x.getKey(), resolve(x.getValue())));
            return r;
        }
        String s = e.getAsJsonPrimitive().isString() ? e.getAsString() : "";
        if (s.startsWith("@img:")) {
            String[] parts = s.split(":");
            String[] size = parts[2].split("x");
            int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
            JsonObject o = new JsonObject();
            o.addProperty("url", img(parts[1], w, h, parts[3]));
            o.addProperty("width", w);
            o.addProperty("height", h);
            return o;
        }
        return e;
    }

    /** An amount in the default currency, converted and formatted in the request's currency. */
    String price(double amount) {
        String n = String.format(Locale.US, "%,." + cur.decimals + "f", amount * cur.rate);
        return cur.sign_after ? n + " " + cur.sign : cur.sign + n;
    }

    /** The context fields that CookieCore.update copies into the app's cookie. */
    void putContext(Map<String, Object> reply) {
        if (flag != 0)
            reply.put("flag", flag);
        reply.put("context_id_shop", shop.id_shop);
        reply.put("context_id_lang", lang.id_lang);
        reply.put("context_lang_iso_code", lang.iso_code);
        reply.put("context_id_currency", cur.id_currency);
        reply.put("context_id_cart", cart != null ? cart.id_cart : 0);
        reply.put("context_nb_products", cart != null ? cart.nbProducts() : 0);
        reply.put("context_id_guest", guest != null ? guest.id_guest : 0);
        reply.put("context_id_customer", customer != null ? customer.id_customer : 0);
        if (customer != null) {
            reply.put("context_customer_display", customer.firstname + " " + customer.lastname);
            reply.put("context_customer_identity", customer.email);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("firstname", customer.firstname);
            c.put("lastname", customer.lastname);
            c.put("id_gender", customer.id_gender);
            c.put("newsletter", customer.newsletter);
            c.put("optin", customer.optin);
            reply.put("customer", c);
        }
    }
}
