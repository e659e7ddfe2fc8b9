/*
 * Builds and caches one list of CurrencyUnit from the parallel code and name arrays in resources.
 * Both the instance and the list are static, so every caller shares them; getInstance rebuilds
 * when the instance is missing or the list is null or empty.
 */
package mdr.currencycommons;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public class CurrencyUnitUtil {

    private static CurrencyUnitUtil currencyUnitUtil;
    private static ArrayList<CurrencyUnit> currUnits; 
    
    private CurrencyUnitUtil(Context ctx) {
        currUnits = new ArrayList<CurrencyUnit>();
        
        Resources res = ctx.getResources();
        String[] codes = res.getStringArray(R.array.array_currency_codes);
        String[] names = res.getStringArray(R.array.array_currency_names);
        
        // The loop runs over codes, so names must be at least as long as codes or indexing throws.
        for(int i = 0, len = codes.length; i < len; i++) {
            currUnits.add(new CurrencyUnit(codes[i], names[i]));
        }
    }
    
    public static CurrencyUnitUtil getInstance(Context ctx) {
        if(currencyUnitUtil == null || currUnits == null || currUnits.size() == 0)
            currencyUnitUtil = new CurrencyUnitUtil(ctx);
        
        return currencyUnitUtil;
    }
    
    /**
     * Returns the shared list itself, so a caller's changes are seen by every other user.
     */
    public ArrayList<CurrencyUnit> getCurrUnits() {
        return currUnits;
    }
    
}
