// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The cart and checkout: the cart with its totals (OrderCore.GetCartData), quantity changes,
 * vouchers, the address and carrier steps, payment methods and the order placed from the cart.
 */
class CartActions {
    static final double GIFT_WRAPPING = 2.0;
    static final String WIRE = "ps_wirepayment", CASH = "ps_cashondelivery", FREE = "free_order";

    static void register(Map<String, Function<Req, Object>> actions) {
        Function<Req, Object> add = actions.get("add_to_cart");
        actions.put("add_to_cart", r -> "update".equals(r.p("mod")) ? update(r) : add.apply(r));
        actions.put("get_cart", CartActions::cart);
        actions.put("delete_from_cart", CartActions::delete);
        actions.put("empty_cart", r -> {
            if (r.cart != null) {
                r.cart.lines.clear();
                r.cart.cart_rules.clear();
            }
            return cart(r);
        });
        actions.put("add_discount", CartActions::addDiscount);
        actions.put("delete_discount", r -> {
            if (r.cart != null)
                r.cart.cart_rules.remove(Integer.valueOf(r.i("deleteDiscount")));
            return cart(r);
        });
        actions.put("get_addresses", CartActions::addresses);
        actions.put("add_keyuppsavedcarts", CartActions::save);
        actions.put("set_addresses", CartActions::setAddresses);
        actions.put("get_cart_summary", CartActions::summary);
        actions.put("set_location", CartActions::setLocation);
        actions.put("get_payment_methods", CartActions::paymentMethods);
        actions.put("check_free_order", r -> place(r, FREE));
        actions.put("internal_payment", r -> place(r, r.p("module_name")));
        actions.put("pay_by_link", CartActions::payByLink);
        actions.put("check_order_exists", r -> r.shop.orders.stream().anyMatch(o -> o.id_cart != 0 && o.id_cart == r.i("id_cart")
                && r.customer != null && o.id_customer == r.customer.id_customer) ? 1 : 0);
    }

    static Shop.Product product(Req r, Shop.CartLine l) {
        return CustomerActions.product(r, l.id_product);
    }

    static Shop.Combination combination(Req r, Shop.CartLine l) {
        return l.id_product_attribute == 0 ? null : ProductActions.combination(product(r, l), l.id_product_attribute);
    }

    static double productsTotal(Req r) {
        return r.cart == null ? 0 : r.cart.lines.stream().mapToDouble(l -> Catalog.finalPrice(r, product(r, l), combination(r, l)) * l.quantity).sum();
    }

    static Shop.CartRule rule(Req r, int id) {
        return r.shop.cart_rules.stream().filter(c -> c.id_cart_rule == id).findFirst().orElse(null);
    }

    static double reduction(Shop.CartRule c, double products) {
        return Math.min(products, c.reduction_amount + products * c.reduction_percent / 100);
    }

    static Shop.Carrier carrier(Req r) {
        return r.shop.carriers.stream().filter(c -> c.id_carrier == r.cart.id_carrier).findFirst().orElse(null);
    }

    static double shipping(Shop.Carrier c, double products) {
        return c.free_above > 0 && products >= c.free_above ? 0 : c.price;
    }

    static double total(Req r) {
        double products = productsTotal(r), discounts = 0;
        for (int id : r.cart.cart_rules)
            discounts += reduction(rule(r, id), products);
        Shop.Carrier c = carrier(r);
        return Math.max(0, products - discounts) + (c != null ? shipping(c, products) : 0) + (r.cart.gift ? GIFT_WRAPPING : 0);
    }

    /** Why the voucher can't go on the cart, or null. */
    static String refusal(Req r, Shop.CartRule c) {
        if (c.quantity <= 0)
            return r.t("This voucher has already been used.");
        if (r.customer != null && r.shop.orders.stream().anyMatch(o -> o.id_customer == r.customer.id_customer
                && o.cart_rules != null && o.cart_rules.contains(c.id_cart_rule)))
            return r.t("You have already used this voucher.");
        if (productsTotal(r) < c.minimum_amount)
            return String.format(r.t("The minimum amount to benefit from this voucher is %s."), r.price(c.minimum_amount));
        return null;
    }

    /** The request's cart (or an empty one) as OrderCore.GetCartData with totals. */
    static Map<String, Object> cart(Req r) {
        List<String> warnings = new ArrayList<>();
        boolean blocked = false;
        List<Object> products = new ArrayList<>(), gifts = new ArrayList<>(), discounts = new ArrayList<>(), offers = new ArrayList<>();
        double total = 0, sum = productsTotal(r), reductions = 0;
        if (r.cart != null && !r.cart.lines.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> items = (List<Map<String, Object>>) ProductActions.cart(r).get("products");
            for (int i = 0; i < items.size(); i++) {
                Shop.CartLine l = r.cart.lines.get(i);
                Shop.Combination c = combination(r, l);
                Map<String, Object> m = items.get(i);
                m.put("id_customization", l.text != null ? i + 1 : 0);
                m.put("id_address_delivery", r.cart.id_address_delivery);
                m.put("attributes", c != null ? CustomerActions.attributes(r, c) : null);
                m.put("quantity_reducible", l.quantity > Math.max(1, product(r, l).minimal_quantity) ? 1 : 0);
                if (l.quantity > ProductActions.stock(product(r, l), c)) {
                    warnings.add(String.format(r.t("There are not enough products in stock for %s."), r.l(product(r, l).name)));
                    blocked = true;
                }
                // A customization shows inside the row of its product, which comes first.
                if (l.text != null && (i == 0 || r.cart.lines.get(i - 1).id_product != l.id_product
                        || r.cart.lines.get(i - 1).id_product_attribute != l.id_product_attribute)) {
                    Map<String, Object> row = new LinkedHashMap<>(m);
                    row.remove("text");
                    row.remove("picture");
                    row.put("id_customization", 0);
                    row.put("quantity", r.cart.lines.stream().filter(x -> x.id_product == l.id_product
                            && x.id_product_attribute == l.id_product_attribute).mapToInt(x -> x.quantity).sum());
                    row.put("deletable", 0);
                    products.add(row);
                }
                products.add(m);
            }
            for (Integer id : new ArrayList<>(r.cart.cart_rules)) {
                Shop.CartRule c = rule(r, id);
                String refusal = refusal(r, c);
                if (refusal != null) {
                    r.cart.cart_rules.remove(id);
                    warnings.add(r.l(c.name) + ": " + refusal);
                    continue;
                }
                reductions += reduction(c, sum);
                discounts.add(Map.of("id_cart_rule", c.id_cart_rule, "code", c.code, "name", r.l(c.name),
                        "price_display", "-" + r.price(reduction(c, sum)), "deletable", 1));
                if (c.gift_product > 0) {
                    Shop.Product p = CustomerActions.product(r, c.gift_product);
                    gifts.add(Map.of("id_product", p.id_product, "name", r.l(p.name), "price_display", r.t("Gift"),
                            "total_display", r.t("Gift"), "quantity", 1, "cover", Catalog.imageTypes(r, p.images.get(0), true)));
                }
            }
            total = total(r);
        } else
            warnings.add(r.t("Your shopping cart is empty."));
        for (Shop.CartRule c : r.shop.cart_rules)
            if (c.quantity > 0 && (r.cart == null || !r.cart.cart_rules.contains(c.id_cart_rule)))
                offers.add(Map.of("id_cart_rule", c.id_cart_rule, "code", c.code, "name", r.l(c.name) + " - " + r.l(c.description)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("products", products);
        d.put("gifts", gifts);
        d.put("warnings", warnings);
        d.put("hasWarning", blocked);
        d.put("discounts", discounts);
        d.put("highlighted_vouchers", offers);
        d.put("total_products_label", r.t("Total products"));
        d.put("total_products_display", r.price(sum));
        if (reductions > 0) {
            d.put("total_discounts_label", r.t("Total vouchers"));
            d.put("total_discounts_display", "-" + r.price(reductions));
        }
        if (r.cart != null && r.cart.gift) {
            d.put("total_wrapping_label", r.t("Gift wrapping"));
            d.put("total_wrapping_display", r.price(GIFT_WRAPPING));
        }
        if (r.cart != null && carrier(r) != null) {
            d.put("total_shipping_label", r.t("Total shipping"));
            d.put("total_shipping_display", r.price(shipping(carrier(r), sum)));
        }
        d.put("total_price_label", r.t("Total"));
        d.put("total_price_display", r.price(total));
        d.put("cart_advance_1", r.t("Proceed to checkout"));
        d.put("cart_advance_45", r.t("Choose a payment method"));
        d.put("voucher_allowed", 1);
        d.put("empty_cart_allowed", 1);
        d.put("empty_cart_icon", "\ue807");
        savable(r, d);
        return d;
    }

    /** A customer may save the cart under a name. */
    static void savable(Req r, Map<String, Object> d) {
        if (r.customer == null)
            return;
        d.put("keyuppsavedcarts_can_add", 1);
        d.put("keyuppsavedcarts_add_text", r.t("Save"));
        d.put("keyuppsavedcarts_add_prompt", r.t("A name for this cart:"));
    }

    static Object save(Req r) {
        Shop.Cart cart = checkout(r);
        if (CustomerActions.blank(r.p("name")))
            throw new ShopServer.Fail(r.t("Enter a name for the cart."));
        Shop.SavedCart s = new Shop.SavedCart();
        s.id_keyuppsavedcarts = r.shop.saved_carts.stream().mapToInt(x -> x.id_keyuppsavedcarts).max().orElse(0) + 1;
        s.id_customer = r.customer.id_customer;
        s.name = r.p("name").trim();
        s.date_add = Catalog.phpDate(System.currentTimeMillis());
        s.lines = new ArrayList<>();
        for (Shop.CartLine l : cart.lines) {
            Shop.CartLine copy = new Shop.CartLine();
            copy.id_product = l.id_product;
            copy.id_product_attribute = l.id_product_attribute;
            copy.quantity = l.quantity;
            copy.text = l.text;
            copy.pictures = l.pictures;
            s.lines.add(copy);
        }
        r.shop.saved_carts.add(s);
        return CustomerActions.message(r, "Your cart has been saved.");
    }

    static Shop.CartLine line(Req r) {
        if (r.cart == null)
            throw new ShopServer.Fail(r.t("Your shopping cart is empty."));
        int customization = r.i("id_customization");
        for (int i = 0; i < r.cart.lines.size(); i++) {
            Shop.CartLine l = r.cart.lines.get(i);
            if (l.id_product == r.i("id_product") && l.id_product_attribute == r.i("id_product_attribute")
                    && (l.text != null ? i + 1 : 0) == customization)
                return l;
        }
        // The row of a product with only customizations stands for its first one.
        for (Shop.CartLine l : r.cart.lines)
            if (customization == 0 && l.id_product == r.i("id_product") && l.id_product_attribute == r.i("id_product_attribute"))
                return l;
        throw new ShopServer.Fail(r.t("This product is not in your cart."));
    }

    /** add_to_cart with mod=update: op up or down by qty, or direct to qty. */
    static Object update(Req r) {
        Shop.CartLine l = line(r);
        Shop.Product p = product(r, l);
        int qty = "direct".equals(r.p("op")) ? r.i("qty") : l.quantity + ("down".equals(r.p("op")) ? -1 : 1) * r.i("qty");
        int minimal = Math.max(1, p.minimal_quantity);
        if (qty < minimal)
            throw new ShopServer.Fail(String.format(r.t("The minimum purchase order quantity for the product %s is %d."), r.l(p.name), minimal));
        int others = r.cart.lines.stream().filter(x -> x != l && x.id_product == l.id_product && x.id_product_attribute == l.id_product_attribute).mapToInt(x -> x.quantity).sum();
        if (others + qty > ProductActions.stock(p, combination(r, l)))
            throw new ShopServer.Fail(r.t("There are not enough products in stock."));
        l.quantity = qty;
        return cart(r);
    }

    static Object delete(Req r) {
        r.cart.lines.remove(line(r));
        return cart(r);
    }

    static Object addDiscount(Req r) {
        String code = r.p("discount_name");
        Shop.CartRule c = r.shop.cart_rules.stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This voucher does not exist.")));
        if (r.cart == null || r.cart.lines.isEmpty())
            throw new ShopServer.Fail(r.t("Your shopping cart is empty."));
        if (r.cart.cart_rules.contains(c.id_cart_rule))
            throw new ShopServer.Fail(r.t("This voucher is already in your cart."));
        String refusal = refusal(r, c);
        if (refusal != null)
            throw new ShopServer.Fail(refusal);
        r.cart.cart_rules.add(c.id_cart_rule);
        return cart(r);
    }

    /** The customer's non-empty cart; a guest or an empty cart fails. */
    static Shop.Cart checkout(Req r) {
        CustomerActions.customer(r);
        if (r.cart == null || r.cart.lines.isEmpty())
            throw new ShopServer.Fail(r.t("Your shopping cart is empty."));
        return r.cart;
    }

    /** A guest gets an error inside the data, which the cart answers by asking to log in. */
    static Object addresses(Req r) {
        if (r.customer == null) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("hasError", true);
            d.put("errors", List.of(r.t("You must be logged in.")));
            return d;
        }
        Shop.Cart cart = checkout(r);
        @SuppressWarnings("unchecked")
        Map<String, Object> d = (Map<String, Object>) CustomerActions.addresses(r);
        for (Object o : (List<?>) d.get("addresses")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> a = (Map<String, Object>) o;
            a.put("selected_for_delivery", a.get("id_address").equals(cart.id_address_delivery) ? 1 : 0);
            a.put("selected_for_invoice", a.get("id_address").equals(cart.id_address_invoice) ? 1 : 0);
        }
        d.put("can_display_same", 1);
        d.put("address_titles", List.of(r.t("Delivery address"), r.t("Invoice address")));
        d.put("id_address_delivery_label", r.t("Choose a delivery address:"));
        d.put("id_address_invoice_label", r.t("Choose a billing address:"));
        d.put("old_message", cart.message);
        d.put("cart_advance_3", r.t("Continue"));
        savable(r, d);
        return d;
    }

    static Map<String, Object> carrier(Req r, Shop.Carrier c, double products) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_carrier", c.id_carrier);
        m.put("key", c.id_carrier + ",");
        m.put("name", c.name);
        m.put("details", r.l(c.delay));
        m.put("shipping_display", shipping(c, products) == 0 ? r.t("Free") : r.price(shipping(c, products)));
        m.put("is_selected", c.id_carrier == r.cart.id_carrier ? 1 : 0);
        if (c.need_location == 1) {
            m.put("need_location", 1);
            m.put("pick_location_text", r.t("Pick your location"));
            if (r.cart.location == null)
                m.put("error", r.t("Please pick your location on the map first."));
        }
        return m;
    }

    static Object setAddresses(Req r) {
        Shop.Cart cart = checkout(r);
        Shop.Address delivery = CustomerActions.ownAddress(r, r.customer, r.i("id_address_delivery"));
        Shop.Address invoice = r.i("same") == 1 ? delivery : CustomerActions.ownAddress(r, r.customer, r.i("id_address_invoice"));
        cart.id_address_delivery = delivery.id_address;
        cart.id_address_invoice = invoice.id_address;
        cart.message = r.p("message");
        if (virtual(r)) {
            cart.id_carrier = 0;
            return toSummary(r, null);
        }
        double products = productsTotal(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("carriers", r.shop.carriers.stream().map(c -> carrier(r, c, products)).toList());
        d.put("gift_allowed", 1);
        d.put("gift_price_display", "(" + r.price(GIFT_WRAPPING) + ")");
        d.put("gift", cart.gift ? 1 : 0);
        d.put("gift_message", cart.gift_message);
        d.put("cart_advance_4", r.t("Continue"));
        return d;
    }

    /** The delivery point for a courier that needs one; the carrier comes back without its error. */
    static Object setLocation(Req r) {
        Shop.Cart cart = checkout(r);
        Shop.Carrier carrier = r.shop.carriers.stream().filter(c -> c.id_carrier == r.i("id_carrier") && c.need_location == 1)
                .findFirst().orElseThrow(() -> new ShopServer.Fail(r.t("This carrier needs no location.")));
        cart.location = r.p("lat") + "," + r.p("lng");
        return Map.of("carriers", List.of(carrier(r, carrier, productsTotal(r))));
    }

    /** A cart of virtual products only needs no carrier. */
    static boolean virtual(Req r) {
        return r.cart.lines.stream().allMatch(l -> product(r, l).is_virtual == 1);
    }

    /** The carrier and gift wrapping chosen, the cart for its summary page. */
    static Object summary(Req r) {
        Shop.Cart cart = checkout(r);
        String option = r.p("delivery_option");
        Shop.Carrier carrier = option == null ? null : r.shop.carriers.stream()
                .filter(c -> option.equals(c.id_carrier + ",")).findFirst().orElse(null);
        if (carrier == null)
            throw new ShopServer.Fail(r.t("Please choose a carrier."));
        if (carrier.need_location == 1 && cart.location == null)
            throw new ShopServer.Fail(r.t("Please pick your location on the map first."));
        cart.id_carrier = carrier.id_carrier;
        cart.gift = "1".equals(r.p("gift"));
        cart.gift_message = cart.gift ? r.p("gift_message") : null;
        return toSummary(r, carrier);
    }

    /** The summary page (flag 1 from the addresses), or the payment methods when the shop skips it (flag 2). */
    static Object toSummary(Req r, Shop.Carrier carrier) {
        if (r.shop.settings.skip_summary) {
            r.flag = 2;
            return paymentMethods(r);
        }
        if (carrier == null)
            r.flag = 1;
        return summary(r, carrier);
    }

    static Map<String, Object> summary(Req r, Shop.Carrier carrier) {
        Shop.Cart cart = r.cart;
        Map<String, Object> d = cart(r);
        if (carrier != null)
            d.put("carrier", carrier(r, carrier, productsTotal(r)));
        d.put("delivery_title", r.t("Delivery address"));
        d.put("delivery_display", CustomerActions.addressDisplay(r, cart.id_address_delivery));
        d.put("invoice_title", r.t("Invoice address"));
        d.put("invoice_display", CustomerActions.addressDisplay(r, cart.id_address_invoice));
        return d;
    }

    /** Free when the total is nothing; else cash on delivery in the app and bank wire by a link. */
    static Object paymentMethods(Req r) {
        Shop.Cart cart = checkout(r);
        if (cart.id_address_delivery == 0 || cart.id_carrier == 0 && !virtual(r))
            throw new ShopServer.Fail(r.t("Please choose an address and a carrier."));
        List<Map<String, Object>> payments = new ArrayList<>();
        if (total(r) == 0)
            payments.add(Map.of("module", FREE, "text", r.t("Free order"), "free", 1));
        else
            for (Shop.PaymentMethod m : r.shop.payment_methods) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("module", m.module);
                p.put("text", r.l(m.name));
                p.put("description", r.l(m.description));
                if (CASH.equals(m.module)) {
                    p.put("is_internal", 1);
                    p.put("button", r.t("Confirm my order"));
                } else
                    p.put("url", r.baseUrl + "/?action=pay_by_link&key=" + r.shop.ws_key + "&id_cart=" + cart.id_cart);
                payments.add(p);
            }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("payment_top", String.format(r.t("Total to pay: %s"), r.price(total(r))));
        d.put("payment_type", 1);
        d.put("payments", payments);
        return d;
    }

    /** The bank's page that the payment link opens: it pays for the cart it names. */
    static Object payByLink(Req r) {
        r.cart = r.shop.carts.get(r.i("id_cart"));
        if (r.cart != null)
            r.customer = r.shop.customers.stream().filter(c -> c.id_customer == r.cart.id_customer).findFirst().orElse(null);
        return place(r, WIRE);
    }

    /** Places the order from the cart, takes its stock and vouchers, and drops the cart. */
    static Object place(Req r, String module) {
        Shop.Cart cart = checkout(r);
        paymentMethods(r);
        String payment;
        if (FREE.equals(module)) {
            if (total(r) != 0)
                throw new ShopServer.Fail(r.t("This order is not free."));
            payment = r.t("Free order");
        } else
            payment = r.shop.payment_methods.stream().filter(m -> m.module.equals(module)).map(m -> r.l(m.name)).findFirst()
                    .orElseThrow(() -> new ShopServer.Fail(r.t("This payment method is not available.")));
        for (Shop.CartLine l : cart.lines)
            if (l.quantity > ProductActions.stock(product(r, l), combination(r, l)))
                throw new ShopServer.Fail(r.t("There are not enough products in stock."));
        for (Shop.CartLine l : cart.lines)
            if (combination(r, l) != null)
                combination(r, l).quantity -= l.quantity;
            else
                product(r, l).quantity -= l.quantity;
        cart.cart_rules.forEach(id -> rule(r, id).quantity--);
        Shop.Order o = new Shop.Order();
        o.id_order = r.shop.orders.stream().mapToInt(x -> x.id_order).max().orElse(0) + 1;
        o.id_cart = cart.id_cart;
        o.id_customer = r.customer.id_customer;
        o.id_address_delivery = cart.id_address_delivery;
        o.id_address_invoice = cart.id_address_invoice;
        o.id_carrier = cart.id_carrier;
        o.reference = String.format("ORD%06d", o.id_order);
        o.date_add = Catalog.phpDate(System.currentTimeMillis());
        o.payment = payment;
        o.total_shipping = carrier(r) != null ? shipping(carrier(r), productsTotal(r)) : 0;
        o.total_paid = total(r);
        o.lines = new ArrayList<>(cart.lines);
        o.cart_rules = new ArrayList<>(cart.cart_rules);
        Shop.OrderState s = new Shop.OrderState();
        s.name = new Shop.Text();
        s.name.put("en", WIRE.equals(module) || FREE.equals(module) ? "Payment accepted" : "Awaiting cash on delivery validation");
        s.color = WIRE.equals(module) || FREE.equals(module) ? "#32CD32" : "#4169E1";
        s.date_add = o.date_add;
        o.states = new ArrayList<>(List.of(s));
        r.shop.orders.add(o);
        r.shop.carts.remove(cart.id_cart);
        r.cart = null;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("message", String.format(r.t("Your order %s has been placed."), o.reference));
        return d;
    }
}
