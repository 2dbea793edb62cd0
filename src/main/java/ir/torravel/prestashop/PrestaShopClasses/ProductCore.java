/*
 * Models the product data carried by shop responses: a base Product with its image maps and sale
 * fields, a FullyLoadedProduct for the detail screen, cart lines, list items and list-response
 * wrappers. FullyLoadedProduct also keeps two lists of combination ids, one for wishes and one for
 * stock alerts; each list is created on first add and holds no duplicates. getProductImage finds
 * one image: it first tries the images linked to the chosen combination, taken in image_orders
 * order, and then falls back to a cover image. detectAvailabilityStatus turns the order and stock
 * flags into a display text and one of the AvailabilityStatuses codes.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ProductCustomButtonCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.Blocklayered;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductCore {
	/**
	 * Fields shared by list and detail products, on top of the price and quantity display fields
	 * inherited from ProductionCore.
	 */
	public static class Product extends ProductionCore {
		public static final byte CUSTOMIZE_FILE = 0;
		public static final byte CUSTOMIZE_TEXT = 1;
		public int id_product = 0;
		/**
		 * A null or empty map means no image; hasImage, hasNotImage and isSingleImage test only
		 * this map's size.
		 */
		public HashMap<Integer, HashMap<String, ImageCore.Image>> images = null;//image_id,imageTypesArray
		/**
		 * Image ids in display order; getProductImage uses them to choose which of a combination's
		 * images comes first.
		 */
		public ArrayList<Integer> image_orders = null;
		/**
		 * An id listed here is returned by getProductImage only if it is also a key of images and
		 * has the requested type.
		 */
		public HashMap<Integer, ArrayList<Integer>> combination_images=null;//ID_PRODUCT_ATTRIBUTE,_attributeImages
		public byte on_sale = 0;
		public String on_sale_label = null;

		public String reduced_price_label = null;
		public byte online_only = 0;
		public String online_only_label = null;
		public byte is_new = 0;
		public String new_label = null;
		public byte can_display_price = 0;
		public byte linear_price = 0;
		public String name = null;

		boolean hasImage() {
			return images != null && images.size() > 0;
		}

		/**
		 * The negation of hasImage: true for a null or empty image map.
		 */
		public boolean hasNotImage() {
			return images == null || images.size() == 0;
		}

		/**
		 * Counts image ids, not types, so one id with several sizes still counts as a single
		 * image.
		 */
		public boolean isSingleImage() {
			return images != null && images.size() == 1;
		}

		public String description_short = null;
		public String availability_status = null;
		public String availability_display = null;

		/**
		 * Codes that detectAvailabilityStatus writes into the status half of its result.
		 */
		public static class AvailabilityStatuses {
			public static final String IN_STOCK = "in";
			public static final String ALLOW_OUT_OF_STOCK_ORDER = "oos";
			public static final String OUT_OF_STOCK = "out";
			public static final String OTHER_COMBINATIONS_IN_STOCK = "other";
		}
	}

	/**
	 * Detail-screen product; as a non-static inner class, each instance needs an enclosing
	 * ProductCore instance.
	 */
	public class FullyLoadedProduct extends Product {
		public HashMap<Integer, ProductCustomButtonCore.Button> custom_buttons;
		public String rating_border_color;
		public String rating_empty_color;
		public String rating_fill_color;
		public boolean hasError = false;
		public ArrayList<String> errors = null;
		public ArrayList<String> layouts = null;
		/**
		 * Combination ids the user wished for; addLiked creates the list on first use and keeps it
		 * free of duplicates.
		 */
		ArrayList<Integer> wish_attributes = null;
		// ارزشی که برای آن ها ثبت نام موجودکردن انجام داده
		ArrayList<Integer> alert_attributes = null;

		/**
		 * Creates the list lazily, then adds attribute only if it is absent, so repeated calls
		 * leave one entry; each Integer element is unboxed for the == comparison.
		 */
		public void addAlerted(int attribute) {
			if (alert_attributes == null) {
				alert_attributes = new ArrayList<>();
			}
			for (int i = 0; i < alert_attributes.size(); i++) {
				if (alert_attributes.get(i) == attribute) {
					return;
				}
			}
			alert_attributes.add(attribute);
		}

		/**
		 * Same set-like insert as addAlerted, applied to the wish list.
		 */
		public void addLiked(int attribute) {
			if (wish_attributes == null) {
				wish_attributes = new ArrayList<>();
			}
			for (int i = 0; i < wish_attributes.size(); i++) {
				if (wish_attributes.get(i) == attribute) {
					return;
				}
			}
			wish_attributes.add(attribute);
		}

		/**
		 * Finds the image of the given type for a combination; an attribute of 0 or less, or no
		 * combinations, skips straight to the product-wide search.
		 */
		public ImageCore.Image getProductImage(int attribute, String type) {
			if (attribute > 0 && combinations != null && combinations.size() > 0) {
				CombinationCore.Combination combination = null;
				for (int i = 0; i < combinations.size(); i++) {
					if (combinations.get(i).id_product_attribute == attribute) {
						combination = combinations.get(i);
						break;
					}
				}
				// A positive attribute that matches no combination returns null and does not try
				// the product-wide search.
				if (combination == null) {
					return null;
				}
				if (combination_images != null && combination_images.containsKey(attribute)) {
					ArrayList<Integer> attributeImages = combination_images.get(attribute);
					if (attributeImages != null && attributeImages.size() > 0) {
						int imageId = 0;
						// Picks the earliest id in image_orders that belongs to the combination;
						// e.g. image_orders [5, 3, 9] with attributeImages [9, 3] gives 3.
						if (image_orders != null && image_orders.size() > 0) {
							for (int x = 0; x < image_orders.size(); x++) {
								if (attributeImages.contains(image_orders.get(x))) {
									imageId = image_orders.get(x);
									break;
								}
							}
						}
						// With no ordered match, or no ordering at all, the combination's first
						// listed image is used.
						if (imageId == 0) {
							imageId = attributeImages.get(0);
						}
						// If this id or type is missing, execution drops through to the
						// product-wide search below instead of returning.
						if (images != null && images.containsKey(imageId)) {
							HashMap<String, ImageCore.Image> imageTypes = images.get(imageId);
							if (imageTypes != null && imageTypes.containsKey(type)) {
								ImageCore.Image image = imageTypes.get(type);
								if (image != null) {
									return image;
								}
							}
						}
					}
				}
			}
			// Returns the first image of the type whose cover is 1; otherwise the first non-null
			// one met, which depends on HashMap iteration order, or null if none.
			ImageCore.Image fallback = null;
			if (hasImage()) {
				for (Map.Entry<Integer, HashMap<String, ImageCore.Image>> entry :
						images.entrySet()) {
					HashMap<String, ImageCore.Image> imageTypes = entry.getValue();
					if (imageTypes.containsKey(type)) {
						ImageCore.Image image = imageTypes.get(type);
						if (image != null) {
							if (image.cover == 1) {
								return image;
							}
							if (fallback == null) {
								fallback = image;
							}
						}
					}
				}
			}
			return fallback;
		}

		public boolean hasQuantityDiscount() {
			return quantity_discounts != null && quantity_discounts.size() > 0;
		}

		/**
		 * An empty list means nothing is alerted; attribute 0 asks whether any combination is
		 * alerted, so it is true once the list has an entry.
		 */
		public boolean isAlerted(int attribute) {
			if (alert_attributes == null || alert_attributes.size() == 0) {
				return false;
			}
			if (attribute == 0) {
				return true;
			}
			for (int i = 0; i < alert_attributes.size(); i++) {
				if (alert_attributes.get(i) == attribute) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Same rules as isAlerted, on the wish list: 0 matches any entry.
		 */
		public boolean isLiked(int attribute) {
			if (wish_attributes == null || wish_attributes.size() == 0) {
				return false;
			}
			if (attribute == 0) {
				return true;
			}
			for (int i = 0; i < wish_attributes.size(); i++) {
				if (wish_attributes.get(i) == attribute) {
					return true;
				}
			}
			return false;
		}

		/**
		 * remove(i) takes the index, not the value; only the first match goes, and an absent id or
		 * a null list is ignored.
		 */
		public void removeAlerted(int attribute) {
			if (alert_attributes == null || alert_attributes.size() == 0) {
				return;
			}
			for (int i = 0; i < alert_attributes.size(); i++) {
				if (alert_attributes.get(i) == attribute) {
					alert_attributes.remove(i);
					return;
				}
			}
		}

		/**
		 * Mirror of removeAlerted for the wish list.
		 */
		public void removeLiked(int attribute) {
			if (wish_attributes == null || wish_attributes.size() == 0) {
				return;
			}
			for (int i = 0; i < wish_attributes.size(); i++) {
				if (wish_attributes.get(i) == attribute) {
					wish_attributes.remove(i);
					return;
				}
			}
		}

		public byte wish_type = 0;
		public byte alert_type = 0;
		public byte can_share = 0;
		public byte can_share_image = 0;
		public byte can_share_image_fs = 0;
		public byte display_all_images = 0;
		public byte album_type = 0;
		public byte quantity_wanted_enabled = 0;
		public byte show_fabs = 0;
		public byte hide_attribute_groups = 0;
		public int id_product_attribute = 0;
		public int last_quantities = 0;
		public String last_quantities_label = null;
		public byte can_display_last_quantities = 0;
		public byte can_display_availability = 0;
		public byte can_display_quantity = 0;
		public byte is_virtual = 0;
		public byte customizable = 0;
		public byte allow_oosp = 0;
		public byte available_for_order = 0;
		public byte can_add_to_cart = 0;
		/**
		 * detectAvailabilityStatus reads this field and available_now as the custom stock texts.
		 */
		String available_later = null;
		String available_now = null;
		public String pack_price_display = null;
		public byte show_condition = 0;
		public String quantity_available_label = null;
		public String availability_date_label = null;
		public String condition_label = null;
		public String condition_display = null;
		public String reference = null;
		public String reference_label = null;
		public byte can_display_reference = 0;
		//countdown
		public byte can_display_countdown = 0;
		/**
		 * Holds the from/to window that SpecificPrice.hasActiveCountDown checks against the
		 * current time.
		 */
		public SpecificPriceCore.SpecificPrice specificPrice = null;

		public String discounts_heading_text = null;

		public HashMap<String, ImageCore.Image> banners = null;
		public String add_to_cart_text = null;
		public String shop_phone = null;
		public String shop_phone_text = null;
		public String features_text = null;
		public String reviews_text = null;
		public String attachments_text = null;

		public byte reviews_enabled = 0;
		public String reviews_warning = null;
		public String description = null;
		public String description_preview = null;

		public String link = null;
		public byte description_short_allow_html = 0;
		public String description_short_css = null;
		public byte description_allow_html = 0;
		public String description_css = null;
		public byte show_description_immediately = 0;
		public byte can_display_rating = 0;
		public float rating_average = 0;
		//Arrays
		public ArrayList<CustomizationCore.CustomizationField> customization_fields = null;
		public ArrayList<CombinationCore.Combination> combinations = null;
		public ArrayList<CombinationCore.CombinationDetail> combinations_detail = null;
		public ArrayList<CombinationCore.AttributeGroup> attribute_groups = null;

		// لیست قیمت ها و تخفیف 1 2 3
		public ArrayList<SpecificPriceCore.QuantityDiscount> quantity_discounts = null;
		public ArrayList<FeatureCore.FeatureGroup> feature_groups = null;
		public ArrayList<AttachmentCore.Attachment> attachments = null;
		public ArrayList<CategoryCore.Category> path = null;
		public ArrayList<String> tags = null;
		public ArrayList<String> discount_table_columns = null;
		public LayoutCore.Layout pack_items = null;
		public LayoutCore.Layout accessories = null;
		public LayoutCore.Layout products_category = null;
		public LayoutCore.Layout cross_selling = null;
		public LayoutCore.Layout videos = null;
		public ArrayList<LayoutCore.Layout> ppb_sliders = null;

		//موجودی فروشگاه
		public String dmt_stock_state1 = null;
		public String dmt_stock_state2 = null;
		public String dmt_stock_warning = null;
		public String dmt_stock_color_checked = null;
		public String dmt_stock_color_unchecked = null;
		public String dmt_stock_color_warning = null;
		public byte dmt_stock_checked1 = 0;
		public byte dmt_stock_checked2 = 1;
	}

	/**
	 * Response wrapper around a FullyLoadedProduct; it is also an inner class, so it too needs a
	 * ProductCore instance.
	 */
	public class FullyLoadedProductResponse extends ResponseCore {
		public FullyLoadedProduct data = null;
	}

	/**
	 * One cart line; the text and picture lists hold its customization fields when it has any.
	 */
	public static class CartProduct {
		public int id_product = 0;
		public int id_product_attribute = 0;
		public int id_customization = 0;
		public int id_address_delivery = 0;
		public String name = null;
		public String reference = null;
		public String attributes = null;
		public String availability_status = null;
		public String availability_display = null;
		public String price_display = null;
		public byte price_display_is_special = 0;
		public String reduction_display = null;
		public String old_price_display = null;
		public String total_display = null;
		public int quantity = 0;
		public int minimal_quantity = 0;
		public byte quantity_reducible = 0;
		public byte deletable = 0;
		public HashMap<String, ImageCore.Image> cover = null;
		public ArrayList<CustomizationCore.CustomizationField> text = null;
		public ArrayList<CustomizationCore.CustomizationField> picture = null;

		/**
		 * A line counts as customized when either the text or the picture list has at least one
		 * entry; isProduct is its exact negation.
		 */
		boolean isCustomization() {
			return (text != null && text.size() > 0) || (picture != null && picture.size() > 0);
		}

		public boolean isProduct() {
			return !isCustomization();
		}
	}

	/**
	 * Product entry for lists, adding its cover variants keyed by image type, colour swatches and
	 * an action button.
	 */
	public static class ProductItem extends Product {
		public static class Buttons {
			public static final String ADD_TO_CART = "add_to_cart";
			public static final String CUSTOMIZE = "customize";
			public static final String MORE = "more";
		}

		public HashMap<String, ImageCore.Image> cover = null;
		public ArrayList<ProductColor> colors;
		public String colors_info = null;
		public SpecificPriceCore.SpecificPrice specific_price = null;
		public int id_product_attribute = 0;
		public String button = null;
		public String button_label = null;
		public String button_icon = null;
		public String pack_info = null;
		public int quantity_box_value = 0;// For quantity box
	}

	public static class ProductColor {
		public String color;
		public String pattern;
	}

	/**
	 * Returns {display, status}; both stay null when the product is not available for order, and
	 * display also stays null when the matching available_now or available_later text is empty.
	 */
	public static String[] detectAvailabilityStatus(FullyLoadedProduct newProduct, int quantity) {
		String display = null;
		String status = null;
		if (newProduct.available_for_order == 1) {
			// Orderable when the given quantity is positive or out-of-stock orders are allowed;
			// e.g. quantity 0 with allow_oosp 1 gives status "oos" and the available_later text.
			if (newProduct.allow_oosp == 1 || quantity > 0) {
				if (quantity > 0) {
					if (!ToolsCore.isNullOrEmpty(newProduct.available_now)) {
						display = newProduct.available_now;
					}
					status = ProductCore.Product.AvailabilityStatuses.IN_STOCK;
				} else {
					if (!ToolsCore.isNullOrEmpty(newProduct.available_later)) {
						display = newProduct.available_later;
					}
					status = ProductCore.Product.AvailabilityStatuses.ALLOW_OUT_OF_STOCK_ORDER;
				}
			} else {
				// Here the argument is not positive and out-of-stock orders are off, so the
				// product's own quantity field decides: a positive value means other options are
				// in stock.
				if (newProduct.quantity > 0) {
					display = Tr.trans("Product available with different options");
					status = ProductCore.Product.AvailabilityStatuses.OTHER_COMBINATIONS_IN_STOCK;
				} else {
					display = Tr.trans("Out of stock");
					status = ProductCore.Product.AvailabilityStatuses.OUT_OF_STOCK;
				}
			}
		}
		return new String[]{display, status};
	}

	public static class GetProductListResponse extends ResponseCore {
		public GetProductListData data = null;
	}

	/**
	 * Payload of a product list page: category path, subcategories, list layout, filter block and
	 * total count.
	 */
	public static class GetProductListData extends DataCore {
		public ArrayList<CategoryCore.Category> path = null;
		public LayoutCore.Layout subcategories;
		public LayoutCore.Layout layout = null;
		public Blocklayered.FilterBlock filter_block = null;
		public String name = null;
		public String description = null;
		public int total = 0;
		public byte no_sort = 0;
	}
}
