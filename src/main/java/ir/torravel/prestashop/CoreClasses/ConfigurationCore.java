/*
 * Data classes filled by Gson from the shop info JSON. Field names must match the JSON keys, so
 * renaming a field silently leaves it unset. Only RegistrationSettings carries logic: it turns its
 * byte flags into booleans.
 */
package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide settings sent in the shop info and kept by G. Flags are 0/1, sizes are dp or sp, and
 * colors are html codes for ToolsCore.fromHtml.
 */
public class ConfigurationCore {
    /**
     * Decoded by Gson without running initializers, so G fills custom_colors and loading; every
     * other part may be absent.
     */
    public class Configuration {
        /**
         * Each nested part is null when its key is absent from the JSON; readers of colors,
         * font_sizes and registration_settings dereference it at their own risk.
         */
        public Colors colors;
        public CustomColors custom_colors;
        public Loading loading;
        public FontSizes font_sizes;
        public RegistrationSettings registration_settings;
        /**
         * Images of the ImageCore.Image shape; either may be null when not sent.
         */
        public ImageCore.Image logo, account_icon;
        /**
         * account_options entries are opened through AccountOptionCore.gotoOption by their action
         * key; user_shortcuts holds the same entry type.
         */
        public ArrayList<AccountOptionCore.AccountOption> account_options, user_shortcuts;
        public ArrayList<NotificationTopicCore.NotificationTopic> notification_topics;
        /**
         * Gender choices as CustomerCore.Gender entries, null when not sent.
         */
        public ArrayList<CustomerCore.Gender> genders;
        /**
         * Image type names keyed by ImageCore.ImageTypesKeys; custom_icons are keyed by
         * ImageCore.Keys.
         */
        public HashMap<String, String> image_types;
        public HashMap<String, ImageCore.Image> custom_icons;
        /**
         * Sort option labels keyed by sort key; product_sort_orders lists the keys in display
         * order.
         */
        public HashMap<String, String> product_sort_options;
        public ArrayList<String> product_sort_orders;
        /**
         * Texts used as given; an absent key leaves the field null, not empty.
         */
        public String guest_text, h_search_in_header_text, customization_field_name_suffix;
        public String share_image_subject, share_image_text, share_link_subject, share_link_text;
        /**
         * Byte flags: with no initializers run, an omitted key decodes as 0, so every flag below
         * reads as off unless the server sends it.
         */
        public byte custom_app, dynamic_home_page, subscribe_on_first_use, newsletter, optin;
        public byte display_account_in_header, display_cart_in_header, display_drawer_menu_header;
        public byte display_h_search_in_header, display_search_in_header;
        public byte drawer_menu_in_product_list, drawer_menu_in_product_page;
        public byte categories_without_image, subcategories_without_image;
        public byte use_icon_for_description_switch, product_price_direction;
        /**
         * Plain numeric settings; a missing key decodes as 0, so code reading them must accept 0.
         */
        public int categories_type;
        public int categories_l2_breadcrumb_draw_type, categories_l3_breadcrumb_draw_type;
        public int default_view_type, search_style, search_min_len, instant_search_limit;
        public int login_tab_normal, login_tab_no_guest, review_on_exit;
        /**
         * Sizes of single elements, decoded as whole numbers, so a fractional value in the JSON
         * does not fit these int fields.
         */
        public int sticker_corner_radius, shop_phone_width, product_color_width;
        public int category_filters_tabs_width, feature_name_width;
        public int cart_customization_image_width, cart_customization_image_height;
    }

    /**
     * Filled field by field from the JSON's colors object; each absent key stays null, so
     * ToolsCore.fromHtml may receive null for any of them.
     */
    public static class Colors {
        public String add_to_cart_bg, add_to_cart_disabled_bg, add_to_cart_disabled_fg;
        public String add_to_cart_fg, advance_button_bg, advance_button_disabled_bg;
        public String advance_button_disabled_fg, advance_button_fg, availability_date_bg;
        public String availability_date_fg, cart_customization_bg, cart_loyalty_symbol_fg;
        public String cart_loyalty_text_fg, category_filters_bg, category_filters_fg;
        public String category_filters_highlight_bg, category_filters_highlight_fg, condition_bg;
        public String condition_fg, countdown_bg, countdown_digits_bg, countdown_digits_fg;
        public String countdown_fg, customize_button_bg, customize_button_fg, danger_bg, danger_fg;
        public String default_button_bg, default_button_disabled_bg, default_button_disabled_fg;
        public String default_button_fg, default_text_fg, description_fg, description_short_fg;
        public String feature_group_bg, feature_group_fg, feature_name_bg, feature_name_fg;
        public String feature_separator, feature_value_no_bg, feature_value_no_fg;
        public String feature_value_normal_bg, feature_value_normal_fg, feature_value_yes_bg;
        public String feature_value_yes_fg, h_search_in_header_bg, h_search_in_header_fg;
        public String header_icons, heading_fg, home_window_bg, icon_alert_empty_f;
        public String icon_alert_fill_f, icon_button_bg, icon_button_disabled_bg;
        public String icon_button_disabled_fg, icon_button_fg, icon_share_f, icon_wish_empty_f;
        public String icon_wish_fill_f, last_quantities_bg, last_quantities_fg, menu_bg1, menu_bg2;
        public String menu_fg, more_button_bg, more_button_fg, name_bg, name_fg, navigation_bar;
        public String new_bg, new_fg, old_price_bg, old_price_fg, on_sale_bg, on_sale_fg;
        public String online_only_bg, online_only_fg, path_bg, path_fg, payment_no_f, payment_yes_f;
        public String prebuy_bg, prebuy_fg, price_bg, price_fg, primary, primary_dark;
        public String product_list_name_f, product_loyalty_symbol_fg, product_loyalty_text_fg;
        public String product_slider_name_f, quantity_bg, quantity_fg, reduction_bg, reduction_fg;
        public String reference_bg, reference_fg, search_button_bg, search_button_fg, shop_phone_bg;
        public String shop_phone_cf, shop_phone_fg, special_offer_bg, special_offer_fg;
        public String subcategories_bg, subcategories_fg, success_bg, success_fg, tag_bg, tag_fg;
        public String triple_button_bg, triple_button_disabled_bg, triple_button_disabled_fg;
        public String triple_button_fg, warning_bg, warning_fg, warning_text_bg, warning_text_fg;
        public String window_bg;
    }

    /**
     * Colors of the custom layout.
     */
    public static class CustomColors {
        /**
         * Filled the same way as Colors. danger_*, success_* and prebuy_* share names with Colors
         * but are separate values read from this object.
         */
        public String account_bg, account_cf, account_fg, account_icon_bg, account_sh;
        public String advanced_button_bg1, advanced_button_bg2, advanced_button_cf;
        public String advanced_button_disabled_bg, advanced_button_disabled_cf;
        public String advanced_button_disabled_fg, advanced_button_fg, cards_border;
        public String cart_discount_fg, cart_final_price_fg, cart_old_price_fg, cart_summary_bg;
        public String cart_summary_border, cart_summary_fg, cart_vouchers_bg, cart_vouchers_border;
        public String cart_vouchers_fg, cart_vouchers_input_border, categories_bg, categories_cf;
        public String categories_fg, categories_l2_bg, categories_l2_fg, categories_l2_fg2;
        public String categories_l2_sh, categories_sh, danger_bg, danger_fg, footer_bg;
        public String footer_bg1_selected, footer_bg2_selected, header_inner_pages_fg, prebuy_bg;
        public String prebuy_fg, product_list_cf, product_list_fg, product_list_fg2;
        public String product_list_separator, product_page_button_bg1, product_page_button_bg2;
        public String product_page_button_cf, product_page_button_disabled_bg;
        public String product_page_button_disabled_cf, product_page_button_disabled_fg;
        public String product_page_button_fg, product_page_tag_shadow, product_slider_border;
        public String success_bg, success_fg;
    }

    /**
     * Has no fields, so Gson drops any keys sent under loading; the instance only exists to be
     * filled by G.
     */
    public static class Loading {
    }

    /**
     * Product page text sizes in sp; 0 keeps the layout's size.
     */
    public static class FontSizes {
        /**
         * Floats, so fractional sp sizes such as 14.5 decode without loss.
         */
        public float name, price, old_price, reduction, description, description_short;
    }

    /**
     * How sign-up asks for email and mobile, and the texts of its errors.
     */
    public static class RegistrationSettings {
        /**
         * email_or_mobile_label is the single field's label when dual_field_registration is off,
         * as RegisterFragment shows.
         */
        public String email_or_mobile_label, registration_error, recovery_error;
        /**
         * Each accessor below tests for exactly 1, so the default 0 and any other value, such as
         * 2, read as false.
         */
        public byte dual_field_registration, email_first, email_required, mobile_required;

        public boolean isDualFieldRegistrationEnabled() {
            // Chooses between one combined field and separate email and mobile fields in
            // RegisterFragment.
            return dual_field_registration == 1;
        }

        public boolean isEmailFirstFieldForRegistration() {
            // Used only in dual-field mode, where it decides which label and keyboard the top
            // field gets.
            return email_first == 1;
        }

        public boolean isEmailRequiredForRegistration() {
            return email_required == 1;
        }

        public boolean isMobileRequiredForRegistration() {
            return mobile_required == 1;
        }
    }
}
