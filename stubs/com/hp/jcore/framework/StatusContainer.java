/* Stand-in for the host framework's StatusContainer: a component's general status and its messages. */
package com.hp.jcore.framework;

import java.io.Serializable;

public class StatusContainer implements Serializable {

	private int generalStatus;
	private String[] message = new String[0];

	public int getGeneralStatus() {
		return generalStatus;
	}

	public void setGeneralStatus(int generalStatus) {
		this.generalStatus = generalStatus;
	}

	public String[] getMessage() {
		return message;
	}

	public void setMessage(String[] message) {
		this.message = message;
	}

}
