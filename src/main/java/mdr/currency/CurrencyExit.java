/*
 * Makes the shared exit activity available under this app's package, with its behaviour unchanged.
 */
package mdr.currency;

public class CurrencyExit extends mdr.currencycommons.CurrencyExit {

}
