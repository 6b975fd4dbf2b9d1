/*
 * Checks how HostInfo reads and rewrites "KEY value" lines in a config file under tmp.
 */
package com.hp.sanmgr.hostagent.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The config-file rules that the polling-period and health jobs rest on. Runs in target/agent-test. */
class HostInfoTest {

    private final HostInfo info = new HostInfo();
    private final Path file = Path.of("tmp", "hostinfo-test.cfg");

    @Test
    void getValueFromFileTakesTheLastTokenOfTheLastLineStartingWithTheKey() throws Exception {
        // The "#" line does not start with the key, so it is skipped. The last matching line wins,
        // giving "30", and the last token wins, giving "6".
        Files.writeString(file, "DIAL_STATUS_DELAY 10\nALIVE_TIMEOUT  5 6\n# DIAL_STATUS_DELAY 40\nDIAL_STATUS_DELAY 30\n");
        assertEquals("30", info.getValueFromFile("DIAL_STATUS_DELAY", file.toString()));
        assertEquals("6", info.getValueFromFile("ALIVE_TIMEOUT", file.toString()));
        // An absent key gives an empty string, and an unreadable file gives the text
        // "IOException".
        assertEquals("", info.getValueFromFile("DIAL_DISCOVERY_DELAY", file.toString()));
        assertEquals("IOException", info.getValueFromFile("ALIVE_TIMEOUT", "tmp/missing.cfg"));
    }

    @Test
    void setValueInFileRewritesEveryLineStartingWithTheKeyAndAppendsNothing() throws Exception {
        Files.writeString(file, "DIAL_STATUS_DELAY 10\n# comment\nDIAL_STATUS_DELAY   20 x\n");
        info.setValueInFile("DIAL_STATUS_DELAY", "7", file.toString());
        info.setValueInFile("ALIVE_TIMEOUT", "9", file.toString());
        // Each matching line becomes "KEY value" with its extra tokens dropped. ALIVE_TIMEOUT had
        // no line, so nothing is appended.
        assertEquals(List.of("DIAL_STATUS_DELAY 7", "# comment", "DIAL_STATUS_DELAY 7"), Files.readAllLines(file));
    }
}
