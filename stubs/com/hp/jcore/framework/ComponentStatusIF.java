/* Stand-in for the host framework's ComponentStatusIF: the health check every component answers. */
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ComponentStatusIF extends Remote {

	public StatusContainer getComponentStatus(boolean probe) throws RemoteException;

	public long getSuggestedTimeout() throws RemoteException;

}
