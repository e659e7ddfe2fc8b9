/*
 * Wraps a quote list in a query, results, quotes nesting, plus an error flag. Only the list
 * constructor builds the nesting; the no-arg and boolean constructors leave query null.
 */
package mdr.currencycommons;

import java.util.ArrayList;

public class CurrencyJSONResponse {

    Query query;
    private boolean isError = false;

    
    public CurrencyJSONResponse() {
        
    }
    
    public CurrencyJSONResponse(ArrayList<CurrencyQuote> quotes) {
        Result result = new Result();
        result.quotes = quotes;
        query = new Query();
        query.results = result;
    }
    
    @Override
    public String toString() {
        // query is null for the no-arg and error constructors, which gives "null".
        return String.valueOf(query);
    }
    
    /**
     * Returns null instead of an empty list when the nesting was never built, so callers must
     * check.
     */
    public ArrayList<CurrencyQuote> getQuotes() {
        if (query != null && query.results != null) {
            return query.results.quotes;
        }
        return null;
    }
    
    /**
     * Builds a response with no quotes whose only content is the error flag.
     */
    public CurrencyJSONResponse(boolean isError) {
        this.isError = isError;
    }
    
    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }
}
