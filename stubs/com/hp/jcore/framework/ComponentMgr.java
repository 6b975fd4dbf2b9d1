/* Stand-in for the host framework's ComponentMgr: the interfaces that the host agent serves, by name. */
package com.hp.jcore.framework;

import java.rmi.registry.Registry;

public class ComponentMgr {

	private final Registry registry;

	ComponentMgr(Registry registry) {
		this.registry = registry;
	}

	/** null when the host agent serves nothing under that name. */
	public Object getInterface(String name) {
		try {
			return registry.lookup(name);
		} catch (Exception e) {
			return null;
		}
	}

}
