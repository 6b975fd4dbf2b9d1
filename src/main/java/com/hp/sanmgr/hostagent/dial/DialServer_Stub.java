/*
 * A client-side proxy for the remote host discovery server. Each public method passes its name, a
 * fixed method hash and its arguments to the private invoke. invoke looks up the matching
 * java.lang.reflect.Method among the interfaces this class implements. It hands that Method and
 * the hash to the RemoteRef given at construction. The Object that comes back is cast, and unboxed
 * where needed, to each method's declared return type.
 */
package com.hp.sanmgr.hostagent.dial;

import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.hostagent.HostDiscovery;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The client's side of DialServer. Its presence makes the RMI runtime export DialServer with it and
 * send each incoming call through DialServer_Skel. Each method goes out with the method hash that
 * DialServer_Skel lists for it.
 */
public final class DialServer_Stub extends RemoteStub implements HostDiscovery, ComponentStatusIF {

    public DialServer_Stub(RemoteRef ref) {
        super(ref);
    }

    public boolean DialRunning() throws RemoteException {
        // The reply arrives boxed; the cast to Boolean and the auto-unboxing turn it into the
        // primitive result.
        return (Boolean) invoke("DialRunning", -110852450042038867L);
    }

    public void changeScanTime(int minute) throws RemoteException {
        // The int is autoboxed into the varargs array; for void methods the Object that invoke
        // returns is discarded.
        invoke("changeScanTime", -700501436035819612L, minute);
    }

    public void changeStatusTime(int minute) throws RemoteException {
        invoke("changeStatusTime", -999804848064184639L, minute);
    }

    public StatusContainer getComponentStatus(boolean probe) throws RemoteException {
        return (StatusContainer) invoke("getComponentStatus", -1850858704607040110L, probe);
    }

    public byte[] getCompressedHostData() throws RemoteException {
        return (byte[]) invoke("getCompressedHostData", 2335105537802355738L);
    }

    public byte[] getHostData() throws RemoteException {
        return (byte[]) invoke("getHostData", 425954956641437489L);
    }

    public String getLastIOChange() throws RemoteException {
        return (String) invoke("getLastIOChange", 2988044952571436292L);
    }

    public long getSuggestedTimeout() throws RemoteException {
        return (Long) invoke("getSuggestedTimeout", 5407284718101264451L);
    }

    public String getVersion() throws RemoteException {
        return (String) invoke("getVersion", -8081107751519807347L);
    }

    public boolean hasChangedSince(String timeLastChanged) throws RemoteException {
        return (Boolean) invoke("hasChangedSince", -7085228645442457135L, timeLastChanged);
    }

    public void scanNow(boolean wait) throws RemoteException {
        invoke("scanNow", -7980099905149079799L, wait);
    }

    public void statusNow(boolean wait) throws RemoteException {
        invoke("statusNow", 4291677445048633643L, wait);
    }

    /**
     * Calls the remote method of that name (each name is declared once, in HostDiscovery or
     * ComponentStatusIF).
     */
    private Object invoke(String name, long hash, Object... args) throws RemoteException {
        try {
            // getInterfaces yields only the interfaces this class names directly, but getMethods
            // also includes the public methods they inherit. The search is repeated on every call,
            // and the first method with a matching name wins.
            for (Class<?> type : DialServer_Stub.class.getInterfaces()) {
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(name)) {
                        // The hash, not the Method, is what the server side matches on; a call
                        // with no arguments passes an empty array, not null.
                        return ref.invoke(this, method, args, hash);
                    }
                }
            }
            // NoSuchMethodException is checked, so the second catch below turns it into an
            // UnexpectedException.
            throw new NoSuchMethodException(name);
        } catch (RuntimeException | RemoteException e) {
            // RuntimeException and RemoteException propagate unchanged, since every public method
            // declares RemoteException.
            throw e;
        } catch (Exception e) {
            // Any other checked exception cannot be thrown through the declared signatures, so it
            // is wrapped and keeps the original as its cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}
