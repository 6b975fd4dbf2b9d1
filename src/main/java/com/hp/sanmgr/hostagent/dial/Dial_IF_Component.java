package com.hp.sanmgr.hostagent.dial;

import com.hp.sanmgr.hostagent.HostDiscovery;

import java.rmi.Naming;

/**
 * The Dial interface component: the host agent creates it, and it registers DialServer under
 * HostDiscovery.COMPONENT_NAME in the host agent's RMI registry. Its trace writes the messages of
 * this package.
 */
public class Dial_IF_Component {

	/**
	 * Messages at or below this level are written: 1 major, 5 medium, 8 minor. The system property
	 * com.hp.sanmgr.hostagent.dial.traceLevel sets it.
	 */
	private static final int TRACE_LEVEL = Integer.getInteger("com.hp.sanmgr.hostagent.dial.traceLevel", 5);

	private final DialServer server;

	public Dial_IF_Component() throws Exception {
		server = new DialServer();
		Naming.rebind(HostDiscovery.COMPONENT_NAME, server);
	}

	public static void trace(int level, String message) {
		trace(level, message, null);
	}

	public static void trace(int level, String message, Exception e) {
		if (level <= TRACE_LEVEL) {
			System.out.println(e == null ? message : message + ": " + e);
		}
	}
}
