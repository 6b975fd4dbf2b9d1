/*
 * Starts one host agent process for the whole class, looks up its remote object and calls each
 * remote method through it. Inputs and outputs are files under data, tmp and config, relative to
 * the working directory. The tests share the agent and these files, so state such as the alive
 * file's status history carries from one call to the next.
 */
package com.hp.sanmgr.hostagent.dial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.ServiceManager;
import com.hp.sanmgr.hostagent.HostDiscovery;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
import java.rmi.ServerException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.SkeletonMismatchException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the host agent, called as a remote client calls it: the host agent runs as its own
 * process in target/agent-test, and the calls go through DialServer_Stub and DialServer_Skel.
 */
class DialServerTest {

    /**
     * The interface hash that callByNumber sends; the skeleton refuses any other value.
     */
    private static final long INTERFACE_HASH = 6350663795954572145L;
    private static Process hostAgent;
    private static HostDiscovery server;

    /** Starts the host agent as the README does, and waits until it serves Dial_IfServer. */
    static Process startHostAgent() throws Exception {
        Process agent = new ProcessBuilder("../jre/bin/java", "-cp", "classes/*", ServiceManager.class.getName(),
                Dial_IF_Component.class.getName()).redirectErrorStream(true).redirectOutput(new File("host.log")).start();
        // Makes up to 101 lookups 200 ms apart, about 20 seconds in all. It then destroys the
        // process and rethrows the last lookup failure.
        for (int tries = 0; ; tries++) {
            try {
                Naming.lookup(HostDiscovery.COMPONENT_NAME);
                return agent;
            } catch (Exception e) {
                if (tries == 100) {
                    agent.destroy();
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        hostAgent = startHostAgent();
        // The object returned is the stub, which is why later code can cast it to RemoteObject and
        // ComponentStatusIF.
        server = (HostDiscovery) Naming.lookup(HostDiscovery.COMPONENT_NAME);
    }

    @AfterAll
    static void stop() throws Exception {
        hostAgent.destroy();
        hostAgent.waitFor();
    }

    @Test
    void dialRunningLooksForTheDaemonsProcess() throws Exception {
        // This first assertion needs no process named diald to be running when the test starts.
        assertFalse(server.DialRunning());
        // "diald" becomes the shell's $0, so the process shows under that name. The trailing ":"
        // keeps the shell alive instead of letting it exec sleep directly.
        Process daemon = new ProcessBuilder("sh", "-c", "sleep 30; :", "diald").start();
        try {
            assertTrue(server.DialRunning());
        } finally {
            daemon.destroy();
        }
    }

    @Test
    void hostDataIsTheHostThenThePathFile() throws Exception {
        // The expected result below has no blank line and indents each path line by four spaces,
        // so the server drops blank lines and re-indents the rest.
        Files.writeString(Path.of("data/path.xml"), "<Path Lun=\"1\"/>\n\n<Path Lun=\"2\"/>\n");
        String xml = new String(server.getHostData());
        assertTrue(xml.startsWith("\n<Dial>\n    <Host\n        HostName="), xml);
        assertTrue(xml.contains("<Network\n"), xml);
        assertTrue(xml.endsWith("    </DialAgent>\n    <Path Lun=\"1\"/>\n    <Path Lun=\"2\"/>\n</Dial>"), xml);
    }

    @Test
    void compressedHostDataIsTheLengthByteAndTheHostData() throws Exception {
        byte[] plain = server.getHostData();
        // Only the low 8 bits of the length survive the byte cast. For example, a 300-byte host
        // document gives a first byte of 44.
        byte[] unzipped = new GZIPInputStream(new ByteArrayInputStream(server.getCompressedHostData())).readAllBytes();
        assertEquals((byte) plain.length, unzipped[0]);
        assertArrayEquals(plain, Arrays.copyOfRange(unzipped, 1, unzipped.length));
    }

    @Test
    void changesFollowThePathFilesTime() throws Exception {
        File path = new File("data/path.xml");
        Files.writeString(path.toPath(), "<Path/>\n");
        String last = server.getLastIOChange();
        // The change time is the file's modification time in milliseconds, written as a decimal
        // string.
        assertEquals("" + path.lastModified(), last);
        assertFalse(server.hasChangedSince(last));
        // Moving the time 5000 ms later makes the same string count as changed.
        path.setLastModified(path.lastModified() + 5000);
        assertTrue(server.hasChangedSince(last));
    }

    @Test
    void versionIsDialIfJarsVersion() throws Exception {
        // The project.version system property must be set by the test run.
        assertEquals(System.getProperty("project.version"), server.getVersion());
    }

    @Test
    void requestsAreFilesThatTheDaemonRemoves() throws Exception {
        // With no daemon running, statusNow(false) returns while its request file still exists.
        server.statusNow(false);
        assertTrue(new File("tmp/statusfile").exists());
        File scan = new File("tmp/scanfile");
        // Deletes the scan request after one second, doing the daemon's part, so that
        // scanNow(true), which waits for the file to go, can return.
        CompletableFuture.runAsync(scan::delete, CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS));
        server.scanNow(true);
        assertFalse(scan.exists());
    }

    @Test
    void pollingPeriodsRewriteDialCfg() throws Exception {
        server.changeScanTime(7);
        server.changeStatusTime(3);
        // The expected lines require config/dial.cfg to hold these three keys in this order, with
        // only the two values replaced.
        assertEquals(List.of("DIAL_DISCOVERY_DELAY 7", "DIAL_STATUS_DELAY 3", "ALIVE_TIMEOUT 5"),
                Files.readAllLines(Path.of("config/dial.cfg")));
        String xml = new String(server.getHostData());
        assertTrue(xml.contains("DiscovPollPeriod=\"7\"") && xml.contains("StatusPollPeriod=\"3\""), xml);
    }

    @Test
    void componentStatusFollowsTheAliveFile() throws Exception {
        ComponentStatusIF health = (ComponentStatusIF) server;
        File alive = new File("data/dial.alive");
        // No alive file and no probe gives 1.
        assertEquals(1, health.getComponentStatus(false).getGeneralStatus());
        alive.createNewFile();
        alive.setLastModified(System.currentTimeMillis() - 120_000);
        // An alive file two minutes old gives 2 on the first probe and 4 on the next, so the
        // result depends on earlier calls and not only on the file.
        assertEquals(2, health.getComponentStatus(true).getGeneralStatus());
        assertEquals(4, health.getComponentStatus(true).getGeneralStatus());
        alive.setLastModified(System.currentTimeMillis());
        assertEquals(2, health.getComponentStatus(true).getGeneralStatus());
        alive.delete();
        // Deleting the file gives 5. The suggested timeout is 300000 ms, that is five minutes.
        assertEquals(5, health.getComponentStatus(true).getGeneralStatus());
        assertEquals(5 * 60_000L, health.getSuggestedTimeout());
    }

    @Test
    void skeletonDispatchesByNumberOrHashAndRefusesTheRest() throws Exception {
        RemoteRef ref = ((RemoteObject) server).getRef();
        // Operation 6 with the right interface hash answers exactly as getLastIOChange does.
        assertEquals(server.getLastIOChange(), callByNumber(ref, 6, INTERFACE_HASH));
        assertRefused(SkeletonMismatchException.class, () -> callByNumber(ref, 6, INTERFACE_HASH + 1));
        // Operation 12 is unknown to the skeleton; the next two calls send a method hash it does
        // not list, and the right hash with an Integer where a String is expected.
        assertRefused(UnmarshalException.class, () -> callByNumber(ref, 12, INTERFACE_HASH));
        assertRefused(UnmarshalException.class,
                () -> ref.invoke((RemoteObject) server, HostDiscovery.class.getMethod("DialRunning"), null, 1L));
        assertRefused(UnmarshalException.class, () -> ref.invoke((RemoteObject) server,
                HostDiscovery.class.getMethod("hasChangedSince", String.class), new Object[] {42}, -7085228645442457135L));
    }

    /** A call as the first RMI clients made it: an operation number and the interface hash. */
    private static Object callByNumber(RemoteRef ref, int opnum, long hash) throws Exception {
        // An empty Operation array is enough, since the skeleton dispatches on the number and the
        // hash alone.
        RemoteCall call = ref.newCall((RemoteObject) server, new Operation[0], opnum, hash);
        ref.invoke(call);
        Object result = call.getInputStream().readObject();
        // done releases the connection once the return value has been read from it.
        ref.done(call);
        return result;
    }

    private static void assertRefused(Class<? extends Exception> refusal, org.junit.jupiter.api.function.Executable call) {
        // Failures on the server side reach the client wrapped in ServerException, so the
        // assertion checks the cause.
        assertInstanceOf(refusal, assertThrows(ServerException.class, call).getCause());
    }
}
