/*
 * Turns the text typed into a tree cell into a new destination path for the selected node's
 * MyDescriptionItem, built from the names of the node's ancestors plus the edited name.
 */
import java.util.StringTokenizer;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

public
class MyTreeCellEditor extends DefaultTreeCellEditor {

    public MyTreeCellEditor(JTree tree,
                          DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    public MyTreeCellEditor(JTree tree,
                          DefaultTreeCellRenderer renderer,
                          TreeCellEditor editor) {
        super(tree, renderer, editor);
    }


    public Object getCellEditorValue() {
        MyDescriptionItem item = null;
        if (!this.tree.isSelectionEmpty()) {
            Object[] path = this.tree.getSelectionPath().getPath();
            item =
                (MyDescriptionItem) ((DefaultMutableTreeNode)path[path.length-1]).
                     getUserObject();
            // Assumes the editing component is a JTextField; only the first whitespace-separated
            // token is kept, and text with no tokens is used unchanged.
            String s = ((JTextField)this.editingComponent).getText();
            StringTokenizer tokenizer = new StringTokenizer(s);
            if (tokenizer.hasMoreTokens()) {
                /* Only take first token, allow no trailing spaces. */
                s = tokenizer.nextToken();
            }
            StringBuffer sB = new StringBuffer();
            // Index 0 (hidden root) and index 1 (top-level node) are skipped; for a selected path
            // root, top, usr, lib, old with typed text "new.so", the result is "/usr/lib/new.so".
            for (int i=2; i < path.length-1; i++) {
                sB.append("/").append(path[i]);
            }
            sB.append("/").append(s);
            item.setDestPath(sB.toString());
            return item;
        }
        return item;
    }
}
