import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's modal dialogs so that no test waits on one: each message is recorded as
 * "title: message" and answered Yes; a file chooser is given the file set in chooseFile. A dialog
 * is answered only once it has been showing for a while, so that its show() is already waiting.
 */
public class DialogWatcher extends Thread {
    private final List<String> seen = new ArrayList<String>();
    private final Map<Window, Long> shownSince = new HashMap<Window, Long>();
    public volatile File chooseFile;
    private volatile boolean running = true;

    public DialogWatcher() {
        setDaemon(true);
        start();
    }

    public void run() {
        while (running) {
            SwingUtilities.invokeLater(new Runnable() { public void run() { answer(); } });
            try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        }
    }

    private void answer() {
        long now = System.currentTimeMillis();
        shownSince.keySet().removeIf(w -> !w.isShowing());
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal()) continue;
            if (now - shownSince.computeIfAbsent(w, k -> now) < 300) continue;
            for (JFileChooser chooser : SwingTestSupport.find(w, JFileChooser.class)) {
                chooser.setSelectedFile(chooseFile);
                chooser.approveSelection();
            }
            for (JOptionPane pane : SwingTestSupport.find(w, JOptionPane.class)) {
                if (pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) continue;
                synchronized (seen) { seen.add(((JDialog) w).getTitle() + ": " + pane.getMessage()); }
                pane.setValue(Integer.valueOf(JOptionPane.YES_OPTION));
            }
        }
    }

    /** Waits until count dialogs have been answered, returns them and forgets them. */
    public List<String> await(int count) throws Exception {
        SwingTestSupport.waitFor(() -> { synchronized (seen) { return seen.size() >= count; } });
        synchronized (seen) {
            List<String> copy = new ArrayList<String>(seen);
            seen.clear();
            return copy;
        }
    }

    public void finish() {
        running = false;
    }
}
