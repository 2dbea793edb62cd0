// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The catalogue: get_categories, the product lists (by category with layered filters, new, best
 * sales, specials, by manufacturer, by tag) and search, each one page of a sorted list as
 * ProductCore.GetProductListData.
 */
class CatalogueActions {
    /** Products on one page of a list. */
    static final int PAGE_SIZE = 4;
    /** How a category shows its subcategories (CategoryCore.SubcategoriesType). */
    static final int SUBCATEGORIES_TYPE = 4;

    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("get_categories", CatalogueActions::categories);
        actions.put("get_products_by_category", CatalogueActions::byCategory);
        actions.put("get_new_products", r -> page(r, r.shop.products.stream().filter(Catalog::isNew), "date_add:desc", r.t("New products")));
        actions.put("get_best_sales_products", r -> page(r, r.shop.products.stream().filter(p -> sales(r.shop, p) > 0), "sales:desc", r.t("Top sellers")));
        actions.put("get_special_products", r -> page(r, r.shop.products.stream().filter(p -> r.shop.specificPrice(p, 0) != null), "position:asc", r.t("Price drop")));
        actions.put("get_products_by_manufacturer", CatalogueActions::byManufacturer);
        actions.put("get_products_by_tag", r -> page(r, r.shop.products.stream().filter(p -> p.tags != null
                && p.tags.getOrDefault(r.lang.iso_code, List.of()).stream().anyMatch(t -> t.equalsIgnoreCase(r.p("tag")))), "position:asc", r.p("tag")));
        actions.put("search", CatalogueActions::search);
    }

    /** CategoryCore.GetCategoriesData: the category tree from the top. */
    static Object categories(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("categories", r.shop.children(0).stream().map(c -> Catalog.category(r, c)).toList());
        d.put("layout", Map.of("items_in_mobile", 2, "items_in_phablet", 3, "items_in_tablet", 4,
                "height_in_mobile", 150, "height_in_phablet", 170, "height_in_tablet", 200, "padding", 4, "display_name", 1));
        return d;
    }

    static Object byCategory(Req r) {
        Shop.Category c = r.shop.categories.stream().filter(x -> x.id_category == r.i("id_category")).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This category does not exist.")));
        List<Shop.Product> all = r.shop.products.stream().filter(p -> p.categories.contains(c.id_category)).toList();
        JsonObject selected = r.p("selected_filters") == null || r.p("selected_filters").isEmpty() ? new JsonObject()
                : JsonParser.parseString(r.p("selected_filters")).getAsJsonObject();
        Map<String, Object> d = page(r, all.stream().filter(p -> matches(r, p, selected, null)), "position:asc", r.l(c.name));
        d.put("description", r.l(c.description));
        List<Map<String, Object>> path = new ArrayList<>();
        for (Shop.Category x = c; x != null; x = parent(r, x))
            path.add(0, Map.of("id_category", x.id_category, "name", r.l(x.name)));
        d.put("path", path);
        List<Shop.Category> children = r.shop.children(c.id_category);
        if (!children.isEmpty())
            d.put("subcategories", Map.of("name", r.t("Subcategories"), "type", SUBCATEGORIES_TYPE,
                    "categories", children.stream().map(x -> Catalog.category(r, x)).toList()));
        d.put("filter_block", filterBlock(r, all, selected));
        return d;
    }

    static Shop.Category parent(Req r, Shop.Category c) {
        return r.shop.categories.stream().filter(x -> x.id_category == c.id_parent).findFirst().orElse(null);
    }

    static Object byManufacturer(Req r) {
        Shop.Manufacturer m = r.shop.manufacturers.stream().filter(x -> x.id_manufacturer == r.i("id_manufacturer")).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This manufacturer does not exist.")));
        Map<String, Object> d = page(r, r.shop.products.stream().filter(p -> p.id_manufacturer == m.id_manufacturer), "position:asc", m.name);
        d.put("description", r.l(m.description));
        return d;
    }

    /** Products whose name or descriptions hold every word of the query; instant search gets one short page. */
    static Object search(Req r) {
        String query = r.p("search_query") == null ? "" : r.p("search_query").trim();
        List<String> words = Stream.of(query.toLowerCase().split("\\s+")).filter(w -> !w.isEmpty()).toList();
        Stream<Shop.Product> found = r.shop.products.stream().filter(p -> !words.isEmpty() && words.stream().allMatch(w ->
                (r.l(p.name) + " " + r.l(p.description_short) + " " + r.l(p.description)).toLowerCase().contains(w)));
        if (!"1".equals(r.p("instant")))
            return page(r, found, "position:asc", query);
        Map<String, Object> d = list(r, found.limit(r.shop.configuration.get("instant_search_limit").getAsInt()).toList(), query);
        d.put("no_sort", 1);
        return d;
    }

    /** The page the request's p names of the products in the request's order, else in the list's own. */
    static Map<String, Object> page(Req r, Stream<Shop.Product> products, String defaultOrder, String name) {
        List<Shop.Product> sorted = products.sorted(order(r, r.p("order") == null || r.p("order").isEmpty() ? defaultOrder : r.p("order"))).toList();
        int from = (Math.max(1, r.i("p")) - 1) * PAGE_SIZE;
        Map<String, Object> d = list(r, sorted.subList(Math.min(from, sorted.size()), Math.min(from + PAGE_SIZE, sorted.size())), name);
        d.put("total", sorted.size());
        d.put("message", sorted.isEmpty() ? r.t("No products found.") : sorted.size() == 1 ? r.t("one item") : String.format(r.t("%s items"), sorted.size()));
        return d;
    }

    static Map<String, Object> list(Req r, List<Shop.Product> products, String name) {
        Map<String, Object> layout = new LinkedHashMap<>();
        layout.put("products", products.stream().map(p -> Catalog.item(r, p)).toList());
        layout.put("product_slider_type", "");
        layout.put("product_display_button", 1);
        layout.put("product_grid_items_in_mobile", 2);
        layout.put("product_grid_items_in_phablet", 3);
        layout.put("product_grid_items_in_tablet", 4);
        layout.put("product_list_items_in_mobile", 1);
        layout.put("product_list_items_in_phablet", 1);
        layout.put("product_list_items_in_tablet", 2);
        layout.put("product_grid_height_in_mobile", 280);
        layout.put("product_list_height_in_mobile", 140);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("name", name);
        d.put("layout", layout);
        d.put("total", products.size());
        return d;
    }

    /** A sort order "field:asc" or "field:desc" (ConfigurationCore.product_sort_orders). */
    static Comparator<Shop.Product> order(Req r, String order) {
        String[] o = order.split(":");
        Comparator<Shop.Product> c = switch (o[0]) {
            case "date_add" -> Comparator.comparingInt(p -> -p.days_old);
            case "price" -> Comparator.comparingDouble(p -> Catalog.finalPrice(r, p, Catalog.defaultCombination(p)));
            case "name" -> Comparator.comparing(p -> r.l(p.name));
            case "sales" -> Comparator.comparingInt(p -> sales(r.shop, p));
            default -> Comparator.comparingInt(p -> p.id_product);
        };
        return o.length > 1 && o[1].equals("desc") ? c.reversed() : c;
    }

    /** Units sold: the data file's count and those of the placed orders. */
    static int sales(Shop shop, Shop.Product p) {
        return p.sales + shop.orders.stream().flatMap(o -> o.lines.stream()).filter(l -> l.id_product == p.id_product).mapToInt(l -> l.quantity).sum();
    }

    static double price(Req r, Shop.Product p) {
        return Catalog.finalPrice(r, p, Catalog.defaultCombination(p)) * r.cur.rate;
    }

    static boolean hasAttribute(Shop.Product p, int idAttribute) {
        return p.combinations != null && p.combinations.stream().anyMatch(c -> c.attributes.contains(idAttribute));
    }

    /**
     * Whether the product passes the selected filters (CategoryFiltersActivity's jsonSelectedFilters),
     * leaving out the filter of the type_lite skip; values of one attribute group or of the manufacturer
     * filter are alternatives.
     */
    static boolean matches(Req r, Shop.Product p, JsonObject selected, String skip) {
        for (String type : selected.keySet()) {
            if (type.equals(skip))
                continue;
            List<String> values = selected.getAsJsonObject(type).entrySet().stream().map(e -> e.getValue().getAsString()).toList();
            boolean ok = switch (type) {
                case "price" -> {
                    double price = price(r, p);
                    yield price >= Double.parseDouble(values.get(0)) && price <= Double.parseDouble(values.get(1));
                }
                case "manufacturer" -> values.contains(String.valueOf(p.id_manufacturer));
                case "id_attribute_group" -> values.stream().collect(Collectors.groupingBy(v -> v.split("_")[0])).values().stream()
                        .allMatch(group -> group.stream().anyMatch(v -> hasAttribute(p, Integer.parseInt(v.split("_")[1]))));
                default -> true;
            };
            if (!ok)
                return false;
        }
        return true;
    }

    /** Blocklayered.FilterBlock over a category's products: price range, attribute groups, manufacturers. */
    static Map<String, Object> filterBlock(Req r, List<Shop.Product> all, JsonObject selected) {
        List<Map<String, Object>> filters = new ArrayList<>();
        if (!all.isEmpty()) {
            long min = (long) Math.floor(all.stream().mapToDouble(p -> price(r, p)).min().orElse(0));
            long max = (long) Math.ceil(all.stream().mapToDouble(p -> price(r, p)).max().orElse(0));
            Map<String, Object> f = filter("price", r.t("Price"), 0);
            f.put("slider", "true");
            f.put("unit", r.cur.sign);
            f.put("min", String.valueOf(min));
            f.put("max", String.valueOf(max));
            JsonObject chosen = selected.getAsJsonObject("price");
            f.put("values", Map.of("0", Map.of("value", chosen == null ? min : (long) Double.parseDouble(chosen.get("0").getAsString())),
                    "1", Map.of("value", chosen == null ? max : (long) Double.parseDouble(chosen.get("1").getAsString()))));
            filters.add(f);
        }
        Set<String> chosenAttributes = selected.has("id_attribute_group") ? selected.getAsJsonObject("id_attribute_group").keySet() : Set.of();
        List<Shop.Product> others = all.stream().filter(p -> matches(r, p, selected, "id_attribute_group")).toList();
        for (Shop.AttributeGroup g : r.shop.attribute_groups) {
            Map<String, Object> f = filter("id_attribute_group", r.l(g.name), g.id_attribute_group);
            f.put("is_color_group", g.is_color_group == 1 ? "true" : "false");
            for (Shop.Attribute a : g.attributes)
                if (all.stream().anyMatch(p -> hasAttribute(p, a.id_attribute)))
                    value(f, String.valueOf(a.id_attribute), r.l(a.name), a.color, (int) others.stream().filter(p -> hasAttribute(p, a.id_attribute)).count(),
                            chosenAttributes.contains(String.valueOf(a.id_attribute)));
            filters.add(f);
        }
        List<String> chosenManufacturers = selected.has("manufacturer") ? selected.getAsJsonObject("manufacturer").entrySet().stream()
                .map(e -> e.getValue().getAsString()).toList() : List.of();
        others = all.stream().filter(p -> matches(r, p, selected, "manufacturer")).toList();
        Map<String, Object> f = filter("manufacturer", r.t("Manufacturer"), 0);
        for (Shop.Manufacturer m : r.shop.manufacturers)
            if (all.stream().anyMatch(p -> p.id_manufacturer == m.id_manufacturer))
                value(f, String.valueOf(m.id_manufacturer), m.name, null, (int) others.stream().filter(p -> p.id_manufacturer == m.id_manufacturer).count(),
                        chosenManufacturers.contains(String.valueOf(m.id_manufacturer)));
        filters.add(f);
        filters.removeIf(x -> ((Map<?, ?>) x.get("values")).isEmpty());
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("filters", filters);
        block.put("hide_0_values", 1);
        block.put("show_qties", 1);
        return block;
    }

    static Map<String, Object> filter(String typeLite, String name, int idKey) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type_lite", typeLite);
        f.put("name", name);
        f.put("id_key", idKey);
        f.put("filter_type", 0);
        f.put("values", new LinkedHashMap<String, Object>());
        f.put("values_order", new ArrayList<String>());
        return f;
    }

    @SuppressWarnings("unchecked")
    static void value(Map<String, Object> filter, String key, String name, String color, int nbr, boolean checked) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("name", name);
        v.put("color", color);
        v.put("nbr", nbr);
        v.put("checked", checked ? "true" : "false");
        ((Map<String, Object>) filter.get("values")).put(key, v);
        ((List<String>) filter.get("values_order")).add(key);
    }
}
