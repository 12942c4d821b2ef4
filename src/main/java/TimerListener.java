import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Listens to the Timer of a SwingWorker. Each tick shows the progress dialog and moves the bar to
 * the worker's value, or, with no bar, shows the count in the pane's message. Work that ends
 * before the first tick never shows the dialog. Once the pane's value is "Cancel" the worker is
 * asked to stop and the dialog is not shown again.
 */
public class TimerListener implements ActionListener {
    private JDialog dialog;
    private JOptionPane optionPane;
    private JProgressBar progressBar;
    private Timer timer;
    private SwingWorker worker;
    private boolean canceled = false;

    public TimerListener(JDialog dialog, JOptionPane optionPane, JProgressBar progressBar,
                         Timer timer, SwingWorker worker) {
        this.dialog = dialog;
        this.optionPane = optionPane;
        this.progressBar = progressBar;
        this.timer = timer;
        this.worker = worker;
    }

    public void actionPerformed(ActionEvent e) {
        if (this.canceled) {
            return;
        }
        if ("Cancel".equals(this.optionPane.getValue())) {
            this.canceled = true;
            this.worker.stopPlease();
            this.timer.stop();
            this.dialog.setVisible(false);
            return;
        }
        Object value = this.worker.getValue();
        if (this.progressBar != null) {
            if (this.worker.getMaxValue() > 0) {
                this.progressBar.setMaximum(this.worker.getMaxValue());
            }
            if (value instanceof Integer) {
                this.progressBar.setValue(((Integer) value).intValue());
            }
        }
        else if (value != null) {
            this.optionPane.setMessage("Files Added: " + value);
        }
        if (!this.dialog.isVisible()) {
            this.dialog.setVisible(true);
        }
    }
}
