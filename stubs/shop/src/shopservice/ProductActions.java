// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The product page: get_product_by_id (ProductCore.FullyLoadedProduct), add_to_cart (the cart as
 * OrderCore.GetCartData), the wish list and stock alert switches.
 */
class ProductActions {
    /** Stock at or below this shows the last-items notice. */
    static final int LAST_QUANTITIES = 3;
    static final Map<String, String> RATING_COLORS = Map.of("fill_color", "#FFC107", "empty_color", "#E0E0E0", "border_color", "#FFA000");

    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("get_product_by_id", ProductActions::product);
        actions.put("add_to_cart", ProductActions::addToCart);
        actions.put("add_wish_product", r -> mark(r, r.shop.wishes, true, "The product was added to your wishlist."));
        actions.put("remove_wish_product", r -> mark(r, r.shop.wishes, false, "The product was removed from your wishlist."));
        actions.put("add_alert", r -> mark(r, r.shop.alerts, true, "You will be told when this product is in stock."));
        actions.put("remove_alert", r -> mark(r, r.shop.alerts, false, "Your stock alert was removed."));
        actions.put("get_product_comments", ProductActions::reviews);
        actions.put("add_product_comments", ProductActions::addReview);
        actions.put("vote_product_comments", ProductActions::vote);
        actions.put("report_product_comments", ProductActions::report);
    }

    static Shop.Product find(Req r) {
        return r.shop.products.stream().filter(p -> p.id_product == r.i("id_product")).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This product is no longer available.")));
    }

    static Shop.Combination combination(Shop.Product p, int idProductAttribute) {
        if (p.combinations == null)
            return null;
        return p.combinations.stream().filter(c -> c.id_product_attribute == idProductAttribute).findFirst().orElse(Catalog.defaultCombination(p));
    }

    static int stock(Shop.Product p, Shop.Combination c) {
        return c != null ? c.quantity : p.quantity;
    }

    /** The fields of ProductionCore for the product with the combination (or none). */
    static Map<String, Object> production(Req r, Shop.Product p, Shop.Combination c) {
        Map<String, Object> m = new LinkedHashMap<>();
        Shop.SpecificPrice sp = r.shop.specificPrice(p, c != null ? c.id_product_attribute : 0);
        m.put("price_display", r.price(Catalog.finalPrice(r, p, c)));
        if (sp != null) {
            m.put("old_price_display", r.price(Catalog.basePrice(p, c)));
            m.put("reduction_display", "amount".equals(sp.reduction_type) ? "-" + r.price(sp.reduction) : "-" + Math.round(sp.reduction * 100) + "%");
        }
        int quantity = stock(p, c);
        m.put("quantity", quantity);
        m.put("quantity_display", String.valueOf(quantity));
        m.put("minimal_quantity", Math.max(1, p.minimal_quantity));
        return m;
    }

    static boolean mine(Req r, Shop.Mark m) {
        return r.customer != null ? m.id_customer == r.customer.id_customer
                : r.guest != null && m.id_customer == 0 && m.id_guest == r.guest.id_guest;
    }

    static List<Integer> markedAttributes(Req r, List<Shop.Mark> marks, Shop.Product p) {
        return marks.stream().filter(m -> m.id_product == p.id_product && mine(r, m)).map(m -> m.id_product_attribute).toList();
    }

    static Object product(Req r) {
        Shop.Product p = find(r);
        Shop.Combination chosen = combination(p, r.i("id_product_attribute"));
        Map<String, Object> d = Catalog.item(r, p);
        d.remove("cover");
        d.remove("colors");
        d.remove("specific_price");
        d.putAll(production(r, p, chosen));
        d.put("quantity", p.combinations != null ? p.combinations.stream().mapToInt(x -> x.quantity).sum() : p.quantity);
        d.put("id_product_attribute", chosen != null ? chosen.id_product_attribute : 0);
        d.put("description", r.l(p.description));
        d.put("description_allow_html", 0);
        d.put("link", r.baseUrl + "/" + p.id_product + "-" + p.reference.toLowerCase() + ".html");
        d.put("reference", p.reference);
        d.put("can_display_reference", 1);
        d.put("reference_label", r.t("Reference"));
        d.put("show_condition", 1);
        d.put("condition_label", r.t("Condition"));
        d.put("condition_display", r.t(p.condition.substring(0, 1).toUpperCase() + p.condition.substring(1)));
        d.put("is_virtual", p.is_virtual);
        d.put("available_for_order", 1);
        d.put("allow_oosp", 0);
        d.put("can_add_to_cart", 1);
        d.put("available_now", r.t("In stock"));
        d.put("can_display_availability", 1);
        d.put("can_display_quantity", 1);
        d.put("quantity_available_label", r.t("Quantity"));
        d.put("last_quantities", LAST_QUANTITIES);
        d.put("last_quantities_label", r.t("Last items in stock!"));
        d.put("can_display_last_quantities", 1);
        d.put("add_to_cart_text", r.t("Add to cart"));
        d.put("quantity_wanted_enabled", 1);
        d.put("wish_type", 2);
        d.put("alert_type", 2);
        d.put("wish_attributes", markedAttributes(r, r.shop.wishes, p));
        d.put("alert_attributes", markedAttributes(r, r.shop.alerts, p));
        d.put("can_share", 1);
        d.put("can_share_image", 1);
        d.put("can_share_image_fs", 1);
        d.put("album_type", 2);
        Shop.SpecificPrice sp = r.shop.specificPrice(p, 0);
        if (sp != null) {
            d.put("can_display_countdown", 1);
            d.put("specificPrice", Map.of("id_product", p.id_product, "id_product_attribute", sp.id_product_attribute,
                    "from", Catalog.phpDate(sp.fromMillis()), "to", Catalog.phpDate(sp.toMillis())));
        }
        images(r, p, d);
        if (p.combinations != null)
            combinations(r, p, chosen, d);
        if (p.customizable == 1) {
            d.put("customizable", 1);
            List<Object> fields = new ArrayList<>(List.of(Map.of("id_customization_field", p.id_product, "name", r.t("Your text"), "type", 1, "required", 1)));
            if (p.customization_fields != null)
                p.customization_fields.forEach(f -> fields.add(Map.of("id_customization_field", f.id_customization_field,
                        "name", r.l(f.name), "type", f.type, "required", f.required)));
            d.put("customization_fields", fields);
        }
        Map<Integer, Object> buttons = new LinkedHashMap<>();
        r.shop.product_buttons.forEach(b -> buttons.put(buttons.size() + 1, r.resolve(b)));
        d.put("custom_buttons", buttons);
        d.put("features_text", r.t("Features"));
        d.put("feature_groups", featureGroups(r, p));
        d.put("attachments_text", r.t("Attachments"));
        if (p.attachments != null)
            d.put("attachments", r.shop.attachments.stream().filter(a -> p.attachments.contains(a.id_attachment)).map(a -> attachment(r, a)).toList());
        d.put("reviews_text", r.t("Reviews"));
        d.put("reviews_enabled", 1);
        d.put("can_display_rating", 1);
        d.put("rating_average", average(r, p.id_product));
        d.put("rating_fill_color", RATING_COLORS.get("fill_color"));
        d.put("rating_empty_color", RATING_COLORS.get("empty_color"));
        d.put("rating_border_color", RATING_COLORS.get("border_color"));
        d.put("tags", p.tags != null ? p.tags.getOrDefault(r.lang.iso_code, List.of()) : List.of());
        Map<String, Object> related = new LinkedHashMap<>();
        related.put("name", r.t("In the same category"));
        related.put("product_slider_type", "");
        related.put("products", r.shop.products.stream().filter(x -> x != p && x.categories.contains(p.id_category_default)).map(x -> Catalog.item(r, x)).toList());
        related.put("product_slider_items_in_mobile", 2);
        related.put("product_slider_items_in_phablet", 3);
        related.put("product_slider_items_in_tablet", 4);
        related.put("product_slider_height_in_mobile", 280);
        related.put("product_slider_height_in_phablet", 300);
        related.put("product_slider_height_in_tablet", 320);
        d.put("products_category", related);
        if (p.videos != null)
            d.put("videos", Map.of("videos", p.videos.stream().map(v -> Map.of("name", r.l(v.name), "image", r.img("v/" + v.file, 320, 180, v.color),
                    "url", r.baseUrl + "/video/" + v.file)).toList(), "items_in_mobile", 2, "items_in_phablet", 3, "items_in_tablet", 4,
                    "height_in_mobile", 120, "height_in_phablet", 140, "height_in_tablet", 160, "display_name", 1));
        d.put("layouts", List.of("tags", "products_category", "videos"));
        return d;
    }

    /** images, image_orders and combination_images. */
    static void images(Req r, Shop.Product p, Map<String, Object> d) {
        Map<Integer, Object> images = new LinkedHashMap<>();
        List<Integer> orders = new ArrayList<>();
        for (Shop.Image img : p.images) {
            images.put(img.id_image, Catalog.imageTypes(r, img, orders.isEmpty()));
            orders.add(img.id_image);
        }
        d.put("images", images);
        d.put("image_orders", orders);
        if (p.combinations != null) {
            Map<Integer, List<Integer>> byCombination = new LinkedHashMap<>();
            p.combinations.forEach(c -> byCombination.put(c.id_product_attribute, c.images));
            d.put("combination_images", byCombination);
        }
    }

    /** attribute_groups, combinations and combinations_detail; the chosen combination's attributes are default_on. */
    static void combinations(Req r, Shop.Product p, Shop.Combination chosen, Map<String, Object> d) {
        List<Map<String, Object>> groups = new ArrayList<>(), combinations = new ArrayList<>(), details = new ArrayList<>();
        for (Shop.AttributeGroup g : r.shop.attribute_groups) {
            List<Map<String, Object>> attributes = new ArrayList<>();
            for (Shop.Attribute a : g.attributes)
                if (p.combinations.stream().anyMatch(c -> c.attributes.contains(a.id_attribute))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id_attribute", a.id_attribute);
                    m.put("position", attributes.size());
                    m.put("name", r.l(a.name));
                    m.put("color", a.color);
                    m.put("default_on", chosen.attributes.contains(a.id_attribute) ? "1" : "0");
                    attributes.add(m);
                }
            if (!attributes.isEmpty())
                groups.add(Map.of("id_attribute_group", g.id_attribute_group, "name", r.l(g.name), "public_name", r.l(g.name),
                        "group_type", g.group_type, "attributes", attributes));
        }
        for (Shop.Combination c : p.combinations) {
            Map<String, Object> m = production(r, p, c);
            m.put("id_product_attribute", c.id_product_attribute);
            m.put("reference", c.reference);
            List<String> designation = new ArrayList<>();
            for (Shop.AttributeGroup g : r.shop.attribute_groups)
                for (Shop.Attribute a : g.attributes)
                    if (c.attributes.contains(a.id_attribute)) {
                        designation.add(r.l(g.name) + " - " + r.l(a.name));
                        Map<String, Object> detail = new LinkedHashMap<>();
                        detail.put("id_product_attribute", c.id_product_attribute);
                        detail.put("id_attribute_group", g.id_attribute_group);
                        detail.put("id_attribute", a.id_attribute);
                        detail.put("reference", c.reference);
                        detail.put("group_type", g.group_type);
                        detail.put("attribute_color", a.color);
                        details.add(detail);
                    }
            m.put("attribute_designation", String.join(", ", designation));
            combinations.add(m);
        }
        d.put("attribute_groups", groups);
        d.put("combinations", combinations);
        d.put("combinations_detail", details);
    }

    /** One FeatureCore.FeatureGroup holding the product's features. */
    static List<Object> featureGroups(Req r, Shop.Product p) {
        if (p.features == null || p.features.isEmpty())
            return List.of();
        List<Object> features = new ArrayList<>();
        for (Shop.ProductFeature pf : p.features)
            r.shop.features.stream().filter(f -> f.id_feature == pf.id_feature).findFirst().ifPresent(f ->
                    features.add(Map.of("name", r.l(f.name), "values", List.of(Map.of("value", r.l(pf.value), "value_type", 0)))));
        return List.of(Map.of("name", r.t("Data sheet"), "hide_group_name", 0, "features", features));
    }

    static Map<String, Object> attachment(Req r, Shop.Attachment a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", r.l(a.name));
        m.put("description", r.l(a.description));
        m.put("url", r.baseUrl + "/download/" + a.id_attachment + "/" + a.file_name);
        m.put("target", 0);
        return m;
    }

    /**
     * Adds the quantity (or the product's minimal quantity) of the combination to the request's
     * cart, making one for the guest or customer when there is none.
     */
    static Object addToCart(Req r) {
        Shop.Product p = find(r);
        Shop.Combination c = combination(p, r.i("id_product_attribute"));
        int minimal = Math.max(1, p.minimal_quantity);
        int qty = "1".equals(r.p("force_minimal_quantity")) ? minimal : r.i("qty");
        if (qty < minimal)
            throw new ShopServer.Fail(String.format(r.t("The minimum purchase order quantity for the product %s is %d."), r.l(p.name), minimal));
        String text = p.customizable == 1 ? r.p("textField" + p.id_product) : null;
        if (p.customizable == 1 && (text == null || text.isBlank()))
            throw new ShopServer.Fail(r.t("Please fill in all the required fields before saving your customization."));
        Map<Integer, Integer> pictures = sentPictures(r, p);
        if (r.cart == null) {
            Shop.Cart cart = new Shop.Cart();
            cart.id_cart = r.shop.carts.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
            cart.id_guest = r.guest != null ? r.guest.id_guest : 0;
            cart.id_customer = r.customer != null ? r.customer.id_customer : 0;
            cart.id_currency = r.cur.id_currency;
            cart.id_lang = r.lang.id_lang;
            r.shop.carts.put(cart.id_cart, cart);
            r.cart = cart;
        }
        int idAttribute = c != null ? c.id_product_attribute : 0;
        Shop.CartLine line = r.cart.lines.stream().filter(l -> l.id_product == p.id_product && l.id_product_attribute == idAttribute
                && Objects.equals(l.text, text) && Objects.equals(l.pictures, pictures)).findFirst().orElse(null);
        int inCart = r.cart.lines.stream().filter(l -> l.id_product == p.id_product && l.id_product_attribute == idAttribute).mapToInt(l -> l.quantity).sum();
        if (inCart + qty > stock(p, c))
            throw new ShopServer.Fail(r.t("There are not enough products in stock."));
        if (line == null) {
            line = new Shop.CartLine();
            line.id_product = p.id_product;
            line.id_product_attribute = idAttribute;
            line.text = text;
            line.pictures = pictures;
            r.cart.lines.add(line);
        }
        line.quantity += qty;
        return cart(r);
    }

    /** The request's cart as OrderCore.GetCartData. */
    static Map<String, Object> cart(Req r) {
        List<Map<String, Object>> products = new ArrayList<>();
        double total = 0;
        for (Shop.CartLine l : r.cart.lines) {
            Shop.Product p = r.shop.products.stream().filter(x -> x.id_product == l.id_product).findFirst().orElseThrow();
            Shop.Combination c = l.id_product_attribute == 0 ? null : combination(p, l.id_product_attribute);
            double price = Catalog.finalPrice(r, p, c);
            total += price * l.quantity;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id_product", p.id_product);
            m.put("id_product_attribute", l.id_product_attribute);
            m.put("name", r.l(p.name));
            m.put("reference", c != null ? c.reference : p.reference);
            m.put("price_display", r.price(price));
            m.put("total_display", r.price(price * l.quantity));
            m.put("quantity", l.quantity);
            m.put("minimal_quantity", Math.max(1, p.minimal_quantity));
            m.put("quantity_reducible", 1);
            m.put("deletable", 1);
            m.put("cover", Catalog.imageTypes(r, c != null && c.images != null && !c.images.isEmpty()
                    ? p.images.stream().filter(i -> i.id_image == c.images.get(0)).findFirst().orElse(p.images.get(0)) : p.images.get(0), true));
            if (l.text != null)
                m.put("text", List.of(Map.of("id_customization_field", p.id_product, "name", r.t("Your text"), "value", l.text, "type", 1)));
            if (l.pictures != null)
                m.put("picture", pictures(r, l));
            products.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("products", products);
        d.put("total_products_label", r.t("Total products"));
        d.put("total_products_display", r.price(total));
        d.put("total_price_label", r.t("Total"));
        d.put("total_price_display", r.price(total));
        return d;
    }

    /** The uploads sent for the product's picture fields: field id to upload number, or null for none. */
    static Map<Integer, Integer> sentPictures(Req r, Shop.Product p) {
        Map<Integer, Integer> pictures = new TreeMap<>();
        if (p.customization_fields != null)
            for (Shop.CustomizationField f : p.customization_fields)
                if (f.type == 0 && r.i("file" + f.id_customization_field) > 0)
                    pictures.put(f.id_customization_field, r.i("file" + f.id_customization_field));
        return pictures.isEmpty() ? null : pictures;
    }

    /** The line's pictures as CustomizationFields, each with the URL that serves its upload. */
    static List<Map<String, Object>> pictures(Req r, Shop.CartLine l) {
        return l.pictures.entrySet().stream().map(e -> Map.<String, Object>of("id_customization_field", e.getKey(),
                "url", r.baseUrl + "/upload/" + e.getValue(), "type", 0)).toList();
    }

    /** Adds or removes the product (or combination) on the customer's or guest's list. */
    static Object mark(Req r, List<Shop.Mark> marks, boolean add, String message) {
        Shop.Product p = find(r);
        int idAttribute = r.i("id_product_attribute");
        if (r.customer == null && r.guest == null)
            throw new ShopServer.Fail(r.t("You must be logged in."));
        marks.removeIf(m -> m.id_product == p.id_product && m.id_product_attribute == idAttribute && mine(r, m));
        if (add) {
            if (marks == r.shop.alerts && r.customer == null && (r.p("email_or_mobile") == null || r.p("email_or_mobile").isBlank()))
                throw new ShopServer.Fail(r.t("Enter an email or a mobile number."));
            Shop.Mark m = new Shop.Mark();
            m.id_customer = r.customer != null ? r.customer.id_customer : 0;
            m.id_guest = r.guest != null ? r.guest.id_guest : 0;
            m.id_product = p.id_product;
            m.id_product_attribute = idAttribute;
            m.email_or_mobile = r.customer != null ? r.customer.email : r.p("email_or_mobile");
            marks.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id_product", p.id_product);
        d.put("id_product_attribute", idAttribute);
        d.put("message", r.t(message));
        return d;
    }

    /** The customer, else the guest, who makes the request. */
    static String who(Req r) {
        return r.customer != null ? "c" + r.customer.id_customer : r.guest != null ? "g" + r.guest.id_guest : "";
    }

    /** The product's validated reviews (not replies). */
    static List<Shop.Review> rated(Req r, int idProduct) {
        return r.shop.reviews.stream().filter(x -> x.id_product == idProduct && x.id_parent == 0 && x.validated).toList();
    }

    static float average(Req r, int idProduct) {
        return (float) rated(r, idProduct).stream().mapToDouble(x -> x.grade).average().orElse(0);
    }

    static Shop.Review review(Req r) {
        return r.shop.reviews.stream().filter(x -> x.id_product_comment == r.i("id_product_comment") && x.validated).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This review does not exist.")));
    }

    /** One review (or reply) as Productcomments.Comment. */
    static Map<String, Object> comment(Req r, Shop.Review x) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_product_comment", x.id_product_comment);
        m.put("id_parent", x.id_parent);
        m.put("level", x.id_parent == 0 ? 0 : 1);
        m.put("name", x.customer_name);
        m.put("title", x.title);
        m.put("content", x.content);
        m.put("grade", x.grade);
        m.put("date_add_display", Catalog.phpDate(System.currentTimeMillis() - x.days_ago * 86_400_000L).substring(0, 10));
        m.put("vote_up_display", String.valueOf(x.votes.values().stream().filter(v -> v == 1).count()));
        m.put("vote_down_display", String.valueOf(x.votes.values().stream().filter(v -> v == 0).count()));
        boolean own = x.who.equals(who(r));
        m.put("can_vote", own || x.votes.containsKey(who(r)) ? 0 : 1);
        m.put("can_report", own || x.reports.contains(who(r)) ? 0 : 1);
        m.put("can_reply", x.id_parent == 0 ? 1 : 0);
        return m;
    }

    /** Whether the requester may review the product, and why not. */
    static void addRights(Req r, int idProduct, Map<String, Object> d) {
        boolean done = r.shop.reviews.stream().anyMatch(x -> x.id_product == idProduct && x.id_parent == 0 && x.who.equals(who(r)));
        d.put("can_add_comment", done ? 0 : 1);
        d.put("add_warning", done ? r.t("You have already written a review for this product.") : null);
        d.put("averageTotal", average(r, idProduct));
        int n = rated(r, idProduct).size();
        d.put("info", n == 0 ? null : n + " " + r.t(n == 1 ? "review" : "reviews"));
    }

    /** Productcomments.GetProductCommentsData: the newest reviews first, each followed by its replies. */
    static Object reviews(Req r) {
        Shop.Product p = find(r);
        Map<String, Object> d = new LinkedHashMap<>(RATING_COLORS);
        d.put("id_product", p.id_product);
        List<Map<String, Object>> comments = new ArrayList<>();
        List<Shop.Review> top = new ArrayList<>(rated(r, p.id_product));
        top.sort((a, b) -> Integer.compare(a.days_ago, b.days_ago));
        for (Shop.Review x : top) {
            comments.add(comment(r, x));
            r.shop.reviews.stream().filter(y -> y.id_parent == x.id_product_comment && y.validated).forEach(y -> comments.add(comment(r, y)));
        }
        d.put("comments", comments);
        d.put("total", top.size());
        addRights(r, p.id_product, d);
        d.put("criterions", r.shop.review_criteria.stream().map(c -> Map.of("id_product_comment_criterion", c.id, "name", r.l(c.name))).toList());
        d.put("logged", r.customer != null ? 1 : 0);
        d.put("need_title", 1);
        d.put("button_add_style", 2);
        d.put("order_way", "desc");
        d.put("can_display_vote_up", 1);
        d.put("can_display_vote_down", 1);
        d.put("report_text", r.t("Report"));
        d.put("report_confirmation_text", r.t("Report this review as abusive?"));
        d.put("reply_text", r.t("Reply"));
        for (String k : List.of("vote_up", "vote_down", "report", "reply")) {
            d.put(k + "_bg", "#ECEFF1");
            d.put(k + "_fg", "#37474F");
        }
        d.put("empty_message", r.t("No customer reviews for the moment."));
        d.put("empty_action", r.t("Write a review"));
        d.put("translations", r.shop.translations.getOrDefault(r.lang.iso_code, Map.of()));
        return d;
    }

    /** A review, or a reply when id_product_comment names the review it answers. */
    static Object addReview(Req r) {
        Shop.Product p = find(r);
        Shop.Review parent = r.i("id_product_comment") > 0 ? review(r) : null;
        Map<String, Integer> grades = new LinkedHashMap<>();
        if (r.p("criterion") != null && !r.p("criterion").isBlank())
            com.google.gson.JsonParser.parseString(r.p("criterion")).getAsJsonObject().entrySet().forEach(e -> grades.put(e.getKey(), e.getValue().getAsInt()));
        List<String> errors = new ArrayList<>();
        if (parent == null && r.shop.reviews.stream().anyMatch(x -> x.id_product == p.id_product && x.id_parent == 0 && x.who.equals(who(r))))
            errors.add(r.t("You have already written a review for this product."));
        if (parent == null && (r.p("title") == null || r.p("title").isBlank()))
            errors.add(r.t("The title is required."));
        if (r.p("content") == null || r.p("content").isBlank())
            errors.add(r.t("The comment is required."));
        if (r.customer == null && (r.p("customer_name") == null || r.p("customer_name").isBlank()))
            errors.add(r.t("Your name is required."));
        if (parent == null && grades.isEmpty())
            errors.add(r.t("Please give a rating."));
        if (!errors.isEmpty())
            throw new ShopServer.Fail(errors.toArray(new String[0]));
        Shop.Review x = new Shop.Review();
        x.id_product_comment = r.shop.reviews.stream().mapToInt(y -> y.id_product_comment).max().orElse(0) + 1;
        x.id_product = p.id_product;
        x.id_parent = parent != null ? parent.id_product_comment : 0;
        x.who = who(r);
        x.customer_name = r.customer != null ? r.customer.firstname + " " + r.customer.lastname.charAt(0) + "." : r.p("customer_name").trim();
        x.title = r.p("title");
        x.content = r.p("content").trim();
        x.grade = (float) grades.values().stream().mapToInt(g -> g).average().orElse(0);
        x.validated = !r.shop.settings.reviews_moderate;
        r.shop.reviews.add(x);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("comment", comment(r, x));
        d.put("moderation_active", r.shop.settings.reviews_moderate ? 1 : 0);
        addRights(r, p.id_product, d);
        d.put("message", r.t(x.validated ? "Your comment has been added." : "Your comment has been sent and will be shown once a moderator approves it."));
        return d;
    }

    /** One vote per customer (or guest) on a review: value 1 found it useful, 0 not. */
    static Object vote(Req r) {
        Shop.Review x = review(r);
        if (x.votes.containsKey(who(r)) || x.who.equals(who(r)))
            throw new ShopServer.Fail(r.t("You have already voted for this review."));
        x.votes.put(who(r), r.i("value") == 1 ? 1 : 0);
        Map<String, Object> c = comment(r, x), d = new LinkedHashMap<>();
        for (String k : List.of("id_product_comment", "can_vote", "vote_up_display", "vote_down_display"))
            d.put(k, c.get(k));
        d.put("message", r.t("Thank you for your vote."));
        return d;
    }

    static Object report(Req r) {
        Shop.Review x = review(r);
        if (!x.reports.contains(who(r)))
            x.reports.add(who(r));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id_product_comment", x.id_product_comment);
        d.put("message", r.t("The review has been reported."));
        return d;
    }
}
