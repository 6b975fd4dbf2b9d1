/*
 * Dispatches remote calls on a DialServer object. dispatch routes each incoming call to one of
 * twelve operations, either by the operation number given or, when that number is negative, by
 * matching the method hash against a fixed list. For each operation it reads any arguments from
 * the call's input stream, releases that stream, invokes the matching DialServer method, then
 * opens the result stream and writes any return value. Failures while reading are rethrown as
 * UnmarshalException and failures while writing as MarshalException. The operations table, whose
 * order matches the case numbers, is returned through getOperations.
 */
package com.hp.sanmgr.hostagent.dial;

import com.hp.jcore.framework.StatusContainer;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class DialServer_Skel implements Skeleton {
    /**
     * Signatures are listed in the same order as the opnum cases in dispatch, so index i describes
     * case i. Reordering one without the other sends calls to the wrong method.
     */
    private static final Operation[] operations = {
            new Operation("boolean DialRunning()"),
            new Operation("void changeScanTime(int)"),
            new Operation("void changeStatusTime(int)"),
            new Operation("com.hp.jcore.framework.StatusContainer getComponentStatus(boolean)"),
            new Operation("byte getCompressedHostData()[]"),
            new Operation("byte getHostData()[]"),
            new Operation("java.lang.String getLastIOChange()"),
            new Operation("long getSuggestedTimeout()"),
            new Operation("java.lang.String getVersion()"),
            new Operation("boolean hasChangedSince(java.lang.String)"),
            new Operation("void scanNow(boolean)"),
            new Operation("void statusNow(boolean)")
    };
    /**
     * Compared with the hash argument only when a non-negative operation number is supplied. Any
     * other value raises SkeletonMismatchException.
     */
    private static final long interfaceHash = 6350663795954572145L;

    /**
     * remote must be a DialServer, or the cast below throws ClassCastException. Exceptions thrown
     * by the invoked server method propagate unchanged out of dispatch.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
        // A negative operation number means the method is identified by its hash
        if(opnum < 0) {
            // Each known hash is mapped to the index of its operation. For example, a call
            // arriving with opnum -1 and this first hash is routed to case 0, which is
            // DialRunning.
            if(hash == -110852450042038867L) {
                opnum = 0;
            } else if(hash == -700501436035819612L) {
                opnum = 1;
            } else if(hash == -999804848064184639L) {
                opnum = 2;
            } else if(hash == -1850858704607040110L) {
                opnum = 3;
            } else if(hash == 2335105537802355738L) {
                opnum = 4;
            } else if(hash == 425954956641437489L) {
                opnum = 5;
            } else if(hash == 2988044952571436292L) {
                opnum = 6;
            } else if(hash == 5407284718101264451L) {
                opnum = 7;
            } else if(hash == -8081107751519807347L) {
                opnum = 8;
            } else if(hash == -7085228645442457135L) {
                opnum = 9;
            } else if(hash == -7980099905149079799L) {
                opnum = 10;
            } else {
                // The last hash is checked explicitly, so an unknown hash is rejected instead of
                // falling through to operation 11.
                if(hash != 4291677445048633643L) {
                    throw new UnmarshalException("invalid method hash");
                }

                opnum = 11;
            }
        } else if(hash != interfaceHash) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }

        DialServer server = (DialServer)remote;
        switch(opnum) {
            case 0: {
                // Operations without arguments still release the input stream before invoking the
                // server, in the same order the argument-reading cases use.
                call.releaseInputStream();
                boolean running = server.DialRunning();

                try {
                    // getResultStream(true) marks a normal return. The primitive result is written
                    // directly, not as an object.
                    call.getResultStream(true).writeBoolean(running);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 1: {
                int scanTime;
                try {
                    scanTime = call.getInputStream().readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Released in finally so the input stream is freed even when reading the
                    // argument fails.
                    call.releaseInputStream();
                }
                server.changeScanTime(scanTime);

                try {
                    // Void operations still open the result stream to produce a normal reply,
                    // though nothing is written to it.
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 2: {
                int statusTime;
                try {
                    statusTime = call.getInputStream().readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.changeStatusTime(statusTime);

                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 3: {
                boolean flag;
                try {
                    flag = call.getInputStream().readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                StatusContainer componentStatus = server.getComponentStatus(flag);

                try {
                    // Written with writeObject, so a null StatusContainer is sent as null and a
                    // non-null one must be serializable.
                    call.getResultStream(true).writeObject(componentStatus);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 4: {
                call.releaseInputStream();
                byte[] compressedHostData = server.getCompressedHostData();

                try {
                    // The byte array is sent as an object, so a null array reaches the caller as
                    // null.
                    call.getResultStream(true).writeObject(compressedHostData);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 5: {
                call.releaseInputStream();
                byte[] hostData = server.getHostData();

                try {
                    call.getResultStream(true).writeObject(hostData);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 6: {
                call.releaseInputStream();
                String lastIOChange = server.getLastIOChange();

                try {
                    call.getResultStream(true).writeObject(lastIOChange);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 7: {
                call.releaseInputStream();
                long suggestedTimeout = server.getSuggestedTimeout();

                try {
                    // Written as a primitive long, matching the long return type in the operations
                    // table.
                    call.getResultStream(true).writeLong(suggestedTimeout);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 8: {
                call.releaseInputStream();
                String version = server.getVersion();

                try {
                    call.getResultStream(true).writeObject(version);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 9: {
                String since;
                try {
                    ObjectInput in = call.getInputStream();
                    // The filter is installed before readObject, so any class other than String in
                    // the argument is rejected during deserialization. That rejection is an
                    // IOException and so becomes an UnmarshalException.
                    acceptStringsOnly(in);
                    // A serialized null is read back as null and passed to hasChangedSince
                    // unchanged.
                    since = (String)in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                boolean changed = server.hasChangedSince(since);

                try {
                    call.getResultStream(true).writeBoolean(changed);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 10: {
                boolean flag;
                try {
                    flag = call.getInputStream().readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.scanNow(flag);

                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 11: {
                boolean flag;
                try {
                    flag = call.getInputStream().readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.statusNow(flag);

                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            default:
                // Reached for a non-negative opnum outside 0 to 11 whose hash matched the
                // interface hash.
                throw new UnmarshalException("invalid method number");
        }
    }

    public Operation[] getOperations() {
        // Returns a copy so callers cannot replace entries in the shared static table.
        return operations.clone();
    }

    /**
     * Acts only on ObjectInputStream instances; any other ObjectInput implementation is read
     * without a filter.
     */
    private static void acceptStringsOnly(ObjectInput in) {
        if(in instanceof ObjectInputStream) {
            ObjectInputStream stream = (ObjectInputStream)in;
            // An existing filter is kept rather than overwritten.
            if(stream.getObjectInputFilter() == null) {
                // A null serialClass covers checks that carry no class, such as depth or reference
                // counts. These and String return UNDECIDED, which lets the read proceed, while
                // any other class is REJECTED.
                stream.setObjectInputFilter(info -> info.serialClass() == null || info.serialClass() == String.class
                        ? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED);
            }
        }
    }
}
