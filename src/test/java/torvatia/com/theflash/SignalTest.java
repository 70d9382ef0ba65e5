/*
 * Checks Signal's timed wait: once signal() has been called, waitSignal returns 1 at once. That
 * signal is used up, so the next wait returns -2 after its full 200 ms timeout.
 */
package torvatia.com.theflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SignalTest {
    @Test
    public void waitReturnsOnceSignaledElseTimesOut() {
        Signal signal = new Signal();
        signal.signal();
        assertEquals(1, signal.waitSignal(1000));
        final long start = System.currentTimeMillis();
        assertEquals(-2, signal.waitSignal(200));
        assertTrue(System.currentTimeMillis() - start >= 200);
    }
}
