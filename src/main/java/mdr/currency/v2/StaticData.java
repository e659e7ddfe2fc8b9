/*
 * Holds app-wide settings in static fields. initialize fetches a pipe-delimited string and reads
 * fields 1 to 3; field 0 is ignored. getD_source runs initialize with no activity if the data
 * source was never set, and in that case country stays unset.
 */
package mdr.currency.v2;

import android.app.Activity;
import android.util.Log;

import mdr.util.HTTPUtil;
import mdr.util.Util;

public class StaticData {
	public static String int_ad_id="ca-app-pub-0000000000000000/0000000000";
	public static boolean displayPromo=false;
	public static boolean isMediate=false;
	private static boolean isCurrTabMediate=false;
	private static String country;
	private static String d_source;
	
	public static void initialize(Activity act){
		if(act!=null)country=Util.getCountry(act);
		
		// Reset to "Y" on each call, before the fetch, so only a fourth field equal to "G" changes
		// it.
		d_source="Y";
		String ad_str=HTTPUtil.getStringFromWeb("http://currencyconfig.example/ad.jsp",null);
		final String ad_str_delim="\\|";
		
		if(ad_str!=null && ad_str.trim().length()>0){
			// For example, "a|y|M|G" sets displayPromo, sets isCurrTabMediate and makes d_source
			// "G"; "a|n" leaves displayPromo as it was and sets isCurrTabMediate to false.
			String[] ad_data=ad_str.trim().split(ad_str_delim);
			if(ad_data!=null && ad_data.length>0){
				if(ad_data.length>1 && ad_data[1].trim().equalsIgnoreCase("y")){displayPromo=true;}
				if(ad_data.length>2 && ad_data[2].trim().equalsIgnoreCase("M")){isCurrTabMediate=true;}
				else isCurrTabMediate=false;
				if(ad_data.length>3 && ad_data[3].trim().equalsIgnoreCase("G")){d_source="G";}
				
				
			}
			
		}
		Log.d("StaticData", "|"+int_ad_id+"|displaypromo:"+displayPromo+"|isMediate:"+isMediate+"|country:"+country+"|iscurrtabmediate:"+isCurrTabMediate+"|d_source:"+d_source);
	}

	public static String getCountry() {
		return country;
	}

	public static boolean isCurrTabMediate() {
		return isCurrTabMediate;
	}

	public static String getD_source() {
		if(d_source==null)initialize(null);
		return d_source;
	}
}
