// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalogue views shared by actions: product items (ProductCore.ProductItem), prices, images,
 * categories and manufacturers as the app's classes decode them, in the request's language and
 * currency.
 */
class Catalog {
    /** Products added fewer days ago than this are new. */
    static final int NEW_DAYS = 20;

    static String phpDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Shop.Combination defaultCombination(Shop.Product p) {
        if (p.combinations == null || p.combinations.isEmpty())
            return null;
        return p.combinations.stream().filter(c -> c.default_on == 1).findFirst().orElse(p.combinations.get(0));
    }

    /** Price before any specific price, in the default currency. */
    static double basePrice(Shop.Product p, Shop.Combination c) {
        return p.price + (c != null ? c.price : 0);
    }

    static double finalPrice(Req r, Shop.Product p, Shop.Combination c) {
        double base = basePrice(p, c);
        Shop.SpecificPrice sp = r.shop.specificPrice(p, c != null ? c.id_product_attribute : 0);
        if (sp == null)
            return base;
        return "amount".equals(sp.reduction_type) ? Math.max(0, base - sp.reduction) : base * (1 - sp.reduction);
    }

    /** Image type name to ImageCore.Image, for every image type the shop has. */
    static Map<String, Object> imageTypes(Req r, Shop.Image img, boolean cover) {
        Map<String, Object> types = new LinkedHashMap<>();
        r.shop.image_types.forEach((type, size) -> {
            Map<String, Object> m = r.image("p/" + img.id_image + "-" + type, size[0], size[1], img.color);
            m.put("id_image", img.id_image);
            m.put("type", type);
            m.put("cover", cover ? 1 : 0);
            types.put(type, m);
        });
        return types;
    }

    static boolean isNew(Shop.Product p) {
        return p.days_old < NEW_DAYS;
    }

    /** A ProductCore.ProductItem. */
    static Map<String, Object> item(Req r, Shop.Product p) {
        Shop.Combination c = defaultCombination(p);
        Shop.SpecificPrice sp = r.shop.specificPrice(p, c != null ? c.id_product_attribute : 0);
        int quantity = c != null ? p.combinations.stream().mapToInt(x -> x.quantity).sum() : p.quantity;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_product", p.id_product);
        m.put("id_product_attribute", c != null ? c.id_product_attribute : 0);
        m.put("name", r.l(p.name));
        m.put("description_short", r.l(p.description_short));
        if (p.images != null && !p.images.isEmpty())
            m.put("cover", imageTypes(r, p.images.get(0), true));
        m.put("can_display_price", 1);
        m.put("price_display", r.price(finalPrice(r, p, c)));
        if (sp != null) {
            m.put("old_price_display", r.price(basePrice(p, c)));
            m.put("reduction_display", "amount".equals(sp.reduction_type) ? "-" + r.price(sp.reduction) : "-" + Math.round(sp.reduction * 100) + "%");
            m.put("reduced_price_label", r.t("Reduced price!"));
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("id_product", p.id_product);
            s.put("id_product_attribute", sp.id_product_attribute);
            s.put("from", phpDate(sp.fromMillis()));
            s.put("to", phpDate(sp.toMillis()));
            m.put("specific_price", s);
        }
        m.put("is_new", isNew(p) ? 1 : 0);
        m.put("new_label", r.t("New"));
        m.put("online_only", p.online_only);
        m.put("online_only_label", r.t("Online only"));
        m.put("quantity", quantity);
        m.put("minimal_quantity", Math.max(1, p.minimal_quantity));
        m.put("availability_status", quantity > 0 ? "in" : "out");
        m.put("availability_display", r.t(quantity > 0 ? "In stock" : "Out of stock"));
        String button = quantity <= 0 || c != null ? "more" : p.customizable == 1 ? "customize" : "add_to_cart";
        m.put("button", button);
        m.put("button_label", r.t(switch (button) {
            case "more" -> "View";
            case "customize" -> "Customize";
            default -> "Add to cart";
        }));
        List<Map<String, String>> colors = colors(r, p);
        if (!colors.isEmpty())
            m.put("colors", colors);
        return m;
    }

    /** The colours of a product's combinations, each once, as ProductCore.ProductColor. */
    static List<Map<String, String>> colors(Req r, Shop.Product p) {
        List<Map<String, String>> out = new ArrayList<>();
        if (p.combinations == null)
            return out;
        for (Shop.AttributeGroup g : r.shop.attribute_groups)
            if (g.is_color_group == 1)
                for (Shop.Attribute a : g.attributes)
                    if (p.combinations.stream().anyMatch(c -> c.attributes.contains(a.id_attribute)))
                        out.add(Map.of("color", a.color));
        return out;
    }

    /** Products for a product slider type (LayoutCore.ProductSliderTypes). */
    static List<Shop.Product> sliderProducts(Shop shop, String type, int idCategory) {
        return switch (type) {
            case "news" -> shop.products.stream().sorted(Comparator.comparingInt(p -> p.days_old)).toList();
            case "best_sellers" -> shop.products.stream().sorted(Comparator.comparingInt((Shop.Product p) -> p.sales).reversed()).toList();
            case "specials", "special_offer" -> shop.products.stream().filter(p -> shop.specificPrice(p, 0) != null).toList();
            default -> shop.products.stream().filter(p -> p.categories.contains(idCategory)).toList();
        };
    }

    /** A CategoryCore.Category with its subcategories. */
    static Map<String, Object> category(Req r, Shop.Category c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_category", c.id_category);
        m.put("name", r.l(c.name));
        m.put("image", r.img("c/" + c.id_category, 300, 300, c.color));
        List<Shop.Category> children = r.shop.children(c.id_category);
        if (!children.isEmpty())
            m.put("categories", children.stream().map(x -> category(r, x)).toList());
        return m;
    }

    /** A ManufacturerCore.Manufacturer. */
    static Map<String, Object> manufacturer(Req r, Shop.Manufacturer man) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_manufacturer", man.id_manufacturer);
        m.put("name", man.name);
        m.put("image", r.image("m/" + man.id_manufacturer, 200, 200, man.color));
        return m;
    }
}
