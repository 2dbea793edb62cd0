// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * What the home page and its drawer menu request beyond the start: get_version_info.
 */
class HomeActions {
    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("get_version_info", HomeActions::versionInfo);
    }

    /** The update offer that get_shop_info would make to this app version, or none. */
    static Object versionInfo(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        Object offer = ((Map<?, ?>) StartActions.shopInfo(r)).get("version_info");
        if (offer != null)
            d.put("version_info", offer);
        return d;
    }
}
