/*
 * Stand-in for the host framework's LocalEventServer: a client's handle on the host agent's event
 * server. It travels by value and carries the remote reference of the host's event server.
 */
package com.hp.jcore.eventserver;

import java.io.Serializable;
import java.io.UncheckedIOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public class LocalEventServer implements Remote, Serializable {

	/** The host agent's event server. */
	public interface Server extends Remote {
		public void postServerEvent(SEvent event) throws RemoteException;
	}

	private final Server server;

	public LocalEventServer(Server server) {
		this.server = server;
	}

	public void postServerEvent(SEvent event) {
		try {
			server.postServerEvent(event);
		} catch (RemoteException e) {
			throw new UncheckedIOException(e);
		}
	}

}
