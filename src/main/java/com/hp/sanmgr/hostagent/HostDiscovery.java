/*
 * Remote interface for querying host discovery data, triggering scans and status runs, and
 * changing their intervals over RMI. Every method can fail with RemoteException.
 */
package com.hp.sanmgr.hostagent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HostDiscovery extends Remote {

	public static final String COMPONENT_NAME = "Dial_IfServer";

	public boolean DialRunning() throws RemoteException;

	public byte[] getHostData() throws RemoteException;

	public String getLastIOChange() throws RemoteException;

	public String getVersion() throws RemoteException;

	/**
	 * DialServer compares the argument exactly against the string getLastIOChange returns, so any
	 * difference counts as a change.
	 */
	public boolean hasChangedSince(String timeLastChanged) throws RemoteException;

	public void scanNow(boolean wait) throws RemoteException;

	public void statusNow(boolean wait) throws RemoteException;

	public void changeStatusTime(int minute) throws RemoteException;

	public void changeScanTime(int minute) throws RemoteException;

	public byte[] getCompressedHostData() throws RemoteException;

}
