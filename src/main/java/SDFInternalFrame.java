/*
 * Builds one SDF editing window: a split pane with file and RPM sources on the left and the
 * contents tree, package information and protocol tabs on the right. initializeFrame reads the SDF
 * when a save file is given, lays out the GUI, then hands the SDF's items to loadItems. loadItems
 * adds them to the tree from a background SwingWorker, one item at a time on the event thread, and
 * enables the frame when it is done. Files the user adds go through addFile into SDFTree.
 * internalSave copies the package fields and every file leaf of the tree into the
 * SoftwareDescriptionFile before writing it.
 */
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is the majority of the GUI for the SDFCreator.
 */
public class SDFInternalFrame extends MyInternalFrame implements IDFSDFConstants {

    // Used to set internal frame locations and titles
    static int openSDFFrameCount = 0;
    /**
     * Incremented before use in createInternalFrameGUI, so the first new frame is titled "New SDF
     * 1"; nothing here decrements it, so numbers are not reused when a frame closes.
     */
    static int newSDFFrameCount = 0;

    /**
     * Offered by the Information tab's hardware choice; the frame's hardwareType picks which one
     * starts selected.
     */
    private static final Object[] VALID_HARDWARE_TYPES = {
            "Hardware Independent", "N70", "2x00"
    };

    /**
     * Kept as a field so enableFrame can restore its own enablement after the blanket enable.
     */
    private SdfFileChooserPanel fcp;
    private RPMListPanel rpmList;
    /**
     * Holds the contents tree model; it supplies both the items written on save and half of
     * isModified.
     */
    private SDFData sdfData;
    private SDFTree sdfTree;
    /**
     * The user-edited name, version, description, hardware type and distribution; filled from sdf
     * on open and copied back into sdf on save.
     */
    private PackageInformation sdfInfo;
    private ProtocolInformation protocolInfo;

    /**
     * Null for a new frame until its first save creates it in internalSave.
     */
    private SoftwareDescriptionFile sdf;

    // Window size
    private static final int SDF_FRAME_WIDTH = 700;
    /**
     * Applied in initializeFrame only after the GUI has been built.
     */
    private static final int SDF_FRAME_HEIGHT = 480;

    /**
     * For a new frame: with no save file, initializeFrame leaves sdf null and the hardware type
     * given here selects the starting choice.
     */
    public SDFInternalFrame(String hardwareType, MyCreator parent) {
        super(parent, hardwareType);
    }

    /**
     * For an existing file: the hardware type is taken from the file itself when initializeFrame
     * reads it.
     */
    public SDFInternalFrame(File saveFile, MyCreator parent) {
        super(saveFile, parent);
    }

    // Returns the MyDescriptionFile used here
    public MyDescriptionFile getDescriptionFile() {
        return this.sdf;
    }

    // Returns the frame title built from the file name and the SDF name
    public String getFrameTitle() {
        // Needs both saveFile and sdf to be set; the file name fills the first placeholder of
        // TITLE_TEXT and the SDF name the second.
        Object args[] = {saveFile.getName(), sdf.getName()};
        return MessageFormat.format(MyInternalFrame.TITLE_TEXT, args);
    }

    /**
     * With a saveFile, the SDF is read and its hardware type adopted; its items go into the tree
     * in a SwingWorker, which enables the frame when done.
     */
    protected void initializeFrame(MyCreator parent) {
        this.parent = parent;
        this.modified = false;
        this.display = true;

        // The file is read before the GUI is built because makeDestinationPanel copies sdf's
        // fields into sdfInfo and uses hardwareType as the starting selection.
        if (this.saveFile == null)
            this.sdf = null;
        else {
            this.sdf = new SoftwareDescriptionFile(this.saveFile);
            this.hardwareType = this.sdf.getHardwareType();
        }

        this.addInternalFrameListener(parent);
        // Must follow the sdf assignment: the title is "New SDF n" when sdf is null and the
        // file-based title otherwise.
        createInternalFrameGUI();
        this.setSize(SDF_FRAME_WIDTH, SDF_FRAME_HEIGHT);
        this.frameEnabled = true;
        this.setVisible(true);

        // A new frame has nothing to load, so no worker is started for it.
        if (this.sdf != null)
            loadItems();
    }

    /**
     * The items are added on the event thread, one at a time; finished() runs after the caller
     * that made this frame has returned, so it enables the frame that openFrame disabled.
     */
    private void loadItems() {
        // The enumeration is taken on the calling thread and then consumed only by the worker
        // thread.
        final Enumeration items = this.sdf.getItems();
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                while (items.hasMoreElements()) {
                    final MyDescriptionItem item = (MyDescriptionItem) items.nextElement();
                    try {
                        // invokeAndWait keeps every change to the tree model on the event thread
                        // and in the file's order; the worker waits for each item before it takes
                        // the next.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                sdfData.addFile(item);
                            }
                        });
                    } catch (Exception e) {
                        // Item is skipped
                    }
                }
                return new Integer(0);
            }
            public void finished() {
                // The total size is computed once after all items, not per item, and resetModified
                // keeps the loaded items from counting as user edits.
                sdfTree.computeTotalSize();
                sdfData.resetModified();
                enableFrame();
            }
        };
        worker.start();
    }

    protected void createInternalFrameGUI() {

        if (sdf == null)
            setTitle("New SDF " + (++newSDFFrameCount));
        else
            setTitle(getFrameTitle());

        // makeSourcePanel is called before makeDestinationPanel, so fcp and rpmList exist before
        // the tree and information panels are made.
        JSplitPane splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, makeSourcePanel(), makeDestinationPanel());

        splitPane.setOneTouchExpandable(true);
        getContentPane().add(splitPane);

        // Set the position of this window
        ++openSDFFrameCount;
        // Cascades frames: the third frame opened sits at three times xOffset and yOffset; the
        // count only grows, so later frames keep moving further out.
        this.setLocation(xOffset * openSDFFrameCount, yOffset * openSDFFrameCount);
    }

    public boolean isModified() {
        // Recomputed on each call from the tree and the package fields; the protocol tab does not
        // count.
        this.modified = sdfData.isModified() || sdfInfo.isModified();
        return this.modified;
    }

    /**
     * Returns 0 or 1 so the array overload can sum; the total size is recomputed even when the
     * tree rejects the file.
     */
    public int addFile(File file) {
        int addedCount = 0;
        if (sdfTree.addFile(file))
            addedCount++;
        updateTotalSize();

        return addedCount;
    }

    /**
     * Three files with one rejected by the tree give 2; an empty array gives 0.
     */
    public int addFile(File[] files) {
        int filesAdded = 0;
        for (int i = 0; i < files.length; i++)
            filesAdded += addFile(files[i]);

        return filesAdded;
    }

    public final void updateTotalSize() {
        sdfTree.computeTotalSize();
    }

    // Counts the nodes of the tree below its hidden root
    protected int computeNodeNumber() {
        // A root holding one directory with two files gives 3.
        int nodeNum = 0;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) sdfData.model().getRoot();
        Enumeration e = root.breadthFirstEnumeration();
        // The first element of a breadth-first enumeration is the root itself, so it is consumed
        // here without being counted.
        e.nextElement();
        while (e.hasMoreElements()) {
            nodeNum++;
            e.nextElement();
        }
        return nodeNum;
    }

    /**
     * Writes the tree's leaves as the SDF's items. A stop request ends the item loop early, and
     * then nothing is written.
     */
    protected boolean internalSave(File saveFile, SwingWorker worker) {

        boolean completed = false;

        // With no target file nothing is changed and false is returned.
        if (saveFile != null) {

            int startValue = 0;
            // Progress starts at 0 and rises by one for each item written.
            worker.setValue(new Integer(startValue));

            if (this.sdf == null)
                this.sdf = new SoftwareDescriptionFile();

            this.sdf.setFile(saveFile);

            // An empty name falls back to the file name, which is also put back into sdfInfo so
            // the panel shows it; saving an unnamed frame as "tools.sdf" names it "tools.sdf".
            String name = this.sdfInfo.getName();
            if (name == null || name.length() == 0) {
                name = saveFile.getName();
                this.sdfInfo.setName(name);
            }

            this.sdf.setName(name);
            this.sdf.setVersion(this.sdfInfo.getVersion());

            this.sdf.setDescription(this.sdfInfo.getDescription());
            this.sdf.setHardwareType(this.sdfInfo.getHardwareType());

            // A saved SDF is always marked writable, whatever the file it came from said.
            this.sdf.setReadOnly(false);
            this.sdf.setIBMVersion(this.sdfInfo.getIBMVersion());
            this.sdf.setDistribution(this.sdfInfo.getDistribution());

            // Items are rebuilt from the tree on every save, so nodes removed from the tree drop
            // out of the file.
            this.sdf.removeAllItems();

            // Per SwingWorker.setMaxValue, -1 leaves the progress bar's maximum as it was built.
            worker.setMaxValue(-1);

            Enumeration e = sdfData.getAllFiles();
            // The stop request is checked before each node, so a stop ends the loop at the next
            // node.
            while (e.hasMoreElements() && !worker.stopNow()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                // Only file nodes are written: the root of an empty tree and an emptied directory
                // allow children.
                if (node.getAllowsChildren())
                    continue;
                // The node's item is wrapped in a new SoftwareDescriptionItem for the file; each
                // item is refreshed here and the whole file again before writing.
                MyDescriptionItem item =
                    new SoftwareDescriptionItem((MyDescriptionItem) node.getUserObject());
                item.refresh();
                this.sdf.addItem(item);
                // After the third file has been added the progress value is 3.
                worker.setValue(new Integer(++startValue));
            }
            // On a stop, sdf's file and fields have already been set, but nothing is written, and
            // saveFile and the modified flags stay as they were.
            if (worker.stopNow())
                return false;
            this.sdf.refresh();
            this.sdf.write();
            completed = true;
            // saveFile changes only after a completed write, so a failed or stopped save keeps the
            // old target.
            this.saveFile = saveFile;
            this.sdfData.resetModified();
            this.sdfInfo.resetModified();
        }
        return completed;
    }

    public final void postSaveUpdate() {
        updateTotalSize();
    }

    public final void disableFrame() {
        this.frameEnabled = false;
        // The flag is cleared before the components are disabled; enableFrame sets it last, after
        // every panel has restored its state.
        MyUtilities.setEnableAll(this, false);
    }

    public final void enableFrame() {
        // The blanket enable switches on every control; the three panels then reapply their own
        // enablement rules.
        MyUtilities.setEnableAll(this, true);
        fcp.resetEnablement();
        rpmList.resetEnablement();
        sdfTree.resetEnablement();
        this.frameEnabled = true;
    }

    private JTabbedPane makeSourcePanel() {

        JTabbedPane fcPane = new JTabbedPane();

        // Files of the image; the panel strips the base directory from the chosen path
        fcp = new SdfFileChooserPanel();
        // The chooser opens at the image's base directory.
        fcp.getFileChooser().setCurrentDirectory(new File(getBaseDir()));
        fcp.setParent(this);
        TitledBorder border = BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                "Add Files to Package");
        border.setTitleJustification(TitledBorder.CENTER);
        fcp.getPanel().setBorder(border);
        fcPane.addTab("Files", null, fcp.getPanel(), null);

        rpmList = new RPMListPanel(this);
        fcPane.addTab("RPMs", null, rpmList.getPanel(), null);
        fcPane.setSelectedIndex(0);

        return fcPane;
    }

    private JTabbedPane makeDestinationPanel() {
        JTabbedPane infoPane = new JTabbedPane();

        // The tree's data is rooted at the same base directory as the file chooser.
        sdfData = new SDFData(getBaseDir());
        sdfTree = new SDFTree(sdfData);
        infoPane.addTab("Contents", sdfTree.getPanel());

        // hardwareType is already set here: passed in for a new frame, or read from the file in
        // initializeFrame.
        sdfInfo = new PackageInformation(VALID_HARDWARE_TYPES, hardwareType);
        sdfInfo.constructComponents();
        sdfInfo.layoutComponents();
        if (sdf != null) {
            sdfInfo.setName(sdf.getName());
            sdfInfo.setVersion(sdf.getVersion());
            sdfInfo.setDescription(sdf.getDescription());
            sdfInfo.setHardwareType(sdf.getHardwareType());
            sdfInfo.setIBMVersion(sdf.getIBMVersion());
            sdfInfo.setDistribution(sdf.getDistribution());
        }
        // Cleared after the fields are copied from the file, so opening an SDF does not count as
        // an edit.
        sdfInfo.resetModified();
        sdfInfo.setBorderTitle("SDF Package Information");
        infoPane.addTab("Information", sdfInfo.getPanel());

        protocolInfo = new ProtocolInformation();
        infoPane.addTab("Protocol", protocolInfo.getPanel());
        infoPane.setSelectedIndex(0);

        return infoPane;
    }
}
