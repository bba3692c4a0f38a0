/*
 * Background thread that watches for stalls in its own half-second polling and forces a pause and
 * resume on the game canvas, adding each gap over 4150 ms to tickCounter. It ends once SDKMIDlet
 * reports it is not running.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class PauseWatchdog extends Thread {

    private long tickTime = System.currentTimeMillis();
    private static long tickCounter = 0;

    public final void run() {
        Thread current = Thread.currentThread();
        current.setPriority(Thread.MAX_PRIORITY);

        while(true) {
            if (!SDKMIDlet.isRunning()) {
                return;
            }

            // A long gap between ticks means the application was suspended; run a hide/show cycle.
            if (System.currentTimeMillis() - tickTime > 4150L) {
                tickCounter += System.currentTimeMillis() - tickTime;
                GameCanvas.getInstance().hideNotify();

                try {
                    Thread.sleep(200L);
                } catch (Exception e) {
                }

                GameCanvas.getInstance().showNotify();
            }

            // Reset after each check so only the sleep and any suspension count; a normal pass
            // takes about 500 ms.
            tickTime = System.currentTimeMillis();

            try {
                Thread.sleep(500L);
            } catch (Exception e) {
            }
        }
    }
}
