package mdr.stock.commons.suggest;

/**
 * One suggestion from the symbol search: symbol, display name, type and exchange. cid is only set
 * by sources that know a numeric id, so it is usually null.
 */
public class SuggestElement {
	private String symbol;
	private String name;
	/**
	 * The Y search sets "I", "M", "CM" or "NINDX" here. getGSuggestions leaves it null.
	 */
	private String type;
	/**
	 * From getGSuggestions this holds the exchange code, as exchDisp does.
	 */
	private String typeDisp;
	private String exch;
	private String exchDisp;
	/**
	 * Only getGSuggestions sets this, from the match "id".
	 */
	private String cid;

	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTypeDisp() {
		return typeDisp;
	}
	public void setTypeDisp(String typeDisp) {
		this.typeDisp = typeDisp;
	}
	public String getExch() {
		return exch;
	}
	public void setExch(String exch) {
		this.exch = exch;
	}
	public String getExchDisp() {
		return exchDisp;
	}
	public void setExchDisp(String exchDisp) {
		this.exchDisp = exchDisp;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
}
