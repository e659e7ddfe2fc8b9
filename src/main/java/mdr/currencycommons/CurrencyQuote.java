/*
 * One quote for a currency pair. Public capitalised fields hold the values as strings. getAsk and
 * getBid replace null with "NA" while the other getters return raw values, and isNegative reads
 * the raw Ask. Quotes sort by symbol, and toString joins the five fields with '|'.
 */
package mdr.currencycommons;

public class CurrencyQuote implements Comparable<CurrencyQuote> {

    public String Ask = null;
    public String Bid = null;
    public String Symbol = null;
    public String Name = null;  
    public String LastTradePriceOnly = null;
    
    public CurrencyQuote() {
        
    }
    
    public CurrencyQuote(String Ask, String Bid, String Symbol, String Name,
                        String LastTradePriceOnly) {
        this.Ask = Ask;
        this.Bid = Bid;
        this.Symbol = Symbol;
        this.Name = Name;
        this.LastTradePriceOnly = LastTradePriceOnly;
    }
    
    public String getAsk() {
        return Ask == null ? "NA" : Ask;
    }
    
    public void setAsk(String ask) {
        this.Ask = ask;
    }
    
    public String getBid() {
        return Bid == null ? "NA" : Bid;
    }
    
    public void setBid(String bid) {
        this.Bid = bid;
    }
    
    public String getSymbol() {
        return Symbol;
    }
    
    public void setSymbol(String symbol) {
        this.Symbol = symbol;
    }
    
    public String getName() {
        return Name;
    }
    
    public void setName(String name) {
        this.Name = name;
    }
    
    public String getLastTradePriceOnly() {
        return LastTradePriceOnly;
    }
    
    public void setLastTradePriceOnly(String lastTradePriceOnly) {
        this.LastTradePriceOnly = lastTradePriceOnly;
    }
    
    
    /**
     * Passes the raw symbol, which may be null, to Util.divideSymbol.
     */
    public String[] getSymbolPairs() {
        return Util.divideSymbol(Symbol);
    }
    
    /**
     * Checks both the Unicode minus sign and the ASCII hyphen after trimming, so " −0.5" and
     * "-0.5" both give true; a null Ask gives false.
     */
    public boolean isNegative() {
        return Ask != null && (Ask.trim().startsWith("\u2212") || Ask.trim().startsWith("-"));
    }
    
    @Override
    public String toString() {
        // Null fields appear as "null", for example "EURGBP=X|null|0.85|null|null".
        return Symbol + "|" + Name + "|" + LastTradePriceOnly + "|" + Ask + "|"+ Bid;
    }

    @Override
    public int compareTo(CurrencyQuote another) {
        // A null symbol sorts before every other symbol, so the order stays consistent.
        if (this.Symbol == null || another.Symbol == null)
            return (this.Symbol == null ? 0 : 1) - (another.Symbol == null ? 0 : 1);
        // Plain String order, so "EURGBP=X" sorts before "GBPUSD=X".
        return this.Symbol.compareTo(another.Symbol);
    }  

}
