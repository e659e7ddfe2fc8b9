/*
 * Maps three-letter currency codes to flag drawable ids and turns a code into a Drawable with
 * fallbacks. A static initializer fills the map once when the class loads, and getDrawable only
 * reads it afterwards. Lookup tries the map first, then a separate case for TRY, then the generic
 * none image, so every call that reaches the end returns a drawable.
 */
package mdr.currencycommons;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

    /**
     * Static and shared by every caller; getDrawable only reads it.
     */
    private static Map<String, Integer> images;

    static {
        // At class load the field starts null, so this check always passes and the map is filled.
        if (images == null || images.isEmpty()) {

            // HashMap keys are case-sensitive, so "gbp" or " GBP" misses and gets the none image.
            images = new HashMap<String, Integer>();

            // The first eleven entries come before the longer alphabetical runs; insertion order
            // has no effect on lookup.
            images.put("GBP", R.drawable.gbp);
            images.put("EUR", R.drawable.eur);
            images.put("USD", R.drawable.usd);
            images.put("AUD", R.drawable.aud);
            images.put("CAD", R.drawable.cad);
            images.put("CHF", R.drawable.chf);
            images.put("CNY", R.drawable.cny);
            images.put("HKD", R.drawable.hkd);
            images.put("IDR", R.drawable.idr);
            images.put("JPY", R.drawable.jpy);
            images.put("THB", R.drawable.thb);

            // Each key must equal the symbol passed to getDrawable exactly; a repeated key would
            // replace the earlier id, since put overwrites.
            images.put("ALL", R.drawable.all);
            images.put("DZD", R.drawable.dzd);
            images.put("INR", R.drawable.inr);
            images.put("ARS", R.drawable.ars);
            images.put("AWG", R.drawable.awg);
            images.put("BSD", R.drawable.bsd);
            images.put("BHD", R.drawable.bhd);
            images.put("BDT", R.drawable.bdt);
            images.put("BBD", R.drawable.bbd);
            images.put("BYR", R.drawable.byr);
            images.put("BZD", R.drawable.bzd);
            images.put("BMD", R.drawable.bmd);
            images.put("BTN", R.drawable.btn);
            images.put("BOB", R.drawable.bob);
            images.put("BWP", R.drawable.bwp);
            images.put("BRL", R.drawable.brl);
            images.put("BND", R.drawable.bnd);
            images.put("BGN", R.drawable.bgn);
            images.put("BIF", R.drawable.bif);
            images.put("KHR", R.drawable.khr);
            images.put("CVE", R.drawable.cve);
            images.put("KYD", R.drawable.kyd);
            images.put("XOF", R.drawable.xof);
            images.put("XAF", R.drawable.xaf);
            images.put("CLP", R.drawable.clp);
            images.put("COP", R.drawable.cop);
            images.put("KMF", R.drawable.kmf);
            images.put("CRC", R.drawable.crc);
            images.put("HRK", R.drawable.hrk);
            images.put("CUP", R.drawable.cup);
            images.put("CZK", R.drawable.czk);
            images.put("DKK", R.drawable.dkk);
            images.put("DJF", R.drawable.djf);
            images.put("DOP", R.drawable.dop);
            images.put("XCD", R.drawable.xcd);

            // Adding a currency needs both a drawable and a put here; a code present in the
            // currency arrays but missing here shows the none image instead of failing.
            images.put("EGP", R.drawable.egp);
            images.put("SVC", R.drawable.svc);
            images.put("ERN", R.drawable.ern);
            images.put("EEK", R.drawable.eek);
            images.put("ETB", R.drawable.etb);
            images.put("FKP", R.drawable.fkp);
            images.put("FJD", R.drawable.fjd);
            images.put("GMD", R.drawable.gmd);
            images.put("GIP", R.drawable.gip);
            images.put("GTQ", R.drawable.gtq);
            images.put("GNF", R.drawable.gnf);
            images.put("GYD", R.drawable.gyd);
            images.put("HTG", R.drawable.htg);
            images.put("HNL", R.drawable.hnl);
            images.put("HUF", R.drawable.huf);
            images.put("ISK", R.drawable.isk);
            images.put("IRR", R.drawable.irr);
            images.put("IQD", R.drawable.iqd);
            images.put("ILS", R.drawable.ils);
            images.put("JMD", R.drawable.jmd);
            images.put("JOD", R.drawable.jod);
            images.put("KZT", R.drawable.kzt);
            images.put("KES", R.drawable.kes);
            images.put("KRW", R.drawable.krw);
            images.put("KWD", R.drawable.kwd);
            images.put("LAK", R.drawable.lak);
            images.put("LVL", R.drawable.lvl);
            images.put("LBP", R.drawable.lbp);
            images.put("LSL", R.drawable.lsl);
            images.put("LRD", R.drawable.lrd);
            images.put("LYD", R.drawable.lyd);
            images.put("LTL", R.drawable.ltl);
            images.put("MOP", R.drawable.mop);
            images.put("MKD", R.drawable.mkd);
            images.put("MWK", R.drawable.mwk);
            images.put("MYR", R.drawable.myr);
            images.put("MVR", R.drawable.mvr);
            images.put("MRO", R.drawable.mro);
            images.put("MUR", R.drawable.mur);
            images.put("MXN", R.drawable.mxn);
            images.put("MDL", R.drawable.mdl);
            images.put("MNT", R.drawable.mnt);

            // Values are resource ids fixed at build time; a put whose drawable was removed would
            // not compile.
            images.put("MAD", R.drawable.mad);
            images.put("MMK", R.drawable.mmk);
            images.put("NAD", R.drawable.nad);
            images.put("NPR", R.drawable.npr);
            images.put("ANG", R.drawable.ang);
            images.put("NZD", R.drawable.nzd);
            images.put("NIO", R.drawable.nio);
            images.put("NGN", R.drawable.ngn);
            images.put("KPW", R.drawable.kpw);
            images.put("NOK", R.drawable.nok);
            images.put("OMR", R.drawable.omr);
            images.put("XPF", R.drawable.xpf);
            images.put("PKR", R.drawable.pkr);
            images.put("PAB", R.drawable.pab);
            images.put("PGK", R.drawable.pgk);
            images.put("PYG", R.drawable.pyg);
            images.put("PEN", R.drawable.pen);
            images.put("PHP", R.drawable.php);
            images.put("PLN", R.drawable.pln);
            images.put("QAR", R.drawable.qar);
            images.put("RON", R.drawable.ron);
            images.put("RUB", R.drawable.rub);
            images.put("RWF", R.drawable.rwf);

            // This block is not in strict alphabetical order either, and lookup does not need it
            // to be.
            images.put("WST", R.drawable.wst);
            images.put("STD", R.drawable.std);
            images.put("SAR", R.drawable.sar);
            images.put("SCR", R.drawable.scr);
            images.put("SLL", R.drawable.sll);
            images.put("SGD", R.drawable.sgd);
            images.put("SBD", R.drawable.sbd);
            images.put("SOS", R.drawable.sos);
            images.put("ZAR", R.drawable.zar);
            images.put("LKR", R.drawable.lkr);
            images.put("SHP", R.drawable.shp);
            images.put("SDG", R.drawable.sdg);
            images.put("SZL", R.drawable.szl);
            images.put("SEK", R.drawable.sek);
            images.put("SYP", R.drawable.syp);
            images.put("TWD", R.drawable.twd);
            images.put("TZS", R.drawable.tzs);
            images.put("TOP", R.drawable.top);
            images.put("TTD", R.drawable.ttd);
            images.put("TND", R.drawable.tnd);

            // Entries after this point finish the table; TRY is not among them and is handled in
            // getDrawable.
            images.put("AED", R.drawable.aed);
            images.put("UGX", R.drawable.ugx);
            images.put("UAH", R.drawable.uah);
            images.put("UYU", R.drawable.uyu);
            images.put("VUV", R.drawable.vuv);
            images.put("VEF", R.drawable.vef);
            images.put("VND", R.drawable.vnd);
            images.put("YER", R.drawable.yer);
            images.put("ZMK", R.drawable.zmk);
            images.put("ZWD", R.drawable.zwd);
        }
    }
    
    /**
     * A null symbol misses the map and is not "TRY", so it gets the none image. Any exception
     * while loading a mapped drawable is swallowed, leaving drawable null so the fallbacks still
     * run. For example "EUR" gives the eur drawable, "TRY" gives try_1 and "XYZ" gives none.
     */
    public static Drawable getDrawable(Resources res, String symbol) {
        Drawable drawable = null;
        try {
            if (images != null && images.containsKey(symbol)) {
                // Unboxes the stored Integer to the resource id.
                int imgRes = images.get(symbol).intValue();
                drawable = res.getDrawable(imgRes);
            }
        } catch (Exception e) {
            
        }

        // "try" is a Java keyword, so the TRY flag uses a different resource name
        if (drawable == null && "TRY".equals(symbol)) {
            // Outside the try block, so a failure loading this resource propagates to the caller.
            drawable = res.getDrawable(R.drawable.try_1);
        }
        // The none resource is also loaded outside the try, so only a failure on a mapped drawable
        // is swallowed.
        return drawable == null ? res.getDrawable(R.drawable.none) : drawable;
    }
}
