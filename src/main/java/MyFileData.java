import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Holds the added files as a tree of MyDescriptionItem nodes under one hidden root, one node per
 * destination path component. The modified flag tracks changes to that tree.
 */
public
class MyFileData {
    /**
     * flag indicating that some changes have taken place
     */
    protected boolean modified;

    /**
     * tree model containing the file data
     */
    protected DefaultTreeModel model;
    /**
     * FileFilterExtensions - used for filter during addFile methods
     */
    protected String[] extensions;
    protected String basedir;
    protected boolean calculateCompressedSize;
    private int totalSize;

    /**
     * constructor with no initial args
     */
    public MyFileData () {
        // Every argument is null: there are no initial files, no extension filter, and the base
        // directory defaults to "/".
        this((File[])null, (String[])null, (String)null);
    }

    /**
     * constructor with initial File array
     *
     * @argument files - initial files array of File
     */
    public MyFileData (File[] files) {
        this(files, (String[])null, (String)null);
    }

    /**
     * constructor with initial extension array
     *
     * @argument extensions - filter extensions
     */
    public MyFileData (String[] extensions) {
        this((File[])null, extensions, (String)null);
    }

    /**
     * constructor with initial baseDir
     *
     * @argument basedir - base directory
     */
    public
    MyFileData (String basedir) {
        this((File[])null, (String[])null, basedir);
    }

    /**
     * constructor with initial File array and extensions
     *
     * @argument files - initial files array of File
     */
    public
    MyFileData(File[] files, String[] extensions) {
        this(files, extensions, (String)null);
    }

    /**
     * constructor with initial File array and basedir
     *
     * @argument files - initial files array of File
     */
    public
    MyFileData(File[] files, String basedir) {
        this(files, (String[])null, basedir);
    }

    /**
     * constructor with initial extension array and basedir
     *
     * @argument extensions - filter extensions
     */
    public
    MyFileData (String[] extensions, String basedir) {
        this((File[])null, extensions, basedir);
    }

    /**
     * constructor with all initial args
     *
     * @argument files - initial files array of File
     */
    public
    MyFileData(File[] files, String[] extensions, String basedir) {
        this.extensions = extensions;
        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode(
                "This root node should never be displayed.");
        // asksAllowsChildren is true, so the tree decides leaf status by allowsChildren rather
        // than by child count. An empty directory then still shows as expandable.
        this.model = new DefaultTreeModel(root, true);
        if (basedir == null) {
            // With "/", the prefix test in acceptFile passes for every absolute Unix-style path.
            this.basedir = "/";
        }
        else {
            this.basedir = basedir;
        }
        this.totalSize = 0;
        this.modified = false;
        this.calculateCompressedSize = false;
        // This runs last so the filter fields are set before any file is tested. A null array adds
        // nothing.
        addFile(files);
    }

    /**
     * indicate if some changes have been made to the contained data
     *
     * @return boolean modification state
     */
    public
    boolean isModified() {
        return this.modified;
    }

    /**
     * reset the modification state to false, indicating that no changes
     * have been made to the contained data.
     */
    public
    void
    resetModified() {
        this.modified = false;
    }
    /**
     * set the modification state to TRUE
     */
    public
    void
    setModified() {
        this.modified = true;
    }

    /**
     * Provide access to the tree model containing the data.
     *
     * @return TreeModel object
     */
    public
    DefaultTreeModel
    model() {
        return this.model;
    }

    /**
     * set the FileFilterExtensions to use in addFile calls
     **/
    public
    void
    setFilterExtensions(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * apply the extension filter to determine acceptability of the given
     * File object.
     *
     * @return boolean result
     */
    protected
    boolean
    acceptFile(File file) {
        // A null file is accepted. Otherwise the absolute path must lie under basedir or be one of
        // its ancestors. The test is a plain string prefix, so basedir "/a" also matches "/ab".
        boolean result = false;
        String filePath;
        if (file == null) {
            result = true;
        }
        else {
            filePath = file.getAbsolutePath();
            if (filePath.startsWith(this.basedir) ||
                this.basedir.startsWith(filePath)) {
                result = true;
                // Extensions apply only to existing regular files; directories and missing paths
                // skip the check. The match is a case-sensitive suffix test, so ".txt" does not
                // match "A.TXT". An empty array rejects every file.
                if (file.isFile() && this.extensions != null) {
                    // Only check extensions for files
                    result = false;
                    for (int i = 0; i < this.extensions.length; i++) {
                        if (file.getName().endsWith(this.extensions[i])) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * return the file corresponding to the given description item
     *
     * @return File object
     */
    protected
    File
    getSourceFile(MyDescriptionItem item) {
        return item.getAbsSrcFile();
    }

    /**
     * add the file(s) associated with the given description file item.
     *
     * @param item MyDescriptionItem object
     *
     **/
    public
    boolean
    addFile(MyDescriptionItem item) {
        int size;
        DefaultMutableTreeNode parent;
        DefaultMutableTreeNode node=null;
        DefaultMutableTreeNode root;
        boolean nodeFound;
        boolean didAdd = false;
        // Filtering uses the source file, not the destination path that places the node.
        if (!this.acceptFile(this.getSourceFile(item))) {
            return false;
        }
        // The compressed size is computed only when the flag is set and the item still reports a
        // negative size, so each item is processed at most once.
        if (this.calculateCompressedSize && item.CompressedSize() < 0) {
            item.setCompressed();
            item.setCompressedSize();
        }
        // We need to add nodes for all the pieces of the path.
        Vector nodeList = new Vector();
        Enumeration elements;
        nodeList.add(0, item);
        // The chain is built root-first from the destination path. For "/a/b/c.txt" it is items
        // for "/", "/a", "/a/b", then the item itself.
        File f = new File(item.getDestPath()).getParentFile();
        while (f != null) {
            nodeList.add(0, new MyDescriptionItem(f));
            f = f.getParentFile();
        }
        // First node is an invisible root
        elements = nodeList.elements();
        // Each level is searched only among the children of the node matched or created at the
        // previous level.
        root = (DefaultMutableTreeNode) this.model.getRoot();
        Enumeration intermediate = root.children();
        while (elements.hasMoreElements()) {
            MyDescriptionItem nodeItem =
                (MyDescriptionItem) elements.nextElement();
            nodeFound = false;
            while (intermediate.hasMoreElements()) {
                node = (DefaultMutableTreeNode) intermediate.nextElement();
                // Nodes match by toString() equality, not by equals().
                if (((MyDescriptionItem)node.getUserObject()).toString().
                    equals(nodeItem.toString())) {
                    // Found a match to this node, so break out.
                    nodeFound = true;
                    break;
                }
            }
            // When a level has no children, node still holds the previous level's node, so
            // nodeFound is what decides here.
            if (!nodeFound || node == null) {
                // Node not found: we add it!
                this.modified = true;
                // to root add node
                node = new DefaultMutableTreeNode(nodeItem);
                try {
                    // Only an existing regular source file becomes a leaf; directories and missing
                    // paths may hold children. Any exception also makes a leaf.
                    if (this.getSourceFile(nodeItem).exists() &&
                        this.getSourceFile(nodeItem).isFile()) {
                        node.setAllowsChildren(false);
                    }
                    else {
                        node.setAllowsChildren(true);
                    }
                }
                catch (Exception e) {
                    node.setAllowsChildren(false);
                }
                nodeFound = false;
                // set the parent node for insertion.
                parent = root;

                // Children stay sorted ascending by toString(). The node goes before the first
                // larger sibling, or at the end. insertNodeInto fires model events, so attached
                // JTrees update.
                size = this.model.getChildCount(parent);
                for (int i = 0; i < size; i++) {
                    if (((MyDescriptionItem)(
                        ((DefaultMutableTreeNode)(
                        this.model.getChild(parent, i))).getUserObject())).
                               toString().compareTo(node.toString()) > 0) {
                        this.model.insertNodeInto(node, parent, i);
                        nodeFound = true;
                        break;
                    }
                }
                if (!nodeFound) {
                    // add to end
                    this.model.insertNodeInto(node, parent, size);
                }
                // true if any level was created. Adding a path that is already fully present
                // returns false.
                didAdd = true;
            }
            // Fall through, takes care of case where node was found, too.
            root = node;
            intermediate = root.children();
        }
        return didAdd;
    }

    /**
     * add the indicated File object to the mapping.
     *
     * @param File object representing the file(s)
     * @param File object representing the destDir
     * @return boolean if success, file was added for processing
     **/
    public
    boolean
    addFile(File file, File destDir) {
        // The destination is destDir's absolute path, used as the full node path. destDir must not
        // be null.
        MyDescriptionItem item = new MyDescriptionItem(file);
        item.setDestPath(destDir.getAbsolutePath());
        return this.addFile(item);
    }

    /**
     * add the indicated File object to the mapping.
     *
     * @param File object representing the file(s)
     * @return boolean if success, file was added for processing
     **/
    public
    boolean
    addFile(File aFile) {
        // The file doubles as its own destination, so the tree mirrors its absolute path.
        return this.addFile(aFile, aFile);
    }


    /**
     * add the indicated files to the tree.
     *
     * @param File[] containing array of File objects
     *
     * @return true if all files added, else false if some/none added.
     **/
    public
    boolean
    addFile(File[] files) {
        // Every element is tried even after a failure. The result is true for a null or empty
        // array, and false if any element was rejected or already present.
        boolean didAdd;
        didAdd = true;
        if (files != null) {
            for (int count = 0; count < files.length; count++) {
                if (!this.addFile(files[count])) {
                    didAdd = false;
                }
            }
        }
        return didAdd;
    }

    /**
     * opening a file is not supported here; always returns false.
     **/
    public boolean
    openFile(File file) {
        return false;
    }

    /**
     * return the stored total size for all descriptions.
     **/
    public
    int
    totalSize() {
        return this.totalSize;
    }

    /**
     * Returns the stored value. addFile never changes totalSize; only this setter does.
     */
    public
    int
    setTotalSize(int aTotal) {
        this.totalSize = aTotal;
        return this.totalSize;
    }

    /**
     * save the current data into the indicated file.
     *
     * @param File
     *            object
     **/
    public
    boolean
    save(File aFile) {
        // Nothing is written here. Only the modified flag is cleared, and the result is always
        // true.
        this.modified = false;
        return true;
    }
}
