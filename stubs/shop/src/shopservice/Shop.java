// Part of the shop web service stand-in (see ShopServer), written for this project.
package shopservice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop: its catalogue and settings as loaded from shop.json (field names are the file's keys),
 * and the state the app changes (guests, customers, carts, devices), kept in memory.
 */
class Shop {
    String ws_key;
    int id_shop;
    Settings settings;
    List<Language> languages;
    List<Currency> currencies;
    /** Language iso code to (English text to translated text). */
    Map<String, Map<String, String>> translations;
    /** Image type name to {width, height}. */
    Map<String, int[]> image_types;
    /** The app's configuration; texts and images in it are resolved per request (Req.resolve). */
    JsonObject configuration;
    JsonObject choose_locale, welcome, version_info;
    JsonArray menus, fabs, home;
    /** ProductCustomButtonCore.Button of every product page, in order. */
    JsonArray product_buttons;
    JsonElement ribbon;
    List<Category> categories;
    List<Manufacturer> manufacturers;
    List<AttributeGroup> attribute_groups;
    List<Feature> features;
    List<Attachment> attachments;
    List<Product> products;
    List<SpecificPrice> specific_prices;
    List<Carrier> carriers;
    List<PaymentMethod> payment_methods;
    List<Country> countries;
    List<CartRule> cart_rules;
    List<Contact> contacts;
    List<Customer> customers;
    List<WalletActivity> wallet;
    List<Criterion> review_criteria;
    List<Review> reviews;

    // What the app changes
    final Map<Integer, Guest> guests = new LinkedHashMap<>();
    final Map<Integer, Cart> carts = new LinkedHashMap<>();
    final List<Map<String, String>> devices = new ArrayList<>();
    /** Verification codes awaiting verify_code, by email or mobile; then the verified ones. */
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    /** The SMS / mail outbox: {to, text}; nothing is sent. */
    final List<String[]> outbox = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    /** Placed orders: the data file's past ones, then those checkout makes. */
    final List<Order> orders = new ArrayList<>();
    final List<Mark> wishes = new ArrayList<>(), alerts = new ArrayList<>();
    final List<SavedCart> saved_carts = new ArrayList<>();
    final List<LoyaltyVoucher> loyalty_vouchers = new ArrayList<>();
    final List<Invitation> invitations = new ArrayList<>();
    /** Files the app uploaded (customization pictures); upload N is served at /upload/N. */
    final List<byte[]> uploads = new ArrayList<>();

    static Shop load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, Shop.class);
        }
    }

    Language language(int id) {
        return languages.stream().filter(l -> l.id_lang == id).findFirst().orElse(null);
    }

    Currency currency(int id) {
        return currencies.stream().filter(c -> c.id_currency == id).findFirst().orElse(null);
    }

    /** The customer with this email or mobile. */
    Customer customerByEmail(String email) {
        return customers.stream().filter(c -> email.equalsIgnoreCase(c.email) || email.equals(c.mobile)).findFirst().orElse(null);
    }

    List<Category> children(int idParent) {
        return categories.stream().filter(c -> c.id_parent == idParent).toList();
    }

    /** The active specific price of a product (or of one combination), or null. */
    SpecificPrice specificPrice(Product p, int idProductAttribute) {
        long now = System.currentTimeMillis();
        for (SpecificPrice sp : specific_prices)
            if (sp.id_product == p.id_product && (sp.id_product_attribute == 0 || sp.id_product_attribute == idProductAttribute)
                    && sp.fromMillis() <= now && now < sp.toMillis())
                return sp;
        return null;
    }

    Guest newGuest() {
        Guest g = new Guest();
        g.id_guest = guests.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1;
        guests.put(g.id_guest, g);
        return g;
    }

    /** Switches set by the data file or by a test through ShopServer's setters. */
    static class Settings {
        int default_lang, default_currency, show_fabs;
        boolean choose_locale, welcome, force_login;
        /** New reviews wait for a moderator's validation. */
        boolean reviews_moderate;
        /** send_verification_code may skip the code when the app allows it. */
        boolean skip_verification;
        /** Checkout leaves out the summary page: the carrier step (or the addresses of a virtual cart) leads to payment. */
        boolean skip_summary;
        /** Sign-up also asks for an address, a sponsor code; and opens this link after it. */
        boolean register_address, referralbyphone;
        String after_registration_link;
        /** The category of the wallet's recharge products; it has no parent in the tree (id_parent -1). */
        int wallet_category;
        /** Apps whose version_name is below this are offered an update; null offers none. */
        String latest_version;
        /** Apps below this must update. */
        String minimal_version;
        String update_url;
    }

    /** A text per language iso code. */
    static class Text extends HashMap<String, String> {
    }

    static class Language {
        int id_lang;
        String iso_code, name;
        byte is_rtl;
        String digits;
    }

    static class Currency {
        int id_currency, decimals;
        String iso_code, sign;
        Text name;
        double rate;
        /** True when the sign goes after the amount. */
        boolean sign_after;
    }

    static class Category {
        int id_category, id_parent;
        Text name, description;
        String color;
    }

    static class Manufacturer {
        int id_manufacturer;
        String name, color;
        Text description;
    }

    static class AttributeGroup {
        int id_attribute_group;
        Text name;
        byte is_color_group;
        /** How the product page picks from it: color, radio or select. */
        String group_type;
        List<Attribute> attributes;
    }

    static class Attribute {
        int id_attribute;
        Text name;
        String color;
    }

    static class Feature {
        int id_feature;
        Text name;
    }

    static class Attachment {
        int id_attachment;
        Text name, description;
        String file_name, mime;
    }

    static class Product {
        int id_product, id_category_default, id_manufacturer, quantity, minimal_quantity, sales, days_old;
        Text name, description_short, description;
        String reference, condition;
        double price;
        byte online_only, is_virtual, customizable;
        List<Integer> categories, attachments;
        List<Image> images;
        List<Combination> combinations;
        List<ProductFeature> features;
        Map<String, List<String>> tags;
        List<Video> videos;
        /** A customizable product's fields beside its text field (type 0: a picture), as the app's CustomizationField. */
        List<CustomizationField> customization_fields;
    }

    static class CustomizationField {
        int id_customization_field, type, required;
        Text name;
    }

    static class Image {
        int id_image;
        String color;
    }

    static class Combination {
        int id_product_attribute, quantity;
        double price;
        String reference;
        byte default_on;
        List<Integer> attributes, images;
    }

    static class Video {
        Text name;
        String file, color;
    }

    static class ProductFeature {
        int id_feature;
        Text value;
    }

    static class SpecificPrice {
        int id_product, id_product_attribute;
        /** A fraction (0.2) for "percentage", an amount in the default currency for "amount". */
        double reduction;
        String reduction_type;
        /** The offer runs from a day before the shop loaded for this many days after. */
        int days;
        final long loaded = System.currentTimeMillis();

        long fromMillis() {
            return loaded - 86_400_000L;
        }

        long toMillis() {
            return loaded + days * 86_400_000L;
        }
    }

    static class Carrier {
        int id_carrier;
        String name;
        Text delay;
        double price, free_above;
        /** The courier asks for the delivery point on a map. */
        byte need_location;
    }

    static class PaymentMethod {
        String module;
        Text name, description;
    }

    static class Country {
        int id_country;
        String iso_code;
        Text name;
        byte need_zip_code;
        List<State> states;
    }

    static class State {
        int id_state;
        Text name;
    }

    static class CartRule {
        int id_cart_rule, quantity;
        String code;
        Text name, description;
        double reduction_percent, reduction_amount, minimum_amount;
        /** The product that the voucher adds to the cart for free, or 0. */
        int gift_product;
    }

    static class Contact {
        int id_contact;
        Text name, description;
        String email;
    }

    static class Customer {
        int id_customer, id_gender, newsletter, optin;
        String email, passwd, firstname, lastname, mobile;
        /** The customer whose sponsor code (mobile) this one registered with, or 0. */
        int id_sponsor;
    }

    static class Address {
        int id_address, id_customer, id_country, id_state;
        String alias, firstname, lastname, address1, postcode, city, phone, phone_mobile, other, dni;
        /** Deleted by the customer; kept for the orders that use it. */
        boolean deleted;
    }

    static class Order {
        int id_order, id_customer, id_address_delivery, id_address_invoice, id_carrier;
        /** The cart it was placed from and the vouchers it used; 0 and null for the data file's orders. */
        int id_cart;
        List<Integer> cart_rules;
        String reference, date_add, payment;
        double total_shipping;
        /** What checkout charged; 0 for the data file's orders, whose total is worked out. */
        double total_paid;
        List<CartLine> lines;
        /** The states it went through, the current one last. */
        List<OrderState> states;
        final List<OrderMessage> messages = new ArrayList<>();
    }

    static class OrderState {
        Text name;
        String color, date_add;
    }

    static class OrderMessage {
        int id_product;
        String name, message, date_add;
    }

    static class Guest {
        int id_guest, id_customer;
    }

    static class Cart {
        int id_cart, id_guest, id_customer, id_currency, id_lang;
        final List<CartLine> lines = new ArrayList<>();
        /** Checkout's choices: vouchers, addresses, carrier, gift wrapping and the order message. */
        final List<Integer> cart_rules = new ArrayList<>();
        int id_address_delivery, id_address_invoice, id_carrier;
        boolean gift;
        String gift_message, message;
        /** "lat,lng" of the delivery point picked for a courier, or null. */
        String location;

        int nbProducts() {
            return lines.stream().mapToInt(l -> l.quantity).sum();
        }
    }

    /** A copy of a customer's cart saved under a name. */
    static class SavedCart {
        int id_keyuppsavedcarts, id_customer;
        String name, date_add;
        List<CartLine> lines;
    }

    /** A wallet recharge, payment, or partial payment (credits towards the lines' price, paid or cancelled later). */
    static class WalletActivity {
        int id_prepayment_last_activities, id_customer;
        String operation, reference, date_add;
        double credits;
        List<CartLine> lines;
        boolean cancelled;
    }

    /** A customer's invitation to a friend's email or mobile. */
    static class Invitation {
        int id_referralbyphone, id_customer;
        String firstname, lastname, email_or_mobile, date_add;
    }

    /** A voucher (cart rule) made from the points of the orders. */
    static class LoyaltyVoucher {
        int id_customer, id_cart_rule;
        String date_add;
        List<Integer> orders;
    }

    /** A product or combination on a customer's (else a guest's) wish list or stock alerts. */
    static class Mark {
        int id_customer, id_guest, id_product, id_product_attribute;
        String email_or_mobile;
    }

    static class Criterion {
        int id;
        Text name;
    }

    /** A product review, or a reply (id_parent) to one; votes and reports are keyed by Req.who. */
    static class Review {
        int id_product_comment, id_product, id_parent, days_ago;
        String who, customer_name, title, content;
        float grade;
        boolean validated = true;
        final Map<String, Integer> votes = new LinkedHashMap<>();
        final List<String> reports = new ArrayList<>();
    }

    static class CartLine {
        int id_product, id_product_attribute, quantity;
        /** The customization text, or null. */
        String text;
        /** The customization pictures: field id to upload number, or null. */
        Map<Integer, Integer> pictures;
    }
}
