package mdr.currencycommons;

/**
 * A currency code with its display name. Two units are equal when their codes are equal, so a
 * unit built with an empty name finds its position in an adapter.
 */
public class CurrencyUnit {

	private String symbol;
	private String name;

	public CurrencyUnit(String code, String name) {
		this.symbol = code;
		this.name = name;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CurrencyUnit)) return false;
		CurrencyUnit other = (CurrencyUnit) o;
		// The name is ignored. A null symbol equals only a null symbol.
		return symbol == null ? other.symbol == null : symbol.equals(other.symbol);
	}

	@Override
	public int hashCode() {
		// Hashes the symbol alone, so it stays consistent with equals.
		return symbol == null ? 0 : symbol.hashCode();
	}

	@Override
	public String toString() {
		// An adapter shows the name, not the code.
		return name;
	}
}
