import javax.swing.SwingUtilities;

/**
 * Background work for the frames: construct() runs on a thread of its own that start() starts,
 * and finished() then runs on the event dispatching thread. The progress value, the progress
 * maximum and the user's stop request are shared with the TimerListener that watches the work.
 */
public abstract class SwingWorker {
    private Object value;
    private int maxValue = -1;
    private boolean stopRequested = false;

    /**
     * The work itself, run on the worker thread.
     */
    public abstract Object construct();

    /**
     * Runs on the event dispatching thread once construct() has returned.
     */
    public void finished() {
    }

    public synchronized Object getValue() {
        return this.value;
    }

    public synchronized void setValue(Object value) {
        this.value = value;
    }

    public synchronized int getMaxValue() {
        return this.maxValue;
    }

    /**
     * A positive value becomes the progress bar's maximum; -1 keeps the maximum the bar was
     * built with.
     */
    public synchronized void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Called as the work begins; clears any earlier stop request.
     */
    public synchronized void startPlease() {
        this.stopRequested = false;
    }

    /**
     * Asks the work to stop; construct() sees it through stopNow().
     */
    public synchronized void stopPlease() {
        this.stopRequested = true;
    }

    public synchronized boolean stopNow() {
        return this.stopRequested;
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        });
        thread.start();
    }
}
