// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The signed-in customer's account pages: identity, password, addresses, orders (detail, messages,
 * reorder), cart rules, wish list and alerts, and the contact form (its messages go to the outbox).
 */
class CustomerActions {
    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("update_customer", CustomerActions::updateCustomer);
        actions.put("UPDATE_password", CustomerActions::updatePassword);
        actions.put("get_customer_addresses", CustomerActions::addresses);
        actions.put("delete_address", CustomerActions::deleteAddress);
        actions.put("register_address", CustomerActions::registerAddress);
        actions.put("get_customer_orders", CustomerActions::orders);
        actions.put("get_order_detail", CustomerActions::orderDetail);
        actions.put("add_message_to_order", CustomerActions::addMessage);
        actions.put("reorder", CustomerActions::reorder);
        actions.put("get_customer_cart_rules", CustomerActions::cartRules);
        actions.put("get_wish_products", r -> marked(r, r.shop.wishes, "Your wishlist is empty."));
        actions.put("get_alerts", r -> marked(r, r.shop.alerts, "You have no stock alerts."));
        actions.put("get_contact", CustomerActions::contact);
        actions.put("add_contact", CustomerActions::addContact);
    }

    static Shop.Customer customer(Req r) {
        if (r.customer == null)
            throw new ShopServer.Fail(r.t("You must be logged in."));
        return r.customer;
    }

    static Map<String, Object> message(Req r, String english) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("message", r.t(english));
        return d;
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static void name(Req r, String key, String label, List<String> errors) {
        if (blank(r.p(key)))
            errors.add(String.format(r.t("%s is required."), r.t(label)));
        else if (!r.p(key).matches("[^0-9!<>,;?=+()@#\"{}_$%:]+"))
            errors.add(String.format(r.t("%s is invalid."), r.t(label)));
    }

    static void check(List<String> errors) {
        if (!errors.isEmpty())
            throw new ShopServer.Fail(errors.toArray(new String[0]));
    }

    static Object updateCustomer(Req r) {
        Shop.Customer c = customer(r);
        List<String> errors = new ArrayList<>();
        name(r, "firstname", "First name", errors);
        name(r, "lastname", "Last name", errors);
        check(errors);
        c.id_gender = r.i("id_gender");
        c.firstname = r.p("firstname").trim();
        c.lastname = r.p("lastname").trim();
        if (r.p("newsletter") != null)
            c.newsletter = r.i("newsletter");
        if (r.p("optin") != null)
            c.optin = r.i("optin");
        return message(r, "Your personal information has been updated.");
    }

    /** The form's passwd is the current password, so the customer is found by the cookie's email. */
    static Object updatePassword(Req r) {
        Shop.Customer c = r.p("email") == null ? null : r.shop.customerByEmail(r.p("email"));
        if (c == null)
            throw new ShopServer.Fail(r.t("You must be logged in."));
        if (!c.passwd.equals(r.p("passwd")))
            throw new ShopServer.Fail(r.t("The current password is wrong."));
        if (r.p("new_passwd") == null || r.p("new_passwd").length() < 5)
            throw new ShopServer.Fail(r.t("The new password must be at least 5 characters long."));
        c.passwd = r.p("new_passwd");
        r.customer = c;
        return message(r, "Your password has been updated.");
    }

    static Shop.Country country(Req r, int id) {
        return r.shop.countries.stream().filter(c -> c.id_country == id).findFirst().orElse(null);
    }

    static String stateName(Req r, Shop.Country c, int idState) {
        return c == null ? null : c.states.stream().filter(s -> s.id_state == idState).map(s -> r.l(s.name)).findFirst().orElse(null);
    }

    static Map<String, Object> address(Req r, Shop.Address a) {
        Shop.Country c = country(r, a.id_country);
        String state = stateName(r, c, a.id_state);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String[] kv : new String[][]{{"alias", a.alias}, {"firstname", a.firstname}, {"lastname", a.lastname},
                {"address1", a.address1}, {"postcode", a.postcode}, {"city", a.city}, {"phone", a.phone},
                {"phone_mobile", a.phone_mobile}, {"other", a.other}, {"dni", a.dni}})
            m.put(kv[0], kv[1]);
        m.put("id_address", a.id_address);
        m.put("id_country", a.id_country);
        m.put("id_state", a.id_state);
        m.put("address_display", addressDisplay(r, a, c, state));
        return m;
    }

    static String addressDisplay(Req r, Shop.Address a, Shop.Country c, String state) {
        StringBuilder s = new StringBuilder(a.firstname + " " + a.lastname + "\n" + a.address1 + "\n" + a.city);
        if (state != null)
            s.append(", ").append(state);
        if (!blank(a.postcode))
            s.append(" ").append(a.postcode);
        if (c != null)
            s.append("\n").append(r.l(c.name));
        for (String phone : new String[]{a.phone, a.phone_mobile})
            if (!blank(phone))
                s.append("\n").append(phone);
        return s.toString();
    }

    static Shop.Address ownAddress(Req r, Shop.Customer c, int id) {
        return r.shop.addresses.stream().filter(a -> a.id_address == id && a.id_customer == c.id_customer && !a.deleted)
                .findFirst().orElseThrow(() -> new ShopServer.Fail(r.t("This address is not yours.")));
    }

    static Object addresses(Req r) {
        Shop.Customer c = customer(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("addresses", r.shop.addresses.stream().filter(a -> a.id_customer == c.id_customer && !a.deleted).map(a -> address(r, a)).toList());
        d.put("countries", r.shop.countries.stream().map(x -> AccountActions.country(r, x)).toList());
        d.put("id_country_default", r.shop.countries.get(0).id_country);
        d.put("firstname", c.firstname);
        d.put("lastname", c.lastname);
        d.put("empty_message", r.t("You have no addresses yet."));
        return d;
    }

    /** Deleted addresses stay for the orders that use them, hidden from the customer. */
    static Object deleteAddress(Req r) {
        Shop.Address a = ownAddress(r, customer(r), r.i("id_address"));
        a.deleted = true;
        // The cart that used it must be given addresses again.
        if (r.cart != null && (r.cart.id_address_delivery == a.id_address || r.cart.id_address_invoice == a.id_address))
            r.cart.id_address_delivery = r.cart.id_address_invoice = 0;
        Map<String, Object> d = message(r, "The address was deleted.");
        d.put("id_address", a.id_address);
        return d;
    }

    static Object registerAddress(Req r) {
        Shop.Customer c = customer(r);
        List<String> errors = new ArrayList<>();
        if (blank(r.p("alias")))
            errors.add(r.t("Alias is required."));
        name(r, "firstname", "First name", errors);
        name(r, "lastname", "Last name", errors);
        if (blank(r.p("address1")))
            errors.add(r.t("Address is required."));
        if (blank(r.p("city")))
            errors.add(r.t("City is required."));
        Shop.Country country = country(r, r.i("id_country"));
        if (country == null)
            errors.add(r.t("Country is invalid."));
        else if (country.need_zip_code == 1 && blank(r.p("postcode")))
            errors.add(r.t("Zip/Postal code is required."));
        else if (!country.states.isEmpty() && stateName(r, country, r.i("id_state")) == null)
            errors.add(r.t("State is invalid."));
        check(errors);
        boolean update = r.i("id_address") > 0;
        Shop.Address a = update ? ownAddress(r, c, r.i("id_address")) : AccountActions.addAddress(r, c);
        AccountActions.fillAddress(r, a);
        a.alias = r.p("alias");
        a.firstname = r.p("firstname");
        a.lastname = r.p("lastname");
        Map<String, Object> d = message(r, update ? "The address was updated." : "The address was added.");
        d.put("address", address(r, a));
        return d;
    }

    static List<Shop.Order> ownOrders(Req r) {
        Shop.Customer c = customer(r);
        return r.shop.orders.stream().filter(o -> o.id_customer == c.id_customer).toList();
    }

    static Shop.Order ownOrder(Req r) {
        return ownOrders(r).stream().filter(o -> o.id_order == r.i("id_order")).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This order is not yours.")));
    }

    static Shop.Product product(Req r, int id) {
        return r.shop.products.stream().filter(p -> p.id_product == id).findFirst().orElseThrow();
    }

    static double productsTotal(Req r, Shop.Order o) {
        return o.lines.stream().mapToDouble(l -> price(r, l) * l.quantity).sum();
    }

    static double price(Req r, Shop.CartLine l) {
        Shop.Product p = product(r, l.id_product);
        return Catalog.finalPrice(r, p, l.id_product_attribute == 0 ? null : ProductActions.combination(p, l.id_product_attribute));
    }

    /** The vouchers checkout applied to the order; the data file's orders have none. */
    static double discounts(Req r, Shop.Order o) {
        double products = productsTotal(r, o);
        return o.cart_rules == null ? 0 : o.cart_rules.stream().mapToDouble(id -> CartActions.reduction(CartActions.rule(r, id), products)).sum();
    }

    static String date(String phpDate) {
        return phpDate.substring(0, 10);
    }

    static Shop.OrderState state(Shop.Order o) {
        return o.states.get(o.states.size() - 1);
    }

    static double paid(Req r, Shop.Order o) {
        return o.total_paid > 0 ? o.total_paid : productsTotal(r, o) - discounts(r, o) + o.total_shipping;
    }

    static Object orders(Req r) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Shop.Order o : ownOrders(r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id_order", o.id_order);
            m.put("reference", o.reference);
            m.put("date_add_display", date(o.date_add));
            m.put("total_paid_display", r.price(paid(r, o)));
            m.put("payment", o.payment);
            m.put("order_state", r.l(state(o).name));
            m.put("order_state_color_bg", state(o).color);
            m.put("order_state_color_fg", "#FFFFFF");
            orders.add(0, m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orders", orders);
        d.put("reordering_allowed", 1);
        d.put("message", r.t("You have not placed any orders."));
        return d;
    }

    static String addressDisplay(Req r, int idAddress) {
        Shop.Address a = r.shop.addresses.stream().filter(x -> x.id_address == idAddress).findFirst().orElse(null);
        return a == null ? null : addressDisplay(r, a, country(r, a.id_country), stateName(r, country(r, a.id_country), a.id_state));
    }

    static Map<String, Object> message(Shop.OrderMessage m) {
        return Map.of("name", m.name, "message", m.message, "date_add_display", date(m.date_add));
    }

    static Object orderDetail(Req r) {
        Shop.Order o = ownOrder(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id_order", o.id_order);
        d.put("reference", o.reference);
        d.put("date_add_display", date(o.date_add));
        d.put("payment", o.payment);
        d.put("reordering_allowed", 1);
        Shop.Carrier carrier = r.shop.carriers.stream().filter(c -> c.id_carrier == o.id_carrier).findFirst().orElse(null);
        d.put("carrier", carrier == null ? null : carrier.name);
        d.put("address_delivery_title", r.t("Delivery address"));
        d.put("address_delivery_display", addressDisplay(r, o.id_address_delivery));
        d.put("address_invoice_title", r.t("Invoice address"));
        d.put("address_invoice_display", addressDisplay(r, o.id_address_invoice));
        d.put("history_title", r.t("Follow your order's status step-by-step"));
        d.put("history", o.states.stream().map(s -> Map.of("date_add_display", date(s.date_add), "state", r.l(s.name),
                "state_color_bg", s.color, "state_color_fg", "#FFFFFF")).toList());
        List<Map<String, Object>> products = new ArrayList<>();
        for (Shop.CartLine l : o.lines) {
            Shop.Product p = product(r, l.id_product);
            Shop.Combination c = l.id_product_attribute == 0 ? null : ProductActions.combination(p, l.id_product_attribute);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id_product", p.id_product);
            m.put("name", r.l(p.name) + (c == null ? "" : " - " + attributes(r, c)));
            m.put("reference", c != null ? c.reference : p.reference);
            m.put("product_quantity", l.quantity);
            m.put("price_display", r.price(price(r, l)));
            m.put("total_display", r.price(price(r, l) * l.quantity));
            if (l.text != null) {
                Map<String, Object> customization = new LinkedHashMap<>(Map.of("quantity", l.quantity, "text",
                        List.of(Map.of("id_customization_field", p.id_product, "name", r.t("Your text"), "value", l.text, "type", 1))));
                if (l.pictures != null)
                    customization.put("picture", ProductActions.pictures(r, l));
                m.put("customization", List.of(customization));
                m.put("customization_total_quantity", l.quantity);
                m.put("customization_total_display", m.get("total_display"));
            }
            products.add(m);
        }
        d.put("products", products);
        if (carrier != null)
            d.put("carriers", List.of(Map.of("carrier_name", carrier.name, "date_add_display", date(o.date_add),
                    "shipping_cost_display", r.price(o.total_shipping))));
        d.put("messages", o.messages.stream().map(CustomerActions::message).toList());
        double total = productsTotal(r, o);
        d.put("total_products_label", r.t("Total products"));
        d.put("total_products_display", r.price(total));
        d.put("total_shipping_label", r.t("Shipping"));
        d.put("total_shipping_display", r.price(o.total_shipping));
        if (o.cart_rules != null && !o.cart_rules.isEmpty()) {
            d.put("discounts", o.cart_rules.stream().map(id -> Map.of("name", r.l(CartActions.rule(r, id).name),
                    "value", "-" + r.price(CartActions.reduction(CartActions.rule(r, id), total)))).toList());
            d.put("total_discounts_label", r.t("Total vouchers"));
            d.put("total_discounts_display", "-" + r.price(discounts(r, o)));
        }
        d.put("total_price_label", r.t("Total"));
        d.put("total_price_display", r.price(paid(r, o)));
        return d;
    }

    static String attributes(Req r, Shop.Combination c) {
        List<String> names = new ArrayList<>();
        for (Shop.AttributeGroup g : r.shop.attribute_groups)
            for (Shop.Attribute a : g.attributes)
                if (c.attributes.contains(a.id_attribute))
                    names.add(r.l(g.name) + ": " + r.l(a.name));
        return String.join(", ", names);
    }

    static Object addMessage(Req r) {
        Shop.Order o = ownOrder(r);
        if (blank(r.p("message")))
            throw new ShopServer.Fail(r.t("The message cannot be blank."));
        if (r.i("id_product") > 0 && o.lines.stream().noneMatch(l -> l.id_product == r.i("id_product")))
            throw new ShopServer.Fail(r.t("This product is not in the order."));
        Shop.OrderMessage m = new Shop.OrderMessage();
        m.id_product = r.i("id_product");
        m.name = r.customer.firstname + " " + r.customer.lastname;
        m.message = r.p("message").trim();
        m.date_add = Catalog.phpDate(System.currentTimeMillis());
        o.messages.add(m);
        Map<String, Object> d = message(r, "Your message was sent.");
        d.put("added_message", message(m));
        return d;
    }

    /** Adds the line's product to the cart as add_to_cart does; a refusal becomes a warning. */
    static void addLine(Req r, Shop.CartLine l, List<String> warnings) {
        r.f.put("id_product", String.valueOf(l.id_product));
        r.f.put("id_product_attribute", String.valueOf(l.id_product_attribute));
        r.f.put("qty", String.valueOf(l.quantity));
        if (l.text != null)
            r.f.put("textField" + l.id_product, l.text);
        r.f.keySet().removeIf(k -> k.startsWith("file"));
        if (l.pictures != null)
            l.pictures.forEach((field, upload) -> r.f.put("file" + field, String.valueOf(upload)));
        try {
            ProductActions.addToCart(r);
        } catch (ShopServer.Fail f) {
            warnings.add(r.l(product(r, l.id_product).name) + ": " + f.getMessage());
        }
    }

    /** Adds the order's products to the cart as add_to_cart does; those it cannot add become warnings. */
    static Object reorder(Req r) {
        Shop.Order o = ownOrder(r);
        List<String> warnings = new ArrayList<>();
        for (Shop.CartLine l : o.lines)
            addLine(r, l, warnings);
        return readdedCart(r, warnings);
    }

    /** The whole cart after lines were added again, the warnings of those refused first; none added is a failure. */
    static Map<String, Object> readdedCart(Req r, List<String> warnings) {
        if (r.cart == null || r.cart.lines.isEmpty())
            throw new ShopServer.Fail(warnings.toArray(new String[0]));
        Map<String, Object> d = CartActions.cart(r);
        @SuppressWarnings("unchecked")
        List<String> all = (List<String>) d.get("warnings");
        all.addAll(0, warnings);
        return d;
    }

    /** The vouchers left that the customer has not used. */
    static Object cartRules(Req r) {
        List<Shop.Order> orders = ownOrders(r);
        List<Map<String, Object>> rules = new ArrayList<>();
        for (Shop.CartRule c : r.shop.cart_rules) {
            if (c.quantity <= 0 || orders.stream().anyMatch(o -> o.cart_rules != null && o.cart_rules.contains(c.id_cart_rule)))
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r.l(c.name));
            m.put("code", c.code);
            m.put("discount_value", c.reduction_percent > 0 ? Math.round(c.reduction_percent) + "%" : r.price(c.reduction_amount));
            m.put("discount_minimum", c.minimum_amount > 0 ? r.price(c.minimum_amount) : null);
            m.put("quantity_display", String.valueOf(c.quantity));
            if (c.gift_product > 0) {
                m.put("gift_product_id", c.gift_product);
                m.put("gift_product_name", r.l(product(r, c.gift_product).name));
            }
            rules.add(m);
        }
        Map<String, Object> d = message(r, "You do not have any vouchers.");
        d.put("cart_rules", rules);
        return d;
    }

    /** The customer's marked products as ProductCore.CartProduct. */
    static Object marked(Req r, List<Shop.Mark> marks, String empty) {
        customer(r);
        List<Map<String, Object>> products = new ArrayList<>();
        for (Shop.Mark mark : marks) {
            if (!ProductActions.mine(r, mark))
                continue;
            Shop.Product p = product(r, mark.id_product);
            Shop.Combination c = mark.id_product_attribute == 0 ? null : ProductActions.combination(p, mark.id_product_attribute);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id_product", p.id_product);
            m.put("id_product_attribute", mark.id_product_attribute);
            m.put("name", r.l(p.name));
            m.put("attributes", c == null ? null : attributes(r, c));
            m.put("reference", c != null ? c.reference : p.reference);
            m.put("price_display", r.price(Catalog.finalPrice(r, p, c)));
            m.put("cover", Catalog.imageTypes(r, p.images.get(0), true));
            products.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("products", products);
        d.put("empty_message", r.t(empty));
        return d;
    }

    static Object contact(Req r) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("contacts", r.shop.contacts.stream().map(c -> Map.of("id_contact", c.id_contact, "name", r.l(c.name),
                "description", r.l(c.description))).toList());
        d.put("can_display_reference", 1);
        d.put("is_logged", r.customer != null ? 1 : 0);
        d.put("identity_label", r.t("Email or mobile"));
        if (r.customer != null) {
            List<Map<String, Object>> orders = new ArrayList<>();
            Map<Integer, Object> products = new LinkedHashMap<>();
            for (Shop.Order o : ownOrders(r)) {
                orders.add(Map.of("label", o.reference, "value", o.id_order));
                products.put(o.id_order, o.lines.stream().map(l -> Map.of("label", r.l(product(r, l.id_product).name),
                        "value", l.id_product)).distinct().toList());
            }
            d.put("order_list", orders);
            d.put("ordered_product_list", products);
        }
        return d;
    }

    /** Sends the message to the contact's email (the outbox); a guest gives an email or mobile to answer. */
    static Object addContact(Req r) {
        Shop.Contact c = r.shop.contacts.stream().filter(x -> x.id_contact == r.i("id_contact")).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("Please select a subject from the list provided.")));
        String from = r.customer != null ? r.customer.email : r.p("email_or_mobile");
        if (blank(from))
            throw new ShopServer.Fail(r.t("Enter an email or a mobile number."));
        if (!from.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|\\+?\\d{6,15}"))
            throw new ShopServer.Fail(r.t("Invalid email address or mobile number."));
        if (blank(r.p("message")))
            throw new ShopServer.Fail(r.t("The message cannot be blank."));
        String reference = "";
        if (r.customer != null && r.i("id_order") > 0)
            reference = ownOrder(r).reference + (r.i("id_product") > 0 ? " " + r.l(product(r, r.i("id_product")).name) : "") + " ";
        else if (r.customer == null && !blank(r.p("id_order")))
            reference = r.p("id_order").trim() + " ";
        r.shop.outbox.add(new String[]{c.email, from + ": " + reference + r.p("message").trim()});
        return message(r, "Your message has been successfully sent to our team.");
    }
}
