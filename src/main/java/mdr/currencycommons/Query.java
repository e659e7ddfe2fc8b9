/*
 * Holds a query's count, creation time, language and results; toString joins them with dashes.
 */
package mdr.currencycommons;

class Query {

	int count;
	String created, lang;
	Result results;

	public String toString() {
		return count + "-" + created + "-" + lang + "-" + results;
	}
}
