// Stand-in for Firebase Remote Config with local defaults only: there is no server, so the values
// are those of the defaults XML and a fetch never brings anything new.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

	private static final String TAG = "FirebaseRemoteConfig";
	private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
	private static FirebaseRemoteConfig instance;

	private volatile Map<String, String> values = new HashMap<String, String>();

	private FirebaseRemoteConfig() {
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (instance == null) {
			instance = new FirebaseRemoteConfig();
		}
		return instance;
	}

	/** Reads a {@code <defaultsMap><entry><key/><value/></entry></defaultsMap>} resource of the application. */
	public Task<Void> setDefaultsAsync(int resourceId) {
		Map<String, String> defaults = new HashMap<String, String>();
		try {
			XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
			try {
				String tag = null;
				String key = null;
				String value = null;
				for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlResourceParser.START_TAG) {
						tag = parser.getName();
					} else if (event == XmlResourceParser.END_TAG) {
						if ("entry".equals(parser.getName())) {
							if (key != null && value != null) defaults.put(key, value);
							key = null;
							value = null;
						}
						tag = null;
					} else if (event == XmlResourceParser.TEXT) {
						if ("key".equals(tag)) key = parser.getText();
						else if ("value".equals(tag)) value = parser.getText();
					}
				}
			} finally {
				parser.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not read the defaults", e);
		}
		// The defaults read here become the whole value map, whereas in Firebase they only supply
		// keys that the activated config lacks.
		values = defaults;
		return Tasks.forResult(null);
	}

	/** No server: completes at once with false, nothing new was activated. */
	public Task<Boolean> fetchAndActivate() {
		return Tasks.forResult(false);
	}

	public boolean getBoolean(String key) {
		String value = values.get(key);
		return value != null && TRUE_REGEX.matcher(value.trim()).matches();
	}

	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	private static Application currentApplication() throws Exception {
		return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
	}
}
