/*
 * Wraps a list of currency quotes; toString gives the list's text, or null when there is no list.
 */
package mdr.currencycommons;

import java.util.ArrayList;

class Result {
		ArrayList<CurrencyQuote> quotes;

		public String toString(){
			return quotes!=null?quotes.toString():null;
		}

	}
