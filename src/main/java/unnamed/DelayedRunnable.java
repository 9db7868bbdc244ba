package unnamed;

/**
 * Runnable carrying a delay in milliseconds and a repeat flag. Subclasses supply run.
 */
public abstract class DelayedRunnable implements Runnable {

    public boolean repeating = false;

    public long delayMillis;

    public DelayedRunnable(long delay, boolean repeat) {
        this.delayMillis = delay;
        this.repeating = repeat;
    }


}
