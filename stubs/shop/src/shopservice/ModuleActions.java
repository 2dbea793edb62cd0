// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The account's modules: loyalty points and their vouchers, saved carts, the prepayment wallet and
 * referral by phone.
 */
class ModuleActions {
    /** Points per unit of products spent, and the value of one point. */
    static final double POINTS_RATE = 0.1, POINT_VALUE = 0.2;
    static final String LOAD_WARNING = "Loading a saved cart replaces the products in your cart. Continue?";

    static void register(Map<String, Function<Req, Object>> actions) {
        actions.put("get_loyalty", ModuleActions::loyalty);
        actions.put("transform_loyalty", ModuleActions::transformLoyalty);
        actions.put("get_keyuppsavedcarts", ModuleActions::savedCarts);
        actions.put("get_invoice_keyuppsavedcarts", ModuleActions::savedCartInvoice);
        actions.put("load_keyuppsavedcarts", ModuleActions::loadSavedCart);
        actions.put("delete_keyuppsavedcarts", ModuleActions::deleteSavedCart);
        actions.put("get_prepayment", ModuleActions::prepayment);
        actions.put("pay_prepayment", ModuleActions::payPrepayment);
        actions.put("cancel_prepayment", ModuleActions::cancelPrepayment);
        actions.put("get_referralbyphone", ModuleActions::referral);
        actions.put("add_referralbyphone", ModuleActions::addReferral);
        actions.put("resend_referralbyphone", ModuleActions::resendReferral);
    }

    static int points(Req r, Shop.Order o) {
        return (int) Math.floor((CustomerActions.productsTotal(r, o) - CustomerActions.discounts(r, o)) * POINTS_RATE);
    }

    static boolean converted(Req r, Shop.Order o) {
        return r.shop.loyalty_vouchers.stream().anyMatch(v -> v.orders.contains(o.id_order));
    }

    /** Delivered orders whose points are not yet in a voucher. */
    static List<Shop.Order> available(Req r) {
        return CustomerActions.ownOrders(r).stream().filter(o -> !converted(r, o) && points(r, o) > 0
                && "Delivered".equals(CustomerActions.state(o).name.get("en"))).toList();
    }

    static Object loyalty(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Shop.Order o : CustomerActions.ownOrders(r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order", o.reference);
            m.put("date_display", CustomerActions.date(o.date_add));
            m.put("points_display", String.valueOf(points(r, o)));
            m.put("state", r.t(converted(r, o) ? "Already converted" : available(r).contains(o) ? "Available" : "Awaiting validation"));
            orders.add(0, m);
        }
        List<Map<String, Object>> discounts = new ArrayList<>();
        for (Shop.LoyaltyVoucher v : r.shop.loyalty_vouchers) {
            if (v.id_customer != c.id_customer)
                continue;
            Shop.CartRule rule = CartActions.rule(r, v.id_cart_rule);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", rule.code);
            m.put("value", r.price(rule.reduction_amount));
            m.put("date_add_display", CustomerActions.date(v.date_add));
            m.put("date_from_display", CustomerActions.date(v.date_add));
            m.put("date_to_display", (Integer.parseInt(v.date_add.substring(0, 4)) + 1) + v.date_add.substring(4, 10));
            m.put("state", r.t(rule.quantity > 0 && r.shop.orders.stream().noneMatch(o -> o.cart_rules != null
                    && o.cart_rules.contains(rule.id_cart_rule)) ? "Ready to use" : "Already used"));
            m.put("details", r.t("Points of the orders:") + " " + String.join(", ", r.shop.orders.stream()
                    .filter(o -> v.orders.contains(o.id_order)).map(o -> o.reference).toList()));
            discounts.add(0, m);
        }
        int points = available(r).stream().mapToInt(o -> points(r, o)).sum();
        String value = r.price(points * POINT_VALUE);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("orders", orders);
        d.put("discounts", discounts);
        d.put("message", String.format(r.t("Each %s spent earns one point, worth %s."), r.price(1 / POINTS_RATE), r.price(POINT_VALUE)));
        d.put("categories", r.t("Vouchers can be used in all categories."));
        d.put("total_points", String.format(r.t("Points available: %d (%s)"), points, value));
        if (points > 0) {
            d.put("transformation_allowed", 1);
            d.put("transformation_text", String.format(r.t("Transform my points into a voucher of %s"), value));
            d.put("transformation_question", String.format(r.t("Transform %d points into a voucher of %s?"), points, value));
        } else
            d.put("minimal_loyalty_text", r.t("Points become available when their order is delivered."));
        if (discounts.isEmpty())
            d.put("no_discounts_text", r.t("You have no loyalty vouchers yet."));
        d.put("empty_message", r.t("You have no orders with loyalty points."));
        return d;
    }

    /** A new voucher of the amount, good once, named in the shop's language and the request's. */
    static Shop.CartRule addVoucher(Req r, String name, double amount) {
        Shop.CartRule rule = new Shop.CartRule();
        rule.id_cart_rule = r.shop.cart_rules.stream().mapToInt(x -> x.id_cart_rule).max().orElse(0) + 1;
        rule.quantity = 1;
        rule.name = new Shop.Text();
        rule.name.put(r.shop.language(r.shop.settings.default_lang).iso_code, name);
        rule.name.put(r.lang.iso_code, r.t(name));
        rule.reduction_amount = amount;
        r.shop.cart_rules.add(rule);
        return rule;
    }

    static Object transformLoyalty(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        List<Shop.Order> orders = available(r);
        if (orders.isEmpty())
            throw new ShopServer.Fail(r.t("You have no points to transform."));
        Shop.CartRule rule = addVoucher(r, "Loyalty reward", orders.stream().mapToInt(o -> points(r, o)).sum() * POINT_VALUE);
        rule.code = "LOYALTY" + rule.id_cart_rule;
        Shop.LoyaltyVoucher v = new Shop.LoyaltyVoucher();
        v.id_customer = c.id_customer;
        v.id_cart_rule = rule.id_cart_rule;
        v.date_add = Catalog.phpDate(System.currentTimeMillis());
        v.orders = orders.stream().map(o -> o.id_order).toList();
        r.shop.loyalty_vouchers.add(v);
        return loyalty(r);
    }

    static Shop.SavedCart savedCart(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        return r.shop.saved_carts.stream().filter(s -> s.id_keyuppsavedcarts == r.i("id_keyuppsavedcarts") && s.id_customer == c.id_customer)
                .findFirst().orElseThrow(() -> new ShopServer.Fail(r.t("This saved cart is not yours.")));
    }

    static Shop.Product product(Req r, Shop.CartLine l) {
        return r.shop.products.stream().filter(p -> p.id_product == l.id_product).findFirst().orElse(null);
    }

    /** A KeyuppsavedcartsCore.Cart, priced now; products gone from the shop count for nothing. */
    static Map<String, Object> savedCart(Req r, Shop.SavedCart s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_keyuppsavedcarts", s.id_keyuppsavedcarts);
        m.put("id_cart", s.id_keyuppsavedcarts);
        m.put("name", s.name);
        m.put("date_add_display", CustomerActions.date(s.date_add));
        m.put("total_display", r.price(s.lines.stream().filter(l -> product(r, l) != null).mapToDouble(l -> CustomerActions.price(r, l) * l.quantity).sum()));
        m.put("url", r.baseUrl + "/keyuppsavedcarts/" + s.id_keyuppsavedcarts + ".pdf");
        return m;
    }

    static Object savedCarts(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("carts", r.shop.saved_carts.stream().filter(s -> s.id_customer == c.id_customer).map(s -> savedCart(r, s)).toList());
        d.put("load_warning", r.t(LOAD_WARNING));
        d.put("empty_message", r.t("You have no saved carts."));
        return d;
    }

    static Object savedCartInvoice(Req r) {
        Shop.SavedCart s = savedCart(r);
        Map<String, Object> layout = new LinkedHashMap<>();
        layout.put("layout_type", "slider");
        layout.put("name", r.t("Products"));
        layout.put("product_slider_type", "");
        layout.put("products", s.lines.stream().map(l -> product(r, l)).filter(p -> p != null).distinct().map(p -> Catalog.item(r, p)).toList());
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("title", s.name);
        d.put("cart", savedCart(r, s));
        d.put("layout", layout);
        d.put("load_warning", r.t(LOAD_WARNING));
        return d;
    }

    /** Puts the saved cart's products in place of the cart's; those gone or out of stock are warned of. */
    static Object loadSavedCart(Req r) {
        Shop.SavedCart s = savedCart(r);
        if (r.cart != null)
            r.cart.lines.clear();
        List<String> warnings = new ArrayList<>();
        for (Shop.CartLine l : s.lines) {
            if (product(r, l) == null) {
                warnings.add(r.t("A product of this cart is no longer sold."));
                continue;
            }
            CustomerActions.addLine(r, l, warnings);
        }
        return CustomerActions.readdedCart(r, warnings);
    }

    /** The saved cart's invoice as a one-page PDF of its lines and total, or null if there is no such cart. */
    static byte[] savedCartPdf(Req r, int id) {
        Shop.SavedCart s = r.shop.saved_carts.stream().filter(x -> x.id_keyuppsavedcarts == id).findFirst().orElse(null);
        if (s == null)
            return null;
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 18 TL (" + pdfText(s.name) + ") Tj\n");
        for (Shop.CartLine l : s.lines)
            if (product(r, l) != null)
                text.append("(").append(pdfText(l.quantity + " x " + r.l(product(r, l).name) + "  " + r.price(CustomerActions.price(r, l) * l.quantity))).append(") '\n");
        text.append("(").append(pdfText(r.t("Total") + ": " + savedCart(r, s).get("total_display"))).append(") '\nET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The text as a PDF string's content: Latin-1 with the string delimiters escaped. */
    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\xff]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    static Object deleteSavedCart(Req r) {
        Shop.SavedCart s = savedCart(r);
        r.shop.saved_carts.remove(s);
        Map<String, Object> d = CustomerActions.message(r, "The saved cart has been deleted.");
        d.put("id_keyuppsavedcarts", s.id_keyuppsavedcarts);
        return d;
    }

    static List<Shop.WalletActivity> wallet(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        return r.shop.wallet.stream().filter(a -> a.id_customer == c.id_customer && !a.cancelled).toList();
    }

    /** Recharges less payments; partial payments take their credits when paid. */
    static double balance(Req r) {
        return wallet(r).stream().mapToDouble(a -> "recharge".equals(a.operation) ? a.credits : "payment".equals(a.operation) ? -a.credits : 0).sum();
    }

    static Shop.WalletActivity partial(Req r, int id) {
        return wallet(r).stream().filter(a -> a.id_prepayment_last_activities == id && "partial".equals(a.operation)).findFirst()
                .orElseThrow(() -> new ShopServer.Fail(r.t("This partial payment is not yours or is already settled.")));
    }

    static Object prepayment(Req r) {
        List<Map<String, Object>> activities = new ArrayList<>();
        for (Shop.WalletActivity a : wallet(r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            boolean partial = "partial".equals(a.operation);
            m.put("id_prepayment_last_activities", a.id_prepayment_last_activities);
            m.put("id_partial", a.id_prepayment_last_activities);
            m.put("is_partial", partial ? 1 : 0);
            m.put("operation", r.t(partial ? "Partial payment" : "recharge".equals(a.operation) ? "Recharge" : "Payment"));
            m.put("reference", a.reference);
            m.put("date_add_display", CustomerActions.date(a.date_add));
            m.put("credits_display", ("recharge".equals(a.operation) ? "+" : "-") + r.price(a.credits));
            m.put("price_display", r.price(a.lines == null ? a.credits : a.lines.stream().mapToDouble(l -> CustomerActions.price(r, l) * l.quantity).sum()));
            m.put("status", r.t(partial ? "Awaiting payment" : "Done"));
            m.put("pay", r.t("Pay"));
            activities.add(0, m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("activities", activities);
        d.put("balance", String.format(r.t("Balance: %s"), r.price(balance(r))));
        d.put("empty_message", r.t("No wallet activity yet."));
        r.shop.categories.stream().filter(c -> c.id_category == r.shop.settings.wallet_category).findFirst().ifPresent(c -> {
            d.put("id_category", c.id_category);
            d.put("name_category", r.l(c.name));
        });
        return d;
    }

    /** Takes the credits from the balance and puts the products in the cart with the credits off. */
    static Object payPrepayment(Req r) {
        Shop.WalletActivity a = partial(r, r.i("id_partial"));
        if (a.credits > balance(r))
            throw new ShopServer.Fail(r.t("Your wallet balance is too low for this payment."));
        for (Shop.CartLine l : a.lines) {
            r.f.put("id_product", String.valueOf(l.id_product));
            r.f.put("id_product_attribute", String.valueOf(l.id_product_attribute));
            r.f.put("qty", String.valueOf(l.quantity));
            ProductActions.addToCart(r);
        }
        Shop.CartRule rule = addVoucher(r, "Wallet credits", a.credits);
        rule.code = "WALLET" + a.id_prepayment_last_activities;
        r.cart.cart_rules.add(rule.id_cart_rule);
        a.operation = "payment";
        return CartActions.cart(r);
    }

    static Object cancelPrepayment(Req r) {
        partial(r, r.i("id_prepayment_last_activities")).cancelled = true;
        Map<String, Object> d = CustomerActions.message(r, "The partial payment has been cancelled.");
        d.put("id_prepayment_last_activities", r.i("id_prepayment_last_activities"));
        d.put("balance", String.format(r.t("Balance: %s"), r.price(balance(r))));
        return d;
    }

    static Map<String, Object> invitation(Req r, Shop.Invitation i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_referralbyphone", i.id_referralbyphone);
        m.put("name", i.firstname + " " + i.lastname);
        m.put("identity", i.email_or_mobile);
        m.put("identity_label", r.t("Email or mobile"));
        m.put("date_display", i.date_add.substring(0, 16));
        m.put("date_label", r.t("Sent"));
        return m;
    }

    static Object referral(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Shop.Customer f : r.shop.customers) {
            if (f.id_sponsor != c.id_customer)
                continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", f.firstname + " " + f.lastname);
            m.put("identity", f.email);
            m.put("identity_label", r.t("Email"));
            m.put("orders_count", r.shop.orders.stream().filter(o -> o.id_customer == f.id_customer).count());
            m.put("sponsored_friend_count", r.shop.customers.stream().filter(x -> x.id_sponsor == f.id_customer).count());
            friends.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("general_info", r.t("Invite your friends; they sign up with your sponsor code."));
        d.put("sponsor_info", String.format(r.t("Your sponsor code: %s"), c.mobile));
        d.put("sponsored_customers", String.format(r.t("Friends registered: %d"), friends.size()));
        List<Map<String, Object>> invitations = new ArrayList<>();
        for (Shop.Invitation i : r.shop.invitations)
            if (i.id_customer == c.id_customer && r.shop.customerByEmail(i.email_or_mobile) == null)
                invitations.add(0, invitation(r, i));
        d.put("invitations", invitations);
        d.put("invitations_direction", "desc");
        d.put("friends", friends);
        if (friends.isEmpty())
            d.put("friends_warning", r.t("None of your friends has registered yet."));
        d.put("can_send_invitations", 1);
        d.put("email_or_mobile_label", r.t("Email or mobile"));
        return d;
    }

    /** Sends the friend the sponsor code through the outbox. */
    static void invite(Req r, Shop.Invitation i) {
        i.date_add = Catalog.phpDate(System.currentTimeMillis());
        r.shop.outbox.add(new String[]{i.email_or_mobile, String.format(r.t("%s invites you to our shop. Sponsor code: %s"),
                r.customer.firstname + " " + r.customer.lastname, r.customer.mobile)});
    }

    static Object addReferral(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        List<String> errors = new ArrayList<>();
        CustomerActions.name(r, "firstname", "First name", errors);
        CustomerActions.name(r, "lastname", "Last name", errors);
        String to = r.p("email_or_mobile") == null ? "" : r.p("email_or_mobile").trim();
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+|09\\d{9}"))
            errors.add(r.t("Enter a valid email or mobile."));
        else if (r.shop.customerByEmail(to) != null)
            errors.add(r.t("This friend is already a customer."));
        else if (r.shop.invitations.stream().anyMatch(i -> i.email_or_mobile.equalsIgnoreCase(to)))
            errors.add(r.t("This friend has already been invited."));
        CustomerActions.check(errors);
        Shop.Invitation i = new Shop.Invitation();
        i.id_referralbyphone = r.shop.invitations.size() + 1;
        i.id_customer = c.id_customer;
        i.firstname = r.p("firstname").trim();
        i.lastname = r.p("lastname").trim();
        i.email_or_mobile = to;
        invite(r, i);
        r.shop.invitations.add(i);
        Map<String, Object> d = CustomerActions.message(r, "Your invitation has been sent.");
        d.put("invitation", invitation(r, i));
        return d;
    }

    static Object resendReferral(Req r) {
        Shop.Customer c = CustomerActions.customer(r);
        Shop.Invitation i = r.shop.invitations.stream().filter(x -> x.id_referralbyphone == r.i("id_referralbyphone") && x.id_customer == c.id_customer)
                .findFirst().orElseThrow(() -> new ShopServer.Fail(r.t("This invitation is not yours.")));
        invite(r, i);
        Map<String, Object> d = CustomerActions.message(r, "Your invitation has been sent again.");
        d.put("id_referralbyphone", i.id_referralbyphone);
        d.put("date_display", i.date_add.substring(0, 16));
        return d;
    }
}
