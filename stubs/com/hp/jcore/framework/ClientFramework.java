/* Stand-in for the host framework's ClientFramework: a client's logon to the host agent's RMI registry. */
package com.hp.jcore.framework;

import com.hp.jcore.util.ProfileDictionary;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class ClientFramework {

	private final Registry registry;

	public ClientFramework(ProfileDictionary profile, ServiceDescriptor target) {
		try {
			registry = LocateRegistry.getRegistry(target.getStringValue("SERVER_HOST"), Registry.REGISTRY_PORT);
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 0 once the registry answers, 1 when the time runs out first. */
	public int waitForLogon(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				registry.list();
				return 0;
			} catch (RemoteException e) {
				if (System.currentTimeMillis() >= end) {
					return 1;
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return 1;
			}
		}
	}

	public ComponentMgr getComponentMgr() {
		return new ComponentMgr(registry);
	}

}
