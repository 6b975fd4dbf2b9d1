/* Stand-in for the host framework's JCoreUnicastRemoteObject: a remote object exported on a port. */
package com.hp.jcore.framework;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class JCoreUnicastRemoteObject extends UnicastRemoteObject {

	protected JCoreUnicastRemoteObject(int port) throws RemoteException {
		super(port);
	}

}
