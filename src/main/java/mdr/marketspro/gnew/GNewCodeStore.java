package mdr.marketspro.gnew;

import java.util.HashMap;
import java.util.Map;

/**
 * The GNew codes looked up for the stored symbols, so that each symbol is looked up once. An
 * empty value marks a symbol whose lookup found no code.
 */
public class GNewCodeStore {
	private static GNewCodeStore instance;
	private final Map<String, String> codeMap = new HashMap<String, String>();

	private GNewCodeStore() {
	}

	/**
	 * Synchronized so that two threads cannot each create a store.
	 */
	public static synchronized GNewCodeStore getInstance() {
		if (instance == null) {
			instance = new GNewCodeStore();
		}
		return instance;
	}

	public synchronized boolean isGNewIndividualFound(String code) {
		// Also true for a symbol stored with an empty value, so a lookup that found nothing is not
		// repeated.
		return codeMap.containsKey(code);
	}

	public synchronized void setGNewIndividualValue(String code, String value) {
		codeMap.put(code, value);
	}
}
