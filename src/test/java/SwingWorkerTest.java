/*
 * Each test builds a nonmodal option-pane dialog and a worker whose construct publishes the value
 * 3 and then spins until it is told to stop. The test starts the worker and waits for that value.
 * It then calls TimerListener.actionPerformed by hand on the event thread instead of letting the
 * Timer fire, and checks the bar or the pane message. The first test also checks that Cancel hides
 * the dialog and stops the worker.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The progress dialog of a save or an RPM add: the TimerListener shows the worker's progress and
 * passes the user's Cancel on to the worker, whose finished() then runs on the event thread.
 */
public class SwingWorkerTest extends SwingTestSupport {
    JOptionPane pane = new JOptionPane("Saving", JOptionPane.INFORMATION_MESSAGE,
        JOptionPane.OK_CANCEL_OPTION, null, new String[] {"Cancel"});
    JDialog dialog = pane.createDialog(null, "Saving File");
    boolean finishedOnEventThread;

    SwingWorker worker = new SwingWorker() {
        public Object construct() {
            startPlease();
            setValue(new Integer(3));
            while (!stopNow()) Thread.yield();
            return null;
        }
        public void finished() {
            // The first test waits on this flag to confirm that finished() ran on the event
            // thread.
            finishedOnEventThread = SwingUtilities.isEventDispatchThread();
        }
    };

    @Test
    public void ticksShowProgressAndCancelStopsTheWork() throws Exception {
        // The dialog is nonmodal so that showing it from a tick does not block inside the onEdt
        // call.
        dialog.setModal(false);
        final JProgressBar bar = new JProgressBar(0, 10);
        // The Timer has no listener and is never started, so each tick happens only where the test
        // calls actionPerformed.
        final TimerListener listener = new TimerListener(dialog, pane, bar, new Timer(100, null), worker);
        worker.start();
        waitFor(() -> worker.getValue() != null);
        onEdt(new Runnable() { public void run() {
            listener.actionPerformed(null);
            assertTrue(dialog.isVisible());
            assertEquals(3, bar.getValue());
            assertEquals(10, bar.getMaximum());
            // Raising the worker's maximum from 10 to 50 must reach the bar on the next tick.
            worker.setMaxValue(50);
            listener.actionPerformed(null);
            assertEquals(50, bar.getMaximum());
            pane.setValue("Cancel");
            listener.actionPerformed(null);
            listener.actionPerformed(null);
            assertFalse(dialog.isVisible());
        }});
        assertTrue(worker.stopNow());
        waitFor(() -> finishedOnEventThread);
    }

    @Test
    public void withoutBarTheCountIsTheMessage() throws Exception {
        dialog.setModal(false);
        // No bar is given, so the count of 3 appears as the pane's message instead.
        final TimerListener listener = new TimerListener(dialog, pane, null, new Timer(100, null), worker);
        worker.start();
        waitFor(() -> worker.getValue() != null);
        onEdt(new Runnable() { public void run() {
            listener.actionPerformed(null);
            assertEquals("Files Added: 3", pane.getMessage());
            // Nothing cancels here, so stopPlease ends the spinning construct and dispose removes
            // the dialog.
            worker.stopPlease();
            dialog.dispose();
        }});
    }
}
