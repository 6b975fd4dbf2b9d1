/* Stand-in for the host framework's ProfileDictionary: named string values. */
package com.hp.jcore.util;

import java.util.HashMap;
import java.util.Map;

public class ProfileDictionary {

	private final Map<String, String> values = new HashMap<>();

	public void setStringValue(String key, String value) {
		values.put(key, value);
	}

	public String getStringValue(String key) {
		return values.get(key);
	}

}
