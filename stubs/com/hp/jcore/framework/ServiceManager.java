/*
 * Stand-in for the host agent (the host framework's ServiceManager): main serves the RMI registry on
 * port 1099 and the host's event server under CLIENT_EVENT_SERVER, which prints each event, and creates
 * each component class named on its command line.
 */
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

public class ServiceManager {

	/** Held for as long as the host agent serves. */
	private static Registry registry;
	private static final List<Object> components = new ArrayList<>();

	/** The port for remote objects: any free one. */
	public static int getSuggestedRemotePort() {
		return 0;
	}

	public static void main(String[] args) throws Exception {
		registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		LocalEventServer.Server events = event -> System.out.println("Event: " + event);
		UnicastRemoteObject.exportObject(events, getSuggestedRemotePort());
		registry.rebind("CLIENT_EVENT_SERVER", new LocalEventServer(events));
		for (String name : args) {
			components.add(Class.forName(name).getDeclaredConstructor().newInstance());
		}
		System.out.println("host agent serving on port " + Registry.REGISTRY_PORT);
	}

}
