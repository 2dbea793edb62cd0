/*
 * Holds the price and quantity display fields shared by product types. It also keeps a private
 * availability date string, which isComingSoon parses to tell whether the product becomes
 * available only in the future.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.Date;

public class ProductionCore {
	public String price_display = null;
	public String old_price_display = null;
	public String reduction_display = null;
	public String ecotax_price_display = null;
	public int quantity = 0;
	public String quantity_display;
	public int minimal_quantity = 0;
	public int maximum_quantity = 0;
	public String unit_price_display = null;
	public int quantity_step = 0;
	public byte can_display_availability_date = 0;
	private String availability_date = null;
	public String availability_date_display = null;
	public String loyalty = null;

	public boolean isComingSoon() {
		Date currentTime = new Date();
		// An unparsable date, or one that is not after now, means not coming soon.
		Date availabilityDate = ToolsCore.fromPhpDate(availability_date);
		return availabilityDate != null && availabilityDate.compareTo(currentTime) > 0;
	}
}
