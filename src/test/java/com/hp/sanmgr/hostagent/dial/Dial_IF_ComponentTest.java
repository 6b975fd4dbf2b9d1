/*
 * Checks the default trace level: messages at levels 1 and 5 are printed, level 8 is not, and an
 * exception is appended after ": ".
 */
package com.hp.sanmgr.hostagent.dial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class Dial_IF_ComponentTest {

    @Test
    void traceWritesMajorAndMediumMessagesByDefault() {
        PrintStream out = System.out;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        System.setOut(new PrintStream(written, true));
        try {
            Dial_IF_Component.trace(1, "major");
            Dial_IF_Component.trace(5, "medium", new IOException("disk"));
            Dial_IF_Component.trace(8, "minor");
        } finally {
            System.setOut(out);
        }
        // Assumes "\n" as the line separator and no traceLevel system property set for the test
        // run.
        assertEquals("major\nmedium: java.io.IOException: disk\n", written.toString());
    }
}
