/*
 * Describes quantity-discount rows and a specific price. The price's from/to date strings are
 * parsed lazily into cached Date values, which hasActiveCountDown compares with the current time.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.Date;

public class SpecificPriceCore {
	public class QuantityDiscount {
		public int id_product_attribute = 0;
		public String quantity_display = null;
		public String display = null;
		public String save = null;
	}

	public class SpecificPrice {

		public int id_product = 0;
		public int id_product_attribute = 0;
		String from = null;
		String to = null;
		private Date _From = null, _To = null;


		/**
		 * If parsing yields null, the cache stays empty and the parse repeats on every call.
		 */
		Date getFrom(){
			if(_From==null)
				_From=ToolsCore.fromPhpDate(from);
			return _From;
		}

		public Date getTo(){
			if(_To==null) {
				_To = ToolsCore.fromPhpDate(to);
			}
			return _To;
		}

		public boolean hasActiveCountDown() {
			Date fromDate = getFrom();
			Date toDate = getTo();
			if (fromDate == null && toDate == null) {
				return false;
			}
			// Active when any start has passed and an end exists that has not passed; e.g. no
			// start with an end tomorrow is active, while an end yesterday is not.
			return (fromDate == null || isStarted()) && (toDate != null && !isEnded());
		}
		boolean isEnded() {
			Date currentTime = new Date();
			return getTo()!=null&&getTo().compareTo(currentTime)<0;
		}

		boolean isStarted() {
			Date currentTime = new Date();
			return getFrom()!=null&&getFrom().compareTo(currentTime)<0;
		}

	}
}
