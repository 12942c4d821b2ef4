import java.io.File;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Base for document frames. Subclasses build the content, count save work and perform the actual
 * write.
 */
public abstract
class MyInternalFrame extends JInternalFrame
    implements IDFSDFConstants {

    protected static final String TITLE_TEXT =
        MyCreator.rb.getString("MyInternalFrame.title");
    static int openFrameCount = 0;
    static int newFrameCount = 0;
    static final int xOffset = 20, yOffset = 20;
    protected MyCreator parent;
    protected File saveFile;
    protected boolean modified;
    protected boolean display;
    protected boolean frameEnabled;
    protected String hardwareType;
    /**
     * create a new internal file with the default Hardware Independent type
     **/
    public MyInternalFrame(MyCreator parent) {
        this(parent, "Hardware Independent");
    }
/**
     * create a new internal file with the given hardware type.
     **/
    public
    MyInternalFrame(MyCreator parent, String hdwType) {
        // The counter is static and never decremented, so titles run "New 1", "New 2" and so on
        // across all frames.
        super("New " + (++newFrameCount), true, true, true, true);
        this.hardwareType = hdwType;
        this.saveFile = null;
        // this.parent is not assigned here; save() reads it, so initializeFrame must set it.
        // Subclass field initializers have not yet run at this point.
        this.initializeFrame(parent);
    }


    /**
     *
     * @param File
     *            of file to read
     **/
    public MyInternalFrame(File initialFile, MyCreator parent) {
        // hardwareType stays null on this path. setHardwareType must run before
        // isHardwareTypeIndependent is called.
        super(initialFile.getName(), true, true, true, true);
        this.saveFile = initialFile;
        this.initializeFrame(parent);
    }

    /**
     * return an object representing the current state of the gui.
     **/
    public abstract MyDescriptionFile getDescriptionFile();

    /**
     * return the frame title.
     **/
    public abstract String getFrameTitle();

    /**
     * provide any intitialization required by the extending classes.
     **/
    protected abstract void initializeFrame(MyCreator myCreator);

    /**
     * create the gui contents of the internal frame.
     **/
    protected abstract void createInternalFrameGUI();

    /**
     * return flag indicating if this is a hardware independent file type.
     *
     */
    public final boolean isHardwareTypeIndependent() {
        // Exact, case-sensitive match against the default type string.
        return this.hardwareType.equals("Hardware Independent");
    }


    /**
     * return the hardware type name associated with this file class
     * of Hardware Independent if it applies to all hardware types.
     */
    public final String getHardwareType() {
        return this.hardwareType;
    }

    /**
     * set the hardware type name associated with this file type,
     * null for Hardware Independent which is the default.
     */
    public final void setHardwareType(String hdwType) {
        if (hdwType == null) {
            // null maps to the default independent type.
            hdwType = "Hardware Independent";
        }
        this.hardwareType = hdwType;
    }


    /**
     * return the string containing base directory for contained files
     */
    public final
    String
    getBaseDir() {
        return MyCreator.getBaseDir();
    }

    /**
     * indicate that something about the state of the frame has been changed
     * by the user.
     *
     * @return flag indicating if any changes have been made to the frame's
     *         contents.
     **/
    public
    abstract
    boolean
    isModified();

    public final boolean isNew() {
        // A frame stays new until a file is supplied by the constructor or openFile.
        return this.saveFile == null;
    }

    /**
     * add the given file or directory to the contents.
     *
     * @param File
     *            to be added
     **/
    public abstract int addFile(File filename);

    /**
     * add the given files or directories to the contents.
     *
     * @param File[]
     *            to be added
     **/
    public abstract int addFile(File[] files);

    /**
     * open the given file to allow modifications to be made. The File class
     * object indicated must exist and be accessible to the program.
     *
     * @param File
     *            to be opened
     **/
    public void openFile(File file) {
        // Only records the target; loading content is left to subclasses.
        System.out.println("open file: " + file);
        this.saveFile = file;
    }

    /**
     * ensure that any modifications to the file are are not saved to disk
     * that would comprimise the information, or otherwise invalidate the file.
     * Default test always passes.
     **/
    public
    final
    boolean
    okToSave() {
        return true;
    }

    /**
     * save/write the current state to the file this frame was
     * initialized with.
     *
     **/
    public
    final
    boolean
    save() {
        // Saves to the file specified when this frameObject was initialized.
        return this.save(this.saveFile);
    }

    /**
     * save/write the current state to the given file in a background
     * worker, showing a progress dialog while it runs.
     *
     * @param File object specifying the output file
     */
    public
    final
    boolean
    save(File targetFile) {
        // targetFile must not be null. save() on a new frame passes null and fails at getName().
        final MyCreator parent = this.parent;
        final File target = targetFile;
        // First tick one second after start, then every 100 ms. Each tick goes to the
        // TimerListener with the dialog, progress bar and worker.
        final Timer timer = new Timer(100, null);
        timer.setInitialDelay(1000);
        final String[] buttons = { "Cancel" };
        final MyInternalFrame frame = this;
        String msg = "Saving File: " + targetFile.getName();
        final JProgressBar progressBar =
            new JProgressBar(0, this.computeNodeNumber());
        final Object[] array = { msg, progressBar };
        final JOptionPane jop = new JOptionPane(array, JOptionPane.INFORMATION_MESSAGE,
                                          JOptionPane.OK_CANCEL_OPTION, null, buttons);
        final JDialog dialog = jop.createDialog(this.parent,
                                                "Saving File");
        // Non-modal, so the calling thread is not blocked while the worker runs and Cancel can be
        // handled.
        dialog.setModal(false);

        // Set the frame to limit its availability.
        frame.disableFrame();

        // Initialize the thread performing the save.
        final SwingWorker worker = new SwingWorker() {
            private boolean successfulSave;
            public Object construct() {
                this.successfulSave = false;
                // Start the processing...
                startPlease();
                // internalSave runs inside construct() and receives the worker, so it can observe
                // cancellation.
                this.successfulSave = frame.internalSave(target, this);
                return new Integer(0);
            }
            public void finished() {
                // Stop the timer.
                timer.stop();
                dialog.hide();

                // Cancellation is checked first and overrides the save result.
                if (stopNow()) {
                    // Class completed without completing its assignment.
                    JOptionPane.showMessageDialog(frame,
                                              "User canceled save operation.",
                                              "Operation Canceled",
                                              JOptionPane.WARNING_MESSAGE);

                }
                else if (this.successfulSave) {
                    // This is our file now. A frame closed while it was saved has left the menu.
                    if (!frame.isClosed()) {
                        parent.removeInternalFrameFromWindowMenu(frame);
                        // The menu entry is removed and re-added around the title change so the
                        // menu shows the new title.
                        frame.setTitle(getFrameTitle());
                        parent.addInternalFrameToWindowMenu(frame);
                    }
                }
                else {
                    JOptionPane.showMessageDialog(frame, "Unable to save file.",
                                  "Save Error", JOptionPane.ERROR_MESSAGE);
                }
                // Set control back to default state.
                frame.enableFrame();
                if (this.successfulSave)
                    postSaveUpdate();
            }
        };

        timer.addActionListener(new TimerListener(dialog, jop, progressBar, timer, worker));

        // Get started.
        worker.start();
        timer.start();
        // Returns before the save completes. The real outcome is reported only through the dialogs
        // in finished().
        return true;
    }

    /**
     * perform any last steps during the main save operation to wrap up.
     */
    public
    abstract
    void
    postSaveUpdate();

    /**
     * recompute and update the total download size
     */
    public
    abstract
    void
    updateTotalSize();


    /**
     * Count and return the number of potential files that will be processed
     * during a save operation.  This operation is used to set the upper limit
     * on a progress bar during a save operation.  The number returned may
     * include repetitive files, so the actual file number may be less.
     */
    protected
    abstract
    int
    computeNodeNumber();


    /**
     * internal save called from save methods to create files and update
     * display.  Derived classes should implement the effective files creation
     * operation.
     */
    protected
    abstract
    boolean
    internalSave(File saveFile, SwingWorker worker);


    /**
     * disable the frame contents in a serial process
     */
    public
    abstract
    void
    disableFrame();

    /**
     * renable the frame contents in a serial process
     */
    public
    abstract
    void
    enableFrame();

    /**
     * indicate if the frame is enabled or not
     */
    public
    final
    boolean
    isFrameEnabled() {
        return this.frameEnabled;
    }

    /**
     * indicate if the widgets should be made visible for interaction.
     * false indicates that instead of normal enablement, only the
     * disabled controls should be made visible.  This is separate from
     * the disable/enable mechanism.
     */
    public
    final
    boolean
    display() {
        return this.display;
    }


    private static void P(String s) {
        System.out.println("MyInternalFrame: " + s);
    }
}
