/* Stand-in for the host framework's PropertyDB: a file of "KEY value" lines. */
package com.hp.jcore.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class PropertyDB {

	private final Properties properties = new Properties();

	public PropertyDB(File file) throws IOException {
		try (Reader in = new FileReader(file)) {
			properties.load(in);
		}
	}

	/** The section is not used: the file has none. */
	public long getLong(String section, String key, long defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}

}
