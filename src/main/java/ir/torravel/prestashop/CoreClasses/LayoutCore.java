/*
 * Describes home-page layout blocks as plain data: Layout, the banner and slide groups, floating
 * buttons, menu entries and "more" buttons. Nested constant classes name the string and numeric
 * codes these blocks carry. ImageBase is the only part with behavior. It turns its numeric action
 * into a click listener and its scale_type into an ImageView scale type, and Banner and the slides
 * of SlideGroup reuse it.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Modules.ProductVideoCore;
import ir.torravel.prestashop.Modules.YbcInstagramCore;
import ir.torravel.prestashop.PrestaShopClasses.BlogPostCore;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;
import ir.torravel.prestashop.PrestaShopClasses.ManufacturerCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class LayoutCore {
    /**
     * String codes for block kinds. The image slider is "slide" and the product slider is
     * "slider", so the two differ by one letter.
     */
    public static class LayoutTypes {
        public static final String IMAGE_SLIDER = "slide";
        public static final String BANNER_GROUP = "banner";
        public static final String CATEGORY_SLIDER = "category_slider";
        public static final String BLOG_SLIDER = "blog_slider";
        public static final String MANUFACTURER_SLIDER = "manufacturer_slider";
        public static final String PRODUCT_SLIDER = "slider";
        public static final String INSTAGRAM_SLIDER = "ybc_instagram";
    }

    /**
     * Read by ImageBase.setScaleType from scale_type. FIT_CENTER (0) has no case there, so it
     * falls back to the scale type the caller passes.
     */
    public static class ImageScaleTypes {
        public static final int FIT_CENTER = 0;
        public static final int CENTER_CROP = 1;
        public static final int FIT_XY = 2;
    }

    public static class ProductSliderTypes {
        public static final String NEWS = "news";
        public static final String SPECIALS = "specials";
        public static final String CATEGORY = "";
        public static final String BEST_SELLERS = "best_sellers";
        public static final String SPECIAL_OFFER = "special_offer";
    }

    /**
     * Integer codes 0 to 4 for how a category block is drawn.
     */
    public static class CategorySliderTypes {
        public static final int BUTTON = 0;
        public static final int SLIDER_SMALL = 1;
        public static final int SLIDER_LARGE = 2;
        public static final int SLIDER_RIBBON = 3;
        public static final int BUTTON_CUSTOM = 4;
    }

    /**
     * A Layout's name_style defaults to 0, which equals REGULAR.
     */
    public static class NameStyles {
        public static final byte BOLD = 1;
        public static final byte REGULAR = 0;
    }

    /**
     * A Layout's name_position defaults to 0, which equals BOTTOM.
     */
    public static class NamePositions {
        public static final byte TOP = 1;
        public static final byte BOTTOM = 0;
    }

    /**
     * A floating action button. action holds a string code of the kind listed in Actions, and
     * link, share_subject and share_body carry what that action needs.
     */
    public class Fab {
        public ImageCore.Image image = null;
        public String action = null;
        public String icon = null;
        public String link = null, name = null, share_subject = null, share_body = null, content = null;
        public String color_fg = null, color_bg = null;
        public int size = 0;
        public byte customer_centric = 0;

        public class Actions {
            public static final String CALL = "call";
            public static final String CONTACT = "contact";
            public static final String URL_APP = "url_app";
            public static final String URL_SHARE = "url_share";
            public static final String URL_BROWSER = "url_browser";
        }
    }

    /**
     * A drawer menu entry. action selects between inline content, a predefined screen named by
     * predefined_key, and URL handling. separator, bold and customer_centric are byte flags that
     * default to 0.
     */
    public class Menu {
        public ImageCore.Image image = null;
        public String action = null;
        public String predefined_key = null;
        public String link = null, name = null, share_subject = null, share_body = null, content = null;
        public String color_cf = null, color_fg = null, color_bg = null;
        public byte separator = 0, bold = 0, customer_centric = 0;

        public class Actions {
            public static final String CONTENT = "content";
            public static final String PREDEFINED = "predefined";
            public static final String URL_APP = "url_app";
            public static final String URL_SHARE = "url_share";
            public static final String URL_BROWSER = "url_browser";
        }

        public class PredefinedKeys {
            public static final String ALERTS = "alerts";
            public static final String ACCOUNT = "account";
            public static final String ORDERS = "orders";
            public static final String WISH_LIST = "wishlist";
            public static final String CATEGORIES = "categories";
            public static final String SPECIAL_PRODUCTS = "special_products";
            public static final String BEST_SELLER_PRODUCTS = "best_seller_products";
            public static final String NEW_PRODUCTS = "new_products";
            public static final String CART = "cart";
            public static final String CONTACT = "contact";
            public static final String CURRENCY = "currency";
            public static final String LANGUAGE = "language";
            public static final String VERSION = "version";
            public static final String SHARE_APPLICATION = "share_application";
            public static final String CAFEBAZAAR_REVIEW = "cafebazaar_review";
        }
    }

    /**
     * Unlike most classes here it is static, so it can be created without an enclosing LayoutCore
     * instance.
     */
    public static class MoreButton {
        public String text = null, url = null, bg = null, fg = null, icon = null;
        public byte action, arrow;
    }

    /**
     * A single record carries fields for every block kind. Sizes and item counts come as separate
     * tablet, phablet and mobile values, with further copies for the product grid, list and slider
     * views. Fields without initializers still default to 0 or null.
     */
    public class Layout {
        public ArrayList<CategoryCore.Category> categories = null;
        public ArrayList<ManufacturerCore.Manufacturer> manufacturers = null;
        public ArrayList<ProductCore.ProductItem> products = null;
        public ArrayList<ProductVideoCore.Video> videos = null;
        public ArrayList<BlogPostCore.BlogPost> posts = null;
        public ArrayList<YbcInstagramCore.Post> ybc_instagram_posts = null;
        public YbcInstagramCore.Settings ybc_instagram_settings = null;
        public BannerGroup banner_group = null;
        public SlideGroup slide_group = null;
        public MoreButton more = null;
        public String layout_type = null, name = null, product_slider_type = null;
        public String color_bg, color_fg, color_bg2, border_color;
        public ArrayList<String> button_labels;
        public ImageCore.Image image_start, image_end;
        public int id_category = 0, type, click_action;
        public int height_in_tablet, height_in_phablet, height_in_mobile;
        public int product_grid_height_in_tablet, product_grid_height_in_phablet, product_grid_height_in_mobile;
        public int product_list_height_in_tablet, product_list_height_in_phablet, product_list_height_in_mobile;
        public int product_slider_height_in_tablet, product_slider_height_in_phablet, product_slider_height_in_mobile;
        public int items_in_tablet, items_in_phablet, items_in_mobile;
        public int product_grid_items_in_tablet, product_grid_items_in_phablet, product_grid_items_in_mobile;
        public int product_list_items_in_tablet, product_list_items_in_phablet, product_list_items_in_mobile;
        public int product_slider_items_in_tablet, product_slider_items_in_phablet, product_slider_items_in_mobile;
        public byte product_display_button = 0, product_no_stickers = 0, display_name = 0, name_position = 0, name_style = 0, item_size = 0, corner_radius = 0, padding = 0, padding_top = 0, padding_bottom = 0, no_header = 0, no_click = 0;
        public float grid_font_size_name, list_font_size_name, grid_font_size_price, list_font_size_price;
        public byte grid_font_style_name, grid_font_style_price, list_font_style_name, list_font_style_price;
        public byte list_stretch_image = 0, grid_stretch_image = 0, stretch_image = 0, display_quantity_box = 0, list_no_image_margin = 0, grid_no_image_margin = 0, name_lines, aligned;
    }

    /**
     * Name and four paddings shared by BannerGroup and SlideGroup, all starting at 0.
     */
    public class FrameBase {
        public String name = null;
        public int padding_start = 0;
        public int padding_end = 0;
        public int padding_top = 0;
        public int padding_bottom = 0;
    }

    /**
     * One clickable image, used directly as a slide and extended by Banner. action holds one of
     * the numeric Actions codes, and id_object or tag identifies its target.
     */
    public class ImageBase {
        public byte action = 0;
        int id_object = 0;
        public String name = null;
        public String url = null;
        String tag = null;
        public ImageCore.Image image = null;
        private byte customer_centric = 0;
        public String color_bg;
        public int scale_type, corner_radius;

        /**
         * Passes 1 only when action equals URL_APP (3); URL_BROWSER (4) and any other value pass
         * 0. customer_centric becomes true only when it is exactly 1.
         */
        public void openLink(Activity activity) {
            ToolsCore.openLink(activity, url, this.action == Actions.URL_APP ? 1 : 0, this.name, customer_centric == 1);
        }

        /**
         * Numeric action codes compared against the byte field action. They are package-private,
         * so only this package can name them.
         */
        public class Actions {
            static final int CATEGORY = 1;
            static final int PRODUCT = 2;
            static final int URL_APP = 3;
            static final int URL_BROWSER = 4;
            static final int MANUFACTURER = 5;
            static final int SPECIAL_PRODUCTS = 6;
            static final int BEST_SELLER_PRODUCTS = 7;
            static final int NEW_PRODUCTS = 8;
            static final int TAG = 9;
        }

        /**
         * The lambdas read id_object, name, tag and image when the view is clicked, not when the
         * listener is set, so later field changes take effect. An unmatched action, including the
         * default 0, returns before setOnClickListener, which leaves any existing listener in
         * place. URL_APP and URL_BROWSER share openLink, which tells them apart.
         */
        public void setOnClick(BaseActivity activity, ImageView imageView) {
            View.OnClickListener onClickListener;
            switch (this.action) {
                case ImageBase.Actions.CATEGORY:
                    onClickListener = view -> ToolsCore.gotoCategoryPage(activity, this.id_object, this.name);
                    break;
                case ImageBase.Actions.PRODUCT:
                    onClickListener = view -> activity.openProductPage(this.id_object, 0, this.name);
                    break;
                case ImageBase.Actions.URL_BROWSER:
                case ImageBase.Actions.URL_APP:
                    onClickListener = view -> openLink(activity);
                    break;
                case ImageBase.Actions.MANUFACTURER:
                    // Passes the image URL when an image exists, otherwise null.
                    onClickListener = view -> ToolsCore.gotoManufacturerPage(activity, this.id_object, this.name, this.image != null ? this.image.url : null);
                    break;
                case ImageBase.Actions.SPECIAL_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoSpecialProducts(activity);
                    break;
                case ImageBase.Actions.BEST_SELLER_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoBestSellerProducts(activity);
                    break;
                case ImageBase.Actions.NEW_PRODUCTS:
                    onClickListener = view -> ToolsCore.gotoNewProducts(activity);
                    break;
                case ImageBase.Actions.TAG:
                    onClickListener = view -> ToolsCore.gotoTagPage(activity, this.tag);
                    break;
                default:
                    return;
            }
            imageView.setOnClickListener(onClickListener);
        }

        /**
         * The scaleType argument is the fallback. Only CENTER_CROP (1) and FIT_XY (2) replace it:
         * scale_type 2 gives FIT_XY whatever is passed, while 0 or 7 keep the argument.
         */
        public void setScaleType(ImageView imageView, ImageView.ScaleType scaleType) {
            switch (scale_type) {
                case ImageScaleTypes.CENTER_CROP:
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                    break;
                case ImageScaleTypes.FIT_XY:
                    scaleType = ImageView.ScaleType.FIT_XY;
                    break;
            }
            imageView.setScaleType(scaleType);
        }
    }

    /**
     * Adds per-device height and width values to a clickable image.
     */
    public class Banner extends ImageBase {
        public int height_in_tablet, height_in_phablet, height_in_mobile;
        public int width_in_tablet, width_in_phablet, width_in_mobile;

    }

    /**
     * Banners share the group's vertical and horizontal spacing; BannerCell pairs a width
     * percentage with a height.
     */
    public class BannerGroup extends FrameBase {
        public ArrayList<Banner> banners = null;
        public int vertical_spacing, horizontal_spacing;

        public class BannerCell {
            public int widthInPercent, height;
        }
    }

    /**
     * A slider of ImageBase slides. It carries timing values (delay, animation_time), per-device
     * heights, and indicator colors with byte opacities. Its int fields default to 0, so an unset
     * indicator_v_align equals BELOW and an unset indicator_h_align equals CENTER.
     */
    public class SlideGroup extends FrameBase {
        public ArrayList<ImageBase> slides = null;
        public int height_in_tablet, height_in_phablet, height_in_mobile;
        public int delay = 0, animation_time = 0, paging = 0, show_indicator = 0;
        public int indicator_v_align, indicator_h_align;
        public int show_indicator_background, preview_start, preview_end, gap;
        public String indicator_fg1, indicator_fg2, indicator_bg;
        public byte indicator_fg1_opacity, indicator_fg2_opacity, indicator_bg_opacity;

        /**
         * BELOW is 0 and so is the default alignment.
         */
        public class VerticalAlignment {
            public static final int BOTTOM = 1;
            public static final int TOP = 2;
            public static final int BELOW = 0;
        }

        /**
         * CENTER is 0 and so is the default alignment.
         */
        public class HorizontalAlignment {
            public static final int START = 1;
            public static final int END = 2;
            public static final int CENTER = 0;
        }
    }
}
