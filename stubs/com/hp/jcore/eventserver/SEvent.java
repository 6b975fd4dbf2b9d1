/* Stand-in for the host framework's SEvent: one event, its category, type and data. */
package com.hp.jcore.eventserver;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class SEvent implements Serializable {

	private final String category;
	private final long type;
	private final byte[] data;

	public SEvent(String category, long type, byte[] data) {
		this.category = category;
		this.type = type;
		this.data = data;
	}

	public String toString() {
		return "category " + category + ", type " + type + ", data " + new String(data, StandardCharsets.UTF_8);
	}

}
