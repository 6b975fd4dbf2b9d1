/*
 * Runs DialEvents.main end to end, both with and without a host agent. With an agent started
 * through DialServerTest.startHostAgent, the test reads host.log to check that an event carrying
 * the host's XML was posted. Without an agent, a DIAL_SENDEVENT_TIMEOUT setting is in force and
 * the test checks the error printed to System.out. Both cases require that data/dialevent.xml is
 * gone afterwards.
 */
package com.hp.sanmgr.hostagent.dial;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.sanmgr.hostagent.EventMap;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** DialEvents run in target/agent-test, with and without the host agent. */
class DialEventsTest {

    private final Path events = Path.of("data/dialevent.xml");

    @Test
    void postsTheHostsDetailsToTheHostAgentsEventServer() throws Exception {
        Process hostAgent = DialServerTest.startHostAgent();
        try {
            // The file must exist before main runs, so that the later check that it is gone proves
            // main removed it.
            Files.writeString(events, "<Events/>");
            DialEvents.main(new String[0]);
            // The agent's merged output goes to host.log, where its event server prints each event
            // as "Event: " followed by the event text.
            String printed = Files.readString(Path.of("host.log"));
            assertTrue(printed.contains("Event: category " + EventMap.CAT + ", type " + EventMap.MULTIPLEEVENTS
                    + ", data \n<Dial>\n    <Host\n"), printed);
            assertFalse(Files.exists(events));
        } finally {
            // destroy followed by waitFor frees the registry port before another test starts its
            // own agent.
            hostAgent.destroy();
            hostAgent.waitFor();
        }
    }

    @Test
    void failedLogonPostsNothing() throws Exception {
        Path settings = Path.of("config/dial.scp");
        // The setting file exists only during this run; the finally block deletes it, so other
        // tests never see it.
        Files.writeString(settings, "DIAL_SENDEVENT_TIMEOUT 1\n");
        Files.writeString(events, "<Events/>");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            DialEvents.main(new String[0]);
        } finally {
            // Restored before the assertions, so their failure messages reach the real console.
            System.setOut(out);
            Files.delete(settings);
        }
        // With no agent running, main reports the failed logon and still removes the events file.
        assertTrue(printed.toString().contains("ERROR: can't log in to host: "), printed.toString());
        assertTrue(printed.toString().contains("connect is null"), printed.toString());
        assertFalse(Files.exists(events));
    }
}
