/*
 * Shows the package contents as an editable Swing tree kept in data's model, with size labels,
 * Remove and Clear buttons, right-click popups that insert or delete a directory level, and
 * drag-and-drop moves inside the tree. Structural changes go through data.model() and
 * addNodeAlphabetically, and updateDestinationPath then rewrites each affected item's destination
 * path from its tree position. A drag uses three shared fields: dragGestureRecognized records the
 * dragged node, dragOver picks and highlights the target, and drop moves the node and clears them.
 * Selection changes recompute the selection size, and removals recompute the total size.
 */
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SDFTree extends MyFileTree implements TreeSelectionListener,
						   ActionListener,
						   MouseListener,
						   CellEditorListener,
						   TreeModelListener,
						   DragGestureListener,
						   DragSourceListener,
						   DropTargetListener {
    JLabel selectionSizeLabel;
    JLabel totalSizeLabel;
    JButton removeButton;
    JButton clearButton;
    JPopupMenu dirPopup;
    JPopupMenu filePopup;
    
    /**
     * selectionSize is rebuilt from zero on every selection change; both labels show byte strings,
     * and the total label reads data.totalSize() rather than totalSize.
     */
    int selectionSize;
    int totalSize;
    /**
     * The node being dragged; it is non-null only between dragGestureRecognized and the end of the
     * drag, so dragOver and drop ignore drags that did not start in this tree.
     */
    private DefaultMutableTreeNode dragAndDropNode;
    private DefaultMutableTreeNode dragAndDropTargetNode;
    /**
     * Two slots: index 0 is the dragged path and index 1 the current target path, and both are
     * selected together while dragging so the source and target stay highlighted.
     */
    private TreePath[] dragSelectionPaths;
    
    static String selectionText = "Estimated Selection Size: ";
    static String totalText = "Estimated Total Size: ";
    
    public SDFTree(SDFData data) {
	super(data);
	TitledBorder sdfTreeBorder = BorderFactory.createTitledBorder(
						  BorderFactory.createEmptyBorder(),
					          "SDF Package Contents");
	sdfTreeBorder.setTitleJustification(TitledBorder.CENTER);
	panel.setBorder(sdfTreeBorder);
        
        // Renames go through MyTreeCellEditor; editingStopped marks data modified, and the
        // resulting model change reaches treeNodesChanged, which rewrites destination paths.
        tree.setEditable(true);
        
        dirPopup = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Insert A Directory");
        menuItem.setMnemonic(KeyEvent.VK_I);
        menuItem.addActionListener(this);
        menuItem.setActionCommand("insert directory");
        dirPopup.add(menuItem);
    
        menuItem = new JMenuItem("Delete This Directory");
        menuItem.setMnemonic(KeyEvent.VK_D);
        menuItem.addActionListener(this);
        menuItem.setActionCommand("delete directory");
        dirPopup.add(menuItem);
        
        filePopup = new JPopupMenu();
        menuItem = new JMenuItem("Insert A Directory");
        menuItem.setMnemonic(KeyEvent.VK_I);
        menuItem.addActionListener(this);
        menuItem.setActionCommand("insert directory");
        filePopup.add(menuItem);
        
        tree.addMouseListener(this);
        
        DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tree.getCellRenderer();
        DefaultTreeCellEditor e = new MyTreeCellEditor(tree, r);
        e.addCellEditorListener(this);
        tree.setCellEditor(e);
	
	// Listening to the model means any node change, including an edited name, triggers a rewrite
	// of destination paths below that node.
	this.data.model().addTreeModelListener(this);
	
	dragAndDropNode = null;
	dragAndDropTargetNode = null;
	dragSelectionPaths = null;
	
	 // The tree is both drag source and drop target, so drags only move nodes within this tree,
	 // tracked through the node fields rather than the transferred data.
	 DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
				tree,
                                DnDConstants.ACTION_COPY|DnDConstants.ACTION_MOVE,
                                this);
	 
	 new DropTarget(tree,
                        DnDConstants.ACTION_COPY|DnDConstants.ACTION_MOVE,
                        this);

	
    }
    
    /**
     * Builds a two-by-two grid of caption and value labels; the selection size starts at zero and
     * the total is taken from data as it stands.
     */
    protected JPanel createLabelPanel() {
	selectionSize = 0;
	totalSize = data.totalSize();
	
	JPanel labelPanel = new JPanel(new GridLayout(2, 2));
	labelPanel.add(new JLabel(selectionText));
	selectionSizeLabel = new JLabel(MyUtilities.byteString(selectionSize));
	labelPanel.add(selectionSizeLabel);
	labelPanel.add(new JLabel(totalText));
	totalSizeLabel = new JLabel(MyUtilities.byteString(data.totalSize()));
	labelPanel.add(totalSizeLabel);
	
	return labelPanel;
    }
    
    /**
     * Both buttons start disabled and are enabled only by valueChanged or resetEnablement once
     * something is selected.
     */
    protected JPanel createButtonPanel() {
	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	removeButton = new JButton("Remove");
	removeButton.setEnabled(false);
	removeButton.setActionCommand("remove");
	removeButton.addActionListener(this);
	buttonPanel.add(removeButton);
	
	clearButton = new JButton("Clear");
	clearButton.setEnabled(false);
	clearButton.setActionCommand("clear");
	clearButton.addActionListener(this);
	buttonPanel.add(clearButton);
	
	return buttonPanel;
    }
    
    /**
     * Add the given file/directory to the tree.
     * @param f a file/directory to add to the tree.
     * @return whether the file was added
     */
    public boolean addFile(File f) {
	return data.addFile(f);
    }
    
    /**
     * Add the given file/directory to the tree under the given parent.
     * @param file a file/directory to add to the tree.
     * @param parent the parent file/directory.
     * @return whether the file was added
     */
    public boolean addFile(File file, File parent) {
	return data.addFile(file, parent);
    }
    
    /**
     * Add the given description item to the tree.
     * @param item the item to add.
     * @return whether the item was added
     */
    public boolean addFile(MyDescriptionItem item) {
	return data.addFile(item);
    }
    
    /**
     * Refreshes the label from data's stored total without walking the tree.
     */
    public void updateTotalSize() {
	totalSizeLabel.setText(MyUtilities.byteString(data.totalSize()));
    }
    
    /**
     * Resets data's total, then walks breadth-first from the root's first child, adding each
     * regular, non-link source file's compressed size, or its raw length when no positive
     * compressed size can be obtained. An empty root makes getFirstChild throw
     * NoSuchElementException, which is caught, leaving the total at 0. Example: one file
     * compressed to 300 bytes and another whose size stays 0 after compression but is 1000 bytes
     * long gives 1300.
     */
    public int computeTotalSize() {
	data.setTotalSize(0);
        try {
    	    DefaultMutableTreeNode root = (DefaultMutableTreeNode) data.model().getRoot();
	    DefaultMutableTreeNode startNode = (DefaultMutableTreeNode) root.getFirstChild();
	    for (Enumeration e = startNode.breadthFirstEnumeration();
	 		e.hasMoreElements();) {
		MyDescriptionItem item = (MyDescriptionItem)
				         ((DefaultMutableTreeNode)
				         e.nextElement()).getUserObject();
		File file = item.getAbsSrcFile();
		if (file != null && file.isFile() && !MyUtilities.isLink(file)) {
		    long size = item.CompressedSize();
		    // A size of zero or below means it is not known yet, so compression is run once before
		    // the size is read again.
		    if (size <= 0) {
			item.setCompressed();
			item.setCompressedSize();
			size = item.CompressedSize();
		    }
		    if (size > 0) {
			totalSize += size;
			// Sizes are cast to int when added to data's total.
			data.setTotalSize(data.totalSize() + (int) size);
		    } else {
			totalSize += file.length();
			data.setTotalSize(data.totalSize() + (int) file.length());
		    }
		}
	    }
        } catch (NoSuchElementException exception) {
        }
	totalSizeLabel.setText(MyUtilities.byteString(data.totalSize()));
	return data.totalSize();
    }
    
    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("remove")) {
	    if (!tree.isSelectionEmpty()) {
		// Discards any edit in progress so it is not committed to a node that is about to leave
		// the tree.
		tree.cancelEditing();
		TreePath selectionPaths[] = tree.getSelectionPaths();
		for (int i = 0; i < selectionPaths.length; i++) {
    		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPaths[i].getLastPathComponent();
    		    DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		    model.removeNodeFromParent(node);
		}
		data.setModified();
		// Removing nodes changes the total, so the whole tree is summed again rather than
		// subtracting the removed sizes.
		computeTotalSize();
	    }
	} else if (e.getActionCommand().equals("clear")) {
	    // Commits any edit, then clears the selection, which fires valueChanged, disabling both
	    // buttons and showing a selection size of 0.
	    tree.stopEditing();
	    tree.clearSelection();
	} else if (e.getActionCommand().equals("insert directory")) {
	    // Wraps the selected node in a new directory named New placed among its siblings, then
	    // moves the selected node under it. Example: selecting tool under bin yields bin/New/tool
	    // once updateDestinationPath rewrites the new subtree. A selection must exist;
	    // mousePressed selects the clicked row before showing the popup.
	    data.setModified();
	    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree
							   .getSelectionPath()
							   .getLastPathComponent();
	    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
	    MyDescriptionItem newItem = new MyDescriptionItem(
			    (new File(
				    ((MyDescriptionItem) selectedNode.getUserObject())
							.getDestPath())
				      .getParentFile())
				      .getAbsolutePath() + "/New");
	    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newItem, true);
	    addNodeAlphabetically(parentNode, newNode);
	    data.model().removeNodeFromParent(selectedNode);
	    addNodeAlphabetically(newNode, selectedNode);
	    updateDestinationPath(newNode);
	} else if (e.getActionCommand().equals("delete directory")) {
	    // Removes one directory level: the children go to the grandparent in sorted order, and the
	    // parent's whole subtree then gets fresh destination paths.
	    data.setModified();
	    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree
							   .getSelectionPath()
							   .getLastPathComponent();
	    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
	    // Move every child up to the parent before removing the directory.
	    while (selectedNode.getChildCount() > 0) {
		DefaultMutableTreeNode child = (DefaultMutableTreeNode) selectedNode.getFirstChild();
		data.model().removeNodeFromParent(child);
		addNodeAlphabetically(parentNode, child);
	    }
	    data.model().removeNodeFromParent(selectedNode);
	    updateDestinationPath(parentNode);
	}
    }
    
    /**
     * Sums the compressed sizes of selected items that have an existing source file or directory;
     * items with no source file are skipped.
     */
    public void valueChanged(TreeSelectionEvent e) {
	selectionSize = 0;
	if (!tree.isSelectionEmpty()) {
	    removeButton.setEnabled(true);
	    clearButton.setEnabled(true);
	    TreePath selectionPaths[] = tree.getSelectionPaths();
	    for (int i = 0; i < selectionPaths.length; i++) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPaths[i].getLastPathComponent();
		MyDescriptionItem item = (MyDescriptionItem) node.getUserObject();
		File f = item.getAbsSrcFile();
		if (f == null) continue;
		if (f.isFile() || f.isDirectory()) {
		    long size = item.CompressedSize();
		    // Only a negative size triggers compression here, so a size of zero is added as zero.
		    if (size < 0) {
			item.setCompressed();
			item.setCompressedSize();
			size = item.CompressedSize();
		    }
		    selectionSize += size;
		}
	    }
	} else {
	    removeButton.setEnabled(false);
	    clearButton.setEnabled(false);
	}
	selectionSizeLabel.setText(MyUtilities.byteString(selectionSize));
    }
    
    /**
     * Applies the same button rule as valueChanged without recomputing the selection size.
     */
    public void resetEnablement() {
	if  (tree.isSelectionEmpty()) {
	    removeButton.setEnabled(false);
	    clearButton.setEnabled(false);
	} else {
	    removeButton.setEnabled(true);
	    clearButton.setEnabled(true);
	}
    }
    
    /**
     * Inserts before the first child whose label sorts after the new one by String.compareTo,
     * which is case-sensitive, or appends at the end. Example: children a and c with new child b
     * puts b at index 1; a name equal to an existing one goes after it. Inserting through the
     * model notifies tree listeners.
     */
    private void addNodeAlphabetically(DefaultMutableTreeNode parent, DefaultMutableTreeNode newChild) {
	int n = data.model().getChildCount(parent);
	boolean inserted = false;
	for (int i = 0; i < n; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)
				           data.model().getChild(parent, i);
	    if (child.toString().compareTo(newChild.toString()) > 0) {
		data.model().insertNodeInto(newChild, parent, i);
		inserted = true;
		break;
	    }
	}
	if (!inserted)
	   data.model().insertNodeInto(newChild, parent, n);
    }
    
    /**
     * On a popup trigger, selects only the row nearest the pointer and shows the directory popup
     * for nodes that allow children, otherwise the file popup. Nodes directly under the root get
     * no popup, so they cannot be wrapped or deleted this way.
     */
    public void mousePressed(MouseEvent e) {
	if (e.isPopupTrigger()) {
	    TreePath selectPath = tree.getClosestPathForLocation(e.getX(), e.getY());
	    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) 
					          selectPath.getLastPathComponent();
	    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) 
					          selectedNode.getParent();
	    if (!parent.isRoot()) {
		tree.clearSelection();
		tree.addSelectionPath(selectPath);
		if (selectedNode.getAllowsChildren()) {
		    dirPopup.show(e.getComponent(), e.getX(), e.getY());
		} else {
		    filePopup.show(e.getComponent(), e.getX(), e.getY());
		}
	    }
	}
    }
    
    public void mouseClicked(MouseEvent e) {}
    
    public void mouseReleased(MouseEvent e) {
	// Some platforms raise the popup trigger on release rather than on press.
	mousePressed(e);
    }
    
    public void mouseEntered(MouseEvent e) {}
    
    public void mouseExited(MouseEvent e) {}
    
    /**
     * Only the modified flag is set here; the path rewrite follows from the model change event.
     */
    public void editingStopped(ChangeEvent e) {
	data.setModified();
    }
    
    public void editingCanceled(ChangeEvent e) {}
    
    /**
     * The event path names the parent of the changed nodes, so the first changed child is looked
     * up by index. When there are no child indices, as when the root itself changed, the
     * NullPointerException falls back to the parent. Only that one node's subtree is rewritten.
     */
    public void treeNodesChanged(TreeModelEvent e) {
	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)
					e.getTreePath().getLastPathComponent(); 
	DefaultMutableTreeNode node;
	 try {
	    node = (DefaultMutableTreeNode)parent.getChildAt(e.getChildIndices()[0]);
	} catch (NullPointerException exc) {
	    node = parent;
	}
	updateDestinationPath(node);
    }
    
    public void treeNodesInserted(TreeModelEvent e) {}
    
    public void treeNodesRemoved(TreeModelEvent e) {}
    
    public void treeStructureChanged(TreeModelEvent e) {}
    
    /**
     * Builds the path from the node's ancestors, starting at depth 2 so the root and its top-level
     * child are left out. Example: root, pkg, bin, tool gives /bin/tool, and the top-level node
     * itself gets /. Items without a source file get an empty path, and children are rewritten
     * recursively.
     */
    private void updateDestinationPath(DefaultMutableTreeNode node) {
	TreeNode[] nodes = node.getPath();
	StringBuffer sb = new StringBuffer();
	if (nodes.length == 2) sb.append("/");
	for (int j = 2; j < nodes.length; j++)
	   sb.append("/" + nodes[j].toString());
	MyDescriptionItem item =
                (MyDescriptionItem) node.getUserObject();
	if (item.getAbsSrcFile() != null) 
	    item.setDestPath(sb.toString());
	else
	    item.setDestPath("");
	if (node.getAllowsChildren()) {
	    for (Enumeration e = node.children(); e.hasMoreElements();) {
		updateDestinationPath((DefaultMutableTreeNode) e.nextElement());
	    }
	}
    }
    
    /**
     * Begin a drag operation.
     */
     
    public void dragGestureRecognized(DragGestureEvent evt) {
	if (dirPopup.isVisible()) return;
	if (filePopup.isVisible()) return;
	if (!tree.isSelectionEmpty()) {
	    dragSelectionPaths = new TreePath[2];
	    dragSelectionPaths[0] = tree.getSelectionPath();
	    dragSelectionPaths[1] = null;
	    dragAndDropNode = (DefaultMutableTreeNode)
			     dragSelectionPaths[0].getLastPathComponent();
	    dragAndDropTargetNode = null;
	    evt.startDrag(DragSource.DefaultMoveDrop,
		new StringSelection("test transfer"),
		this);
	}
    }
    
    public void dragDropEnd(DragSourceDropEvent evt) {
	// A drag that ended anywhere leaves nothing for a later drop from elsewhere.
	dragAndDropNode = null;
    }
    
    public void dragEnter(DragSourceDragEvent evt) {}
    
    public void dragExit(DragSourceEvent evt) {}
    
    public void dragOver(DragSourceDragEvent evt) {}
    
    public void dropActionChanged(DragSourceDragEvent evt) {}

    public void drop(DropTargetDropEvent evt) {
	// The target equals the dragged node when dragOver found a drop into its own subtree; that
	// case is accepted but changes nothing.
	if (dragAndDropNode != null && dragAndDropTargetNode != null) {
	    if (dragAndDropNode != dragAndDropTargetNode) {
		data.setModified();
		data.model().removeNodeFromParent(dragAndDropNode);
		addNodeAlphabetically(dragAndDropTargetNode, dragAndDropNode);
	    	updateDestinationPath(dragAndDropNode);
	        tree.clearSelection();
	        dragAndDropNode = null;
	        dragAndDropTargetNode = null;
	    }
            evt.acceptDrop(DnDConstants.ACTION_COPY|DnDConstants.ACTION_MOVE);
            evt.dropComplete(true);
	} else {
	    // Drops with no recorded drag or no target, such as ones from other components, are
	    // rejected.
	    evt.rejectDrop();
	}
	dragAndDropNode = null;
    }

    public void dragEnter(DropTargetDragEvent evt) {}

    public void dragExit(DropTargetEvent evt) {}

    public void dragOver(DropTargetDragEvent evt) {
	// Only drags that started in this tree are tracked.
	if (dragAndDropNode == null) return;
	Point cp = evt.getLocation();
	int row = tree.getClosestRowForLocation((int) cp.getX(), (int) cp.getY());
	// Scrolling the rows above and below the pointer makes the tree scroll during a drag; the row
	// > 0 check avoids asking for row -1.
	if (row > 0) tree.scrollRowToVisible(row-1);
	tree.scrollRowToVisible(row+1);
	dragSelectionPaths[1] = tree.getClosestPathForLocation((int) cp.getX(), (int) cp.getY());
	if (dragSelectionPaths[1] != null) {
	    dragAndDropTargetNode =
			     (DefaultMutableTreeNode)
			     dragSelectionPaths[1].getLastPathComponent();
	    // Files cannot hold children, so drop into their directory instead.
	    if (!dragAndDropTargetNode.getAllowsChildren()) {
		dragAndDropTargetNode =
			(DefaultMutableTreeNode) dragAndDropTargetNode.getParent();
		dragSelectionPaths[1] = dragSelectionPaths[1].getParentPath();
	    }
	    // A node cannot be moved into its own subtree.
	    if (dragAndDropNode.isNodeDescendant(dragAndDropTargetNode)) {
		dragAndDropTargetNode = dragAndDropNode;
		dragSelectionPaths[1] = dragSelectionPaths[0];
	    }
	    tree.clearSelection();
	    // Selecting both paths shows the source and the resolved target, which may differ from the
	    // row under the pointer.
	    tree.addSelectionPaths(dragSelectionPaths);
	}
    }
    
    public void dropActionChanged(DropTargetDragEvent evt) {}
    
}
