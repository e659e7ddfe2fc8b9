package mdr.stock.commons;

/**
 * Marker of the stock screens; it holds no constants of its own.
 */
public interface Constants {
}
