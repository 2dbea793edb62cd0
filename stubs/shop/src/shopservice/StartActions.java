// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * The app's start: get_shop_info (WebServiceCore.GetShopInfoData), get_home_page (the home part of
 * it) and add_device.
 */
class StartActions {
    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("get_shop_info", StartActions::shopInfo);
        actions.put("get_home_page", StartActions::homePage);
        actions.put("add_device", StartActions::addDevice);
    }

    static Object shopInfo(Req r) {
        Shop.Settings s = r.shop.settings;
        Map<String, Object> d = homePage(r);
        d.put("localization", localization(r));
        d.put("configuration", r.resolve(r.shop.configuration));
        boolean firstUse = "1".equals(r.p("is_first_use"));
        if (s.choose_locale && firstUse)
            d.put("choose_locale", r.resolve(r.shop.choose_locale));
        if (s.latest_version != null && compareVersions(r.p("version_name"), s.latest_version) < 0) {
            JsonObject v = r.resolve(r.shop.version_info).getAsJsonObject();
            v.addProperty("url", s.update_url);
            v.addProperty("force", s.minimal_version != null && compareVersions(r.p("version_name"), s.minimal_version) < 0 ? 1 : 0);
            d.put("version_info", v);
        }
        if (s.welcome && firstUse)
            d.put("welcome", r.resolve(r.shop.welcome));
        d.put("force_login", s.force_login && r.customer == null ? 1 : 0);
        return d;
    }

    /** LocalizationCore.Localization in the request's language. */
    static Map<String, Object> localization(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("languages", r.shop.languages.stream().map(l -> Map.of("id_lang", l.id_lang, "iso_code", l.iso_code, "name", l.name)).toList());
        m.put("currencies", r.shop.currencies.stream().map(c -> Map.of("id_currency", c.id_currency, "name", r.l(c.name) + " (" + c.sign + ")")).toList());
        m.put("digits", r.lang.digits.codePoints().mapToObj(Character::toString).toList());
        m.put("translations", r.shop.translations.getOrDefault(r.lang.iso_code, Map.of()));
        m.put("is_rtl", r.lang.is_rtl);
        return m;
    }

    /** The home page: its layouts, drawer menus, floating buttons and bottom ribbon. */
    static Map<String, Object> homePage(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        List<JsonObject> layouts = new ArrayList<>();
        for (JsonElement e : r.shop.home) {
            JsonObject layout = r.resolve(e).getAsJsonObject();
            switch (layout.get("layout_type").getAsString()) {
                case "slider" -> {
                    int limit = layout.remove("limit").getAsInt();
                    int idCategory = layout.has("id_category") ? layout.get("id_category").getAsInt() : 0;
                    List<Shop.Product> products = Catalog.sliderProducts(r.shop, layout.get("product_slider_type").getAsString(), idCategory);
                    layout.add("products", ShopServer.GSON.toJsonTree(products.stream().limit(limit).map(p -> Catalog.item(r, p)).toList()));
                }
                case "category_slider" -> layout.add("categories", ShopServer.GSON.toJsonTree(
                        r.shop.children(layout.has("id_category") ? layout.get("id_category").getAsInt() : 0).stream().map(c -> Catalog.category(r, c)).toList()));
                case "manufacturer_slider" -> layout.add("manufacturers", ShopServer.GSON.toJsonTree(
                        r.shop.manufacturers.stream().map(m -> Catalog.manufacturer(r, m)).toList()));
                case "blog_slider" -> layout.getAsJsonArray("posts").forEach(x -> {
                    JsonObject p = x.getAsJsonObject();
                    p.addProperty("image", r.img("blog/" + p.remove("id_post").getAsInt(), 400, 240, p.remove("color").getAsString()));
                });
                case "ybc_instagram" -> layout.getAsJsonArray("ybc_instagram_posts").forEach(x -> {
                    JsonObject p = x.getAsJsonObject();
                    String code = p.remove("code").getAsString();
                    p.addProperty("url", "https://www.instagram.com/p/" + code + "/");
                    p.addProperty("image", r.img("ig/" + code, 320, 320, p.remove("color").getAsString()));
                    p.addProperty("likes_display", count(p.get("likes").getAsInt()));
                    p.addProperty("comments_display", count(p.get("comments").getAsInt()));
                });
                default -> {
                }
            }
            layouts.add(layout);
        }
        d.put("layouts", layouts);
        d.put("menus", r.resolve(r.shop.menus));
        d.put("fabs", r.resolve(r.shop.fabs));
        d.put("show_fabs", r.shop.settings.show_fabs);
        d.put("ribbon", r.resolve(r.shop.ribbon));
        return d;
    }

    /** A like or comment count as shown: 1250 as 1.3k. */
    static String count(int n) {
        return n < 1000 ? String.valueOf(n) : String.format(Locale.US, "%.1fk", n / 1000.0);
    }

    /** Records the device (push token and model); one record per token, or per guest without one. */
    static Object addDevice(Req r) {
        Map<String, String> device = new LinkedHashMap<>();
        for (String k : List.of("token", "os", "manufacturer", "model", "version_name"))
            device.put(k, r.p(k) == null ? "" : r.p(k));
        device.put("id_guest", String.valueOf(r.guest != null ? r.guest.id_guest : 0));
        device.put("id_customer", String.valueOf(r.customer != null ? r.customer.id_customer : 0));
        r.shop.devices.removeIf(x -> x.get("token").equals(device.get("token"))
                && (!x.get("token").isEmpty() || x.get("id_guest").equals(device.get("id_guest"))));
        r.shop.devices.add(device);
        return new LinkedHashMap<>();
    }

    /** Compares dotted version names numerically; a missing version counts as oldest. */
    static int compareVersions(String a, String b) {
        if (a == null || a.isEmpty())
            return -1;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
