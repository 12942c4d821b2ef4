/*
 * Provides an empty BorderLayout panel framed by a centered title over an empty border;
 * setBorderTitle changes the heading, and isModified always reports no changes.
 */
import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public
class MyInformation {
    protected JPanel panel;
    public MyInformation() {
        this.panel = new JPanel(new BorderLayout());
        TitledBorder tB = BorderFactory.createTitledBorder(
                              BorderFactory.createEmptyBorder(),
                              "Enter Package Information");
        tB.setTitleJustification(TitledBorder.CENTER);
        this.panel.setBorder(tB);
    }
    public
    JPanel getPanel() {
        return this.panel;
    }

    public
    boolean
    isModified() {
        return false;
    }

    public
    void
    setBorderTitle(String title) {
        // The installed border's title is not edited; a fresh centered border replaces the whole
        // border.
        TitledBorder tB = BorderFactory.createTitledBorder(
            BorderFactory.createEmptyBorder(), title);
        tB.setTitleJustification(TitledBorder.CENTER);
        this.panel.setBorder(tB);
    }
}
