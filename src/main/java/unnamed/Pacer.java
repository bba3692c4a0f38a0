package unnamed;

/** A timer that runs for a number of seconds; the level restarts it while a target is in view. */
public final class Pacer {
    public boolean running;
    private long remaining;

    public final void start(int seconds, int steps, int repeat) {
        remaining = seconds * 1000L;
        running = true;
    }

    public final void advance(long elapsed, int unused) {
        remaining -= elapsed;
        if (remaining <= 0) {
            running = false;
        }
    }

    public final void setActive(boolean active) {
        running = active;
    }
}
