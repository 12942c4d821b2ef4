/*
 * Shows a list model in a scrollable JList inside a titled panel, with a label strip and a button
 * strip below it, and keeps the list sorted by each element's string form through add. The
 * modified flag is raised on each successful insertion and cleared by resetModified.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public
class MyListPanel implements ListSelectionListener {
    protected DefaultListModel model;
    protected JList list;
    protected JPanel panel;
    protected JPanel actionPanel;
    protected MyInternalFrame parent;
    /**
     * flag indicating that some changes have taken place
     */
    protected boolean modified;

    /**
     * Creates no model, list or panel; those are built only by the constructor taking a frame.
     */
    public MyListPanel() {

    }

    public MyListPanel(MyInternalFrame parent) {
        this.parent = parent;
        this.panel = new JPanel(new BorderLayout());
        TitledBorder tB = BorderFactory.createTitledBorder(
                              BorderFactory.createEmptyBorder(), "MyListPanel");
        tB.setTitleJustification(TitledBorder.CENTER);
        this.panel.setBorder(tB);

        // Must run before the JList is created, since the list wraps whatever model this method
        // stores; an extending class can override it to supply another model.
        this.initializeList();
        this.modified = false;
        this.list = new JList(this.model);
        this.list.getSelectionModel().addListSelectionListener(this);

        // Make the list scrollable
        JComponent sp = new JScrollPane(this.list);
        sp.setMinimumSize(new Dimension(50,50));
        this.panel.add(sp, BorderLayout.CENTER);
        // Create a panel containing the label and the action buttons
        this.actionPanel = new JPanel(new BorderLayout());
        // Add label and button panels, too.
        JPanel lP = this.createLabelPanel();
        this.actionPanel.add(lP, BorderLayout.NORTH);

        JPanel btnP = this.createButtonPanel();
        this.actionPanel.add(btnP, BorderLayout.SOUTH);
        this.panel.add(this.actionPanel, BorderLayout.SOUTH);
    }

    protected
    void
    initializeList() {
        this.model = new DefaultListModel();
    }

    /**
     * indicate if some changes have been made to the contained data
     *
     * @return boolean modification state
     */
    public boolean isModified() {
        return this.modified;
    }

    public void setModified() {
        this.modified = true;
    }
    /**
     * reset the modification state to false, indicating that no changes
     * have been made to the contained data.
     */
    public void resetModified() {
        this.modified = false;
    }
    protected
    JPanel
    createLabelPanel() {
        JPanel p = new JPanel(new GridLayout(1,1));
        return p;
    }

    protected
    JPanel
    createButtonPanel() {

        JPanel p = new JPanel(new GridLayout(1,2));
        return p;
    }

    /**
     * add an object into a list, placing it into alphabetical order
     * if it is not already in the list.
     *
     * @param o Object to add
     */
    public
    boolean
    add(Object o) {
        boolean result = false;
        // contains matches by equals, so an object already in the list is ignored and false is
        // returned.
        if (!this.model.contains(o)) {
            if (this.model.isEmpty()) {
                this.model.addElement(o);
                result = true;
                this.modified = true;
            }
            else {
                boolean foundPlace = false;
                boolean skipAdd = false;
                int i = 0;
                while (i < this.model.getSize()) {
                    // Inserts before the first element whose string sorts after o; for ["a","c"],
                    // adding "b" gives compare < 0 at index 0 and > 0 at index 1, so the list
                    // becomes ["a","b","c"]. String.compareTo is case-sensitive, so "Zeta" sorts
                    // before "alpha".
                    int compare = this.model.elementAt(i).toString().
                                      compareTo(o.toString());
                    // A different object with the same string form counts as a duplicate and is
                    // not added.
                    if (compare == 0) {
                        skipAdd = true;
                        break;
                    }
                    else if (compare > 0) {
                        this.model.insertElementAt(o, i);
                        result = true;
                        foundPlace = true;
                        break;
                    }
                    i++;
                }
                // Nothing sorted after o, as when adding "d" to ["a","c"], so it goes at the end.
                if (!foundPlace && !skipAdd) {
                    this.model.addElement(o);
                    result = true;
                    foundPlace = true;
                }
                // The flag is raised only when an element was actually inserted, never for a
                // skipped duplicate.
                if (foundPlace) {
                    this.modified = true;
                }
            }
        }
        return result;
    }

    public DefaultListModel model() {
        return this.model;
    }
    public JList list() {
        return this.list;
    }
    public JPanel getPanel() {
        return this.panel;
    }

    public void setParent(MyInternalFrame parent) {
        this.parent = parent;
    }
    public void valueChanged (ListSelectionEvent tse) {
        if (this.list.isSelectionEmpty()) {
        }
    }

    public void resetEnablement() {

    }
}
