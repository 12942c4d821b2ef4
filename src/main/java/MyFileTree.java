/*
 * Puts the tree model of a MyFileData in a scrollable JTree inside a titled panel, so nodes that
 * MyFileData inserts through that model appear in the view. The constructor builds the layout once
 * and calls createLabelPanel and createButtonPanel as hooks that extending classes can use to fill
 * the strip below the tree.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public
class MyFileTree implements TreeSelectionListener {

    protected JTree tree;
    protected JPanel panel;
    protected MyFileData data;

    public MyFileTree(MyFileData data) {
        this.data = data;
        this.panel = new JPanel(new BorderLayout());
        TitledBorder tB = BorderFactory.createTitledBorder(
                              BorderFactory.createEmptyBorder(), "Files");
        tB.setTitleJustification(TitledBorder.CENTER);
        this.panel.setBorder(tB);

        // The view and the data share one model instance; its root is a placeholder that
        // setRootVisible(false) hides, while setShowsRootHandles(true) still gives the top-level
        // children expand handles.
        this.tree = new JTree(data.model());
        this.tree.putClientProperty("JTree.lineStyle", "Angled");
        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);
        this.tree.addTreeSelectionListener(this);

        // Make the tree scrollable
        JComponent sp = new JScrollPane(this.tree);
        sp.setMinimumSize(new Dimension(50,50));
        this.panel.add(sp, BorderLayout.CENTER);

        // Create a panel containing the label and the action buttons
        Container p = new JPanel(new BorderLayout());
        // Add label and button panels, too.
        p.add(this.createLabelPanel(), BorderLayout.NORTH);
        // Both hooks run from the constructor, so an override runs before its own class's field
        // initializers have run.
        p.add(this.createButtonPanel(), BorderLayout.SOUTH);
        this.panel.add(p, BorderLayout.SOUTH);
    }

    protected
    JPanel
    createLabelPanel() {
        return new JPanel();
    }

    protected
    JPanel
    createButtonPanel() {
        return new JPanel();
    }


    public JTree getTree() {
        return this.tree;
    }

    public JPanel getPanel() {
        return this.panel;
    }

    public void valueChanged (TreeSelectionEvent tse) {

    }


    public boolean addFile(File file) {
        return this.data.addFile(file);
    }
    public boolean addFile(MyDescriptionItem item) {
        return this.data.addFile(item);
    }

    public void resetEnablement() {

    }
}
