/*
 * Internal frame for editing one image description file. The left side holds a chooser for adding
 * software description files; the right side holds the contents list and a package information
 * panel. initializeFrame loads an opened file and rejects it if its version string or required
 * items are wrong. Only then does it build the GUI. Chosen files reach addFile, which wraps each
 * one as an ImageDescriptionItem in the list panel. internalSave copies the panel fields and the
 * list items into the ImageDescriptionFile and writes it, reporting progress through a
 * SwingWorker. Two combo listeners push hardware and peer boot changes into the list.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

/**
 * This class is the majority of the GUI for the IDFBuilder.
 */
public class IDFInternalFrame extends MyInternalFrame implements IDFSDFConstants {

    // Used to set internal frame locations and titles
    static int openIDFFrameCount = 0;
    /**
     * Both counters are only ever incremented. Untitled frames therefore keep numbering upward,
     * and each new frame is placed one offset further than the last.
     */
    static int newIDFFrameCount = 0;

    /**
     * idfList, idfInfo and fcp stay null until createInternalFrameGUI builds the panels, so
     * isModified, enableFrame and internalSave need the GUI to exist first.
     */
    private IDFListPanel idfList;
    private IDFPackageInformation idfInfo;
    private SdfFileChooserPanel fcp;

    // User action tracking
    protected HardwareTypeItemListener hardwareTypeItemListener;
    protected PeerBootSupportItemListener peerBootSupportItemListener;

    /**
     * Null for a new frame until its first internalSave; for an opened file it is loaded in
     * initializeFrame.
     */
    private ImageDescriptionFile idf;

    // Window size
    private static final int IDF_FRAME_WIDTH = 700;
    private static final int IDF_FRAME_HEIGHT = 480;

    // Hardware Support Constants
    protected static final String DEFAULT_HARDWARE_TYPE = "N70";
    protected static final String DEFAULT_PEER_BOOT_SUPPORT_TYPE = "Current hardware type";
    private String peerBootSupportType = DEFAULT_PEER_BOOT_SUPPORT_TYPE;

    public IDFInternalFrame(MyCreator parent) {
        this(DEFAULT_HARDWARE_TYPE, parent);
    }

    public IDFInternalFrame(String hardwareType, MyCreator parent) {
        super(parent, hardwareType);
    }

    public IDFInternalFrame(File saveFile, MyCreator parent) {
        super(saveFile, parent);
    }

    // Returns the MyDescriptionFile used here
    public MyDescriptionFile getDescriptionFile() {
        return this.idf;
    }

    // Returns the frame title built from the file name and the IDF name
    public String getFrameTitle() {
        // Needs both saveFile and idf to be non-null. They fill arguments 0 and 1 of the
        // TITLE_TEXT pattern.
        Object args[] = {saveFile.getName(), idf.getName()};
        return MessageFormat.format(MyInternalFrame.TITLE_TEXT, args);
    }

    /**
     * display starts true and is set false when a loaded file fails a check; only frames still
     * marked for display get listeners and a GUI.
     */
    protected void initializeFrame(MyCreator parent) {
        this.parent = parent;
        this.modified = false;
        this.display = true;

        if (this.saveFile == null)
            this.idf = null;
        else {
            this.idf = new ImageDescriptionFile(this.saveFile);
            // An opened file replaces the constructor's hardware type with the one stored in the
            // file.
            this.hardwareType = this.idf.getHardwareType();
        }

        if (idf != null) {

            String ibmVersion = idf.getIBMVersion();

            // Only an exact match with the expected version string passes. A null or empty value
            // is rejected the same way, and the frame is not displayed.
            if (ibmVersion == null || ibmVersion.length() == 0 || !ibmVersion.equals("V3R2M0S0")) {
                String caption = "Open Aborted";
                String start = idf.getFile().getAbsolutePath();
                JOptionPane.showMessageDialog(parent,
                        start + "\n" + "is an IDF from a previous version. " +
                                " Please delete this IDF and build a new one.",
                        caption,
                        JOptionPane.ERROR_MESSAGE);

                this.display = false;
            } else {

                // The file must pass both required-item checks, the hardware-independent one and
                // the hardware-specific one, or it is rejected.
                if (!idf.containsRequiredHardwareIndependentItems() ||
                        !idf.containsRequiredHardwareSpecificItems()) {

                    String caption = "Open Aborted";
                    String start = idf.getFile().getAbsolutePath();
                    JOptionPane.showMessageDialog(parent,
                            start + "\n" + "does not contain all required SDFs." +
                                    " Please delete this IDF and build a new one.",
                            caption,
                            JOptionPane.ERROR_MESSAGE);

                    this.display = false;
                }
            }
        }

        // A rejected file leaves no listener on the parent and builds no GUI.
        if (this.display) {
            this.addInternalFrameListener(parent);
            createInternalFrameGUI();
            this.setSize(IDF_FRAME_WIDTH, IDF_FRAME_HEIGHT);
            this.frameEnabled = true;
            this.setVisible(true);
        }
    }

    protected void createInternalFrameGUI() {

        // A frame with no loaded file gets a numbered title such as "New IDF 1"; an opened file
        // uses getFrameTitle.
        if (idf == null)
            setTitle("New IDF " + (++newIDFFrameCount));
        else
            setTitle(getFrameTitle());

        JSplitPane splitPane = new JSplitPane(
                JSplitPane.HORIZONTAL_SPLIT, makeSourcePanel(), makeDestinationPanel());

        splitPane.setOneTouchExpandable(true);
        getContentPane().add(splitPane);

        // Set the position of this window
        ++openIDFFrameCount;
        // Position grows with the running count: with offsets of 30, the third frame sits at (90,
        // 90).
        this.setLocation(xOffset * openIDFFrameCount, yOffset * openIDFFrameCount);

        // The state right after the panels are built counts as unmodified.
        idfList.resetModified();
    }

    public boolean isModified() {
        // Recomputed from both panels on every call, overwriting the cached field.
        this.modified = idfList.isModified() || idfInfo.isModified();
        return this.modified;
    }

    public int addFile(File file) {
        int addedCount = 0;
        // Counts 1 only when the list panel accepts the item; a rejected item counts 0.
        if (idfList.add(new ImageDescriptionItem(file)))
            addedCount++;

        return addedCount;
    }

    /**
     * Sums the per-file results, so the return value is how many of the files the list accepted.
     */
    public int addFile(File[] files) {
        int filesAdded = 0;
        for (int i = 0; i < files.length; i++)
            filesAdded += addFile(files[i]);

        return filesAdded;
    }

    public final void updateTotalSize() {
    }

    // Counts the entries in the IDF list
    protected int computeNodeNumber() {
        int nodeNum = 0;
        // Walks the list model's enumeration once, counting every element.
        Enumeration e = idfList.model().elements();
        while (e.hasMoreElements()) {
            nodeNum++;
            e.nextElement();
        }
        return nodeNum;
    }

    /**
     * Returns false when saveFile is null or a stop request ended the item loop early; the file is
     * then not written and the frame keeps its file and modified flags.
     */
    protected boolean internalSave(File saveFile, SwingWorker worker) {

        boolean completed = false;

        if (saveFile != null) {

            int startValue = 0;
            // Progress starts at 0 and rises by one for each item copied below.
            worker.setValue(new Integer(startValue));

            // A new frame gets its ImageDescriptionFile on its first save.
            if (this.idf == null)
                this.idf = new ImageDescriptionFile();

            this.idf.setFile(saveFile);

            String name = this.idfInfo.getName();
            // An empty name falls back to the save file's name, such as pkg.idf, and is written
            // back to the panel so both agree.
            if (name == null || name.length() == 0) {
                name = saveFile.getName();
                this.idfInfo.setName(name);
            }

            this.idf.setName(name);
            this.idf.setVersion(this.idfInfo.getVersion());

            this.idf.setDescription(this.idfInfo.getDescription());
            this.idf.setHardwareType(this.idfInfo.getHardwareType());

            this.idf.setReadOnly(false);
            this.idf.setIBMVersion(this.idfInfo.getIBMVersion());
            this.idf.setDistribution(this.idfInfo.getDistribution());

            // Items are rebuilt from the list on each save, so entries removed from the list do
            // not remain in the file.
            this.idf.removeAllItems();

            worker.setMaxValue(-1);

            Enumeration e = idfList.model().elements();
            // The stop request is checked before each item. Each item is refreshed before it is
            // copied into the file.
            while (e.hasMoreElements() && !worker.stopNow()) {
                MyDescriptionItem item = (ImageDescriptionItem) e.nextElement();
                item.refresh();
                this.idf.addItem(item);
                worker.setValue(new Integer(++startValue));
            }
            // On a stop request the method returns before writing. idf already holds the new
            // fields and partial items, but saveFile and the modified flags are not changed.
            if (worker.stopNow())
                return false;
            this.idf.refresh();
            this.idf.write();
            completed = true;
            // Only after a write does the frame adopt the new save file and clear both panels'
            // modified flags.
            this.saveFile = saveFile;
            this.idfList.resetModified();
            this.idfInfo.resetModified();
        }
        return completed;
    }

    // Shows "Actual Image Size" and displays info
    public final void postSaveUpdate() {
        // The sum is divided by 1024 twice and shown with at most 2 and 4 fraction digits: 1536000
        // gives 1,500 KB and 1.4648 MB. This needs idf, so it belongs after a save.
        double kbytes = idf.compressedsizesum / 1024.0;
        double mbytes = kbytes / 1024;

        DecimalFormat decimalFormat =
                new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        String kbMessage = decimalFormat.format(kbytes);
        decimalFormat.setMaximumFractionDigits(4);
        String mbMessage = decimalFormat.format(mbytes);

        String caption = "Actual Image Size";
        String message = "Kilobytes: " + kbMessage + "\n" +
                "Megabytes: " + mbMessage;

        JOptionPane.showMessageDialog(this, message, caption,
                JOptionPane.INFORMATION_MESSAGE);
    }

    public final void disableFrame() {
        this.frameEnabled = false;
        // The flag is cleared before the components are disabled.
        MyUtilities.setEnableAll(this, false);
    }

    public final void enableFrame() {
        // Enables everything first, then lets the chooser and list panels reset their own
        // enablement after that blanket enable.
        MyUtilities.setEnableAll(this, true);
        fcp.resetEnablement();
        idfList.resetEnablement();
        this.frameEnabled = true;
    }

    private static void P(String msg) {
        System.out.println("IDFInternalFrame: " + msg);
    }

    private JTabbedPane makeSourcePanel() {

        //Create a tabbed pane
        JTabbedPane fcPane = new JTabbedPane();

        fcp = new SdfFileChooserPanel();

        // SDF Filters
        IDFSDFFileFilter sdfFileFilter = new IDFSDFFileFilter(
                new String[]{"sdf"}, "Software Description Files (*.sdf)", getBaseDir());

        // The chooser shows only sdf files, filtered against the base directory.
        fcp.getFileChooser().setFileFilter(sdfFileFilter);

        // Get SDF directory
        File sdfDir = new File(getBaseDir() + "/IBM/update/sdf");
        // The chooser starts in the sdf folder under the base directory.
        fcp.getFileChooser().setCurrentDirectory(sdfDir);

        fcp.setParent(this);
        TitledBorder border = BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                "Add SDFs to Package");
        border.setTitleJustification(TitledBorder.CENTER);
        fcp.getPanel().setBorder(border);

        fcPane.addTab("SDF", null, fcp.getPanel(), null);
        fcPane.setSelectedIndex(0);

        return fcPane;
    }

    private JTabbedPane makeDestinationPanel() {
        // Create a tabbed pane
        JTabbedPane infoPane = new JTabbedPane();

        // idf is null for a new frame; the information panel then keeps its defaults.
        idfInfo = new IDFPackageInformation(idf, hardwareType);
        idfInfo.setBorderTitle("IDF Package Information");

        hardwareTypeItemListener = new HardwareTypeItemListener();
        // The combos are exposed fields of the information panel, so these listeners can observe
        // them.
        idfInfo.hardwareTypeCombo.addItemListener(hardwareTypeItemListener);

        // Adds support for PeerBootSupport
        peerBootSupportItemListener = new PeerBootSupportItemListener();
        idfInfo.peerBootSupportTypeCombo.addItemListener(peerBootSupportItemListener);

        // The list panel gets this frame, the file (null when new) and the current hardware type.
        idfList = new IDFListPanel(this, idf, hardwareType);
        infoPane.addTab("Contents", idfList.getPanel());
        infoPane.setSelectedIndex(0);

        infoPane.addTab("Information", idfInfo.getPanel());

        return infoPane;
    }

    class HardwareTypeItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == idfInfo.hardwareTypeCombo) {
                // Sends the newly selected type to the list, then refreshes the list's selection
                // and total sizes.
                hardwareType = (String) idfInfo.hardwareTypeCombo.getSelectedItem();
                idfList.setHardwareType(hardwareType);
                idfList.updateSelectionSize();
                idfList.updateTotalSize();
            }
        }
    }

    class PeerBootSupportItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == idfInfo.peerBootSupportTypeCombo) {
                String selectedType = (String) idfInfo.peerBootSupportTypeCombo.getSelectedItem();
                // Sends the peer boot choice to the list, then refreshes both size figures the
                // same way.
                idfList.setPeerBootSupportType(selectedType);
                idfList.updateSelectionSize();
                idfList.updateTotalSize();
            }
        }
    }

}
