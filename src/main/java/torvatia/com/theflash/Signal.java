/*
 * A flag that one thread raises and another polls. signal sets it, and waitSignal checks it every
 * 100 ms and clears it when it takes it. One signal therefore releases one wait, and a signal
 * raised while no one waits is kept for the next wait.
 */
package torvatia.com.theflash;

import java.util.concurrent.atomic.AtomicBoolean;

public class Signal {
    private AtomicBoolean isSignaled;

    public Signal() {

        isSignaled = new AtomicBoolean(false);

    }

    public void signal() {

        isSignaled.set(true);

    }

    // returns 1 when signaled, -2 on timeout (0 waits forever), -1 when interrupted
    public int waitSignal(final long timeout) {

        long start = System.currentTimeMillis();

        // compareAndSet both tests and clears the flag, so the signal is used up by this wait.
        while (true != isSignaled.compareAndSet(true, false)) {

            // The elapsed time is checked between 100 ms sleeps, so a timeout of 40 still returns
            // after about 100 ms.
            if ((0 != timeout) &&
                    ((System.currentTimeMillis() - start) > timeout)) {

                return -2;
            }

            try {

                Thread.sleep(100);
            } catch (final InterruptedException e) {

                e.printStackTrace();

                return -1;
            }
        }

        return 1;
    }
}
