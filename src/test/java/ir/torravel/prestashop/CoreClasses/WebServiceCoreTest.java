/*
 * Tests two static parts of WebServiceCore that read global state in G. One is the request fields
 * built from the key, the cookie and the caller's own fields. The other is the service URL chosen
 * for each retry count held in G.counter. Both tests set the G fields they need directly before
 * calling.
 */
package ir.torravel.prestashop.CoreClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ir.torravel.prestashop.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WebServiceCoreTest {

    @Test
    public void requestFieldsCarryTheCookieAndLetCallerFieldsWin() {
        G.wsKey = "k";
        G.debugMode = false;
        // Cookie is an inner class, so a CookieCore instance is needed to build one.
        CookieCore.Cookie cookie = new CookieCore().new Cookie();
        cookie.id_cart = 0;
        cookie.email = "a@b.c";
        G.setCookie(cookie);
        HashMap<String, String> own = new HashMap<>();
        own.put("email", "x@y.z");

        // The caller's email overrides the cookie's. id_guest comes out as "0" without being set,
        // whereas user_id_lang stays out until id_lang is given a value below.
        HashMap<String, String> fields = WebServiceCore.createRequestFields("get_cart", own, false);
        assertEquals("k", fields.get("key"));
        assertEquals("get_cart", fields.get("action"));
        assertEquals("0", fields.get("id_cart"));
        assertEquals("0", fields.get("id_guest"));
        assertEquals("x@y.z", fields.get("email"));
        // Unset language, currency and password are left out, and so is zip when not asked.
        assertFalse(fields.containsKey("user_id_lang") || fields.containsKey("user_id_currency")
                || fields.containsKey("passwd") || fields.containsKey("zip"));

        cookie.id_lang = 2;
        cookie.id_guest = 7;
        // A null map of caller fields is accepted, and passing true adds zip=1.
        fields = WebServiceCore.createRequestFields("get_cart", null, true);
        assertEquals("2", fields.get("user_id_lang"));
        assertEquals("7", fields.get("id_guest"));
        assertEquals("1", fields.get("zip"));
        // No json_pretty_print field is sent here, with G.debugMode false.
        assertNull(fields.get("json_pretty_print"));
    }

    @Test
    public void retriesVarySchemeAndWwwButKeepHttps() {
        G.wsUrl = "http://www.shop.test/api/";
        // The loop variable is the global G.counter itself, so each call to getWebServiceUrl sees
        // the current retry number.
        String[] plain = new String[5];
        for (G.counter = 0; G.counter < 5; G.counter++)
            plain[G.counter] = WebServiceCore.getWebServiceUrl();
        // For an http URL with www, count 0 keeps it, 1 drops www, 2 drops www and switches to
        // https, 3 gives the original back, and 4 keeps www with https.
        assertEquals("http://www.shop.test/api/", plain[0]);
        assertEquals("http://shop.test/api/", plain[1]);
        assertEquals("https://shop.test/api/", plain[2]);
        assertEquals("http://www.shop.test/api/", plain[3]);
        assertEquals("https://www.shop.test/api/", plain[4]);

        // An https URL is never turned into http: count 1 leaves it as it is, and count 3 adds www
        // while staying on https.
        G.wsUrl = "https://shop.test/";
        G.counter = 1;
        assertEquals("https://shop.test/", WebServiceCore.getWebServiceUrl());
        G.counter = 3;
        assertEquals("https://www.shop.test/", WebServiceCore.getWebServiceUrl());
        // Reset so that later code reading G.counter starts from the first attempt.
        G.counter = 0;
    }
}
