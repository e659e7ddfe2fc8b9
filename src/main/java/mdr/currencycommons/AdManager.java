/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package mdr.currencycommons;

public class AdManager {

}
