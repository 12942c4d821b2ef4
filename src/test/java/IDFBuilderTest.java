/*
 * Drives one IDFBuilder window, opened on the event thread when the class starts, through its
 * menus and panels as a user would. Meanwhile a DialogWatcher answers every modal dialog and
 * records its text for the assertions. Frames are made with createFrame and inspected through
 * reflective field lookups. Helpers turn list models into names and recompute the expected total
 * from the items' compressed sizes. Files go to a temporary folder that the rule makes fresh for
 * each test, while the builder and its frames persist across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDF Builder's jobs on the sample image: new IDFs and their required lists, the SDF chooser,
 * optional SDFs and sizes, Save As, Open and its refusals, Help and the SDF Creator.
 */
public class IDFBuilderTest extends SwingTestSupport implements IDFSDFConstants {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared by all tests, so frames made by earlier tests stay on its desktop.
     */
    static IDFBuilder builder;
    static DialogWatcher watcher;
    static final String OPTIONAL = "/IBM/update/sdf/NetVista_Sample.sdf";

    @BeforeClass
    public static void startBuilder() throws Exception {
        // Started before the builder so that any dialog shown from the start is answered.
        watcher = new DialogWatcher();
        onEdt(new Runnable() { public void run() {
            builder = new IDFBuilder(IMAGE);
            builder.setVisible(true);
        }});
    }

    @AfterClass
    public static void stopWatcher() {
        watcher.finish();
    }

    static IDFInternalFrame newFrame(final String type) throws Exception {
        onEdt(new Runnable() { public void run() { builder.createFrame(type); }});
        // The frame just created is taken as the desktop's selected frame.
        return (IDFInternalFrame) builder.desktop.getSelectedFrame();
    }

    /** Opens a menu of the creator, as a user does, and clicks one of its items. */
    static void menu(final MyCreator creator, final String menuText, final String itemText) throws Exception {
        // Every menu whose text matches is searched, and every item in it with the given text is
        // clicked; the menu is selected around the clicks and deselected afterwards.
        onEdt(new Runnable() { public void run() {
            for (int i = 0; i < creator.getJMenuBar().getMenuCount(); i++) {
                JMenu m = creator.getJMenuBar().getMenu(i);
                if (m == null || !m.getText().equals(menuText)) continue;
                m.setSelected(true);
                for (int j = 0; j < m.getItemCount(); j++) {
                    JMenuItem item = m.getItem(j);
                    if (item != null && item.getText().equals(itemText)) item.doClick();
                }
                m.setSelected(false);
            }
        }});
    }

    static List<String> names(Enumeration e) {
        List<String> names = new ArrayList<String>();
        while (e.hasMoreElements()) names.add(e.nextElement().toString());
        return names;
    }

    static List<String> names(javax.swing.ListModel model) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < model.getSize(); i++) names.add(model.getElementAt(i).toString());
        return names;
    }

    static List<String> concat(String[]... arrays) {
        List<String> all = new ArrayList<String>();
        // Arrays are appended in the order given, which is the order the required lists are
        // expected to show.
        for (String[] a : arrays) all.addAll(Arrays.asList(a));
        return all;
    }

    /** The total the list should show: its items' compressed sizes, fudged for the type. */
    static String expectedTotal(IDFListPanel list, String type) {
        long sum = 0;
        // Sums the compressed sizes of everything in the list's model, then applies the same
        // adjustment and formatting as the panel's total label.
        for (Enumeration e = list.model().elements(); e.hasMoreElements();)
            sum += ((MyDescriptionItem) e.nextElement()).CompressedSize();
        return MyUtilities.byteString(MyUtilities.getFudgedImageSize(type, sum));
    }

    static String total(IDFListPanel list) throws Exception {
        return ((javax.swing.JLabel) field(list, "totalSizeLabel")).getText();
    }

    @Test
    public void requiredListsFollowHardwareTypeAndPeerBootSupport() throws Exception {
        IDFInternalFrame frame = newFrame("N70");
        final IDFListPanel list = (IDFListPanel) field(frame, "idfList");
        final IDFPackageInformation info = (IDFPackageInformation) field(frame, "idfInfo");
        // A new N70 frame lists the hardware-independent SDFs first, then the N70 ones.
        assertEquals(concat(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY),
                     names(list.model().elements()));
        assertTrue(((JPanel) field(list, "requiredN70PeerSupportCurrentPanel")).isVisible());
        assertTrue(((JList) field(list, "requiredHIList")).getCellRenderer()
                   instanceof IDFListPanel.RequiredSDFListCellRenderer);
        assertEquals(expectedTotal(list, "N70"), total(list));

        // Changing the hardware type rebuilds the required list for 2x00 and recomputes the total.
        onEdt(new Runnable() { public void run() { info.hardwareTypeCombo.setSelectedItem("2x00"); }});
        assertEquals(concat(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY),
                     names(list.model().elements()));
        assertTrue(((JPanel) field(list, "required2X00PeerSupportCurrentPanel")).isVisible());
        assertEquals(expectedTotal(list, "2x00"), total(list));

        onEdt(new Runnable() { public void run() {
            // Peer boot support for all types appends the extra SDFs after the 2x00 list.
            info.peerBootSupportTypeCombo.setSelectedItem("All hardware types");
        }});
        assertEquals(concat(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY,
                            HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY), names(list.model().elements()));
        assertTrue(((JPanel) field(list, "required2X00PeerSupportAllPanel")).isVisible());
        assertEquals(expectedTotal(list, "2x00"), total(list));

        // A panel for a loaded 2x00 IDF shows the 2x00 list, whatever type it was asked for
        final ImageDescriptionFile idf = new ImageDescriptionFile(writeIdf(tmp.newFolder(),
            "HARDWARE=2x00 IBM_VERSION=V3R2M0S0", REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_2X00_ARRAY));
        final IDFListPanel[] loaded = new IDFListPanel[1];
        // Made on the event thread, like every other Swing object in these tests.
        onEdt(new Runnable() { public void run() { loaded[0] = new IDFListPanel(frame, idf, "N70"); }});
        assertTrue(((JPanel) field(loaded[0], "required2X00PeerSupportCurrentPanel")).isVisible());
        assertFalse(((JPanel) field(loaded[0], "requiredN70PeerSupportCurrentPanel")).isVisible());
    }

    @Test
    public void sdfChooserOffersOnlyTheOptionalSdfs() throws Exception {
        IDFInternalFrame frame = newFrame("2x00");
        final SdfFileChooserPanel fcp = (SdfFileChooserPanel) field(frame, "fcp");
        // The chooser fills its list in the background, so the test waits for a first entry before
        // reading it.
        waitFor(() -> fcp.getFileChooser().getList().getModel().getSize() > 0);
        assertEquals(Arrays.asList(IMAGE + OPTIONAL), names(fcp.getFileChooser().getList().getModel()));
    }

    @Test
    public void optionalSdfsChangeSelectionAndTotalSizes() throws Exception {
        IDFInternalFrame frame = newFrame("N70");
        final IDFListPanel list = (IDFListPanel) field(frame, "idfList");
        final SdfFileChooserPanel fcp = (SdfFileChooserPanel) field(frame, "fcp");
        // The total before anything optional is added, kept for comparison.
        String requiredOnly = total(list);
        waitFor(() -> fcp.getFileChooser().getList().getModel().getSize() > 0);
        onEdt(new Runnable() { public void run() {
            // Selecting the entry and pressing Add adds the SDF as a user would.
            fcp.getFileChooser().getList().setSelectedIndex(0);
            fcp.addButton.doClick();
        }});
        assertEquals(concat(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY,
                            new String[] {OPTIONAL}), names(list.model().elements()));
        assertEquals(expectedTotal(list, "N70"), total(list));
        assertFalse(requiredOnly.equals(total(list)));
        // Adding an optional SDF marks the frame modified.
        assertTrue(frame.isModified());

        final JList optionalList = (JList) field(list, "optionalList");
        onEdt(new Runnable() { public void run() { optionalList.setSelectedIndex(0); }});
        MyDescriptionItem sample = (MyDescriptionItem) optionalList.getSelectedValue();
        // With one item selected, the selection label shows its compressed size in the same byte
        // format.
        assertEquals(MyUtilities.byteString(sample.CompressedSize()),
                     ((javax.swing.JLabel) field(list, "selectionSizeLabel")).getText());
        final javax.swing.JButton remove = (javax.swing.JButton) field(list, "removeButton");
        onEdt(new Runnable() { public void run() { remove.doClick(); }});
        // Removing the optional SDF brings the total back to the required-only value.
        assertEquals(requiredOnly, total(list));
        assertEquals(0, optionalList.getModel().getSize());
    }

    @Test
    public void saveAsWritesTheIdfAndOpenKeepsOptionalSdfsApart() throws Exception {
        final IDFInternalFrame frame = newFrame("N70");
        final IDFPackageInformation info = (IDFPackageInformation) field(frame, "idfInfo");
        onEdt(new Runnable() { public void run() {
            // The apostrophe and the newline exercise the escaping in the written NOTE tag.
            frame.addFile(new File(OPTIONAL));
            info.nameText.setText("Lab image");
            info.descriptionText.setText("Tester's notes\nsecond line");
        }});

        // A space in the chosen name is refused with a message and nothing is written, so the
        // folder stays empty.
        watcher.chooseFile = new File(tmp.getRoot(), "my lab");
        menu(builder, "File", "Save As...");
        assertEquals(Arrays.asList("Save Aborted.: File not saved. Invalid character in file name (space)"),
                     watcher.await(1));
        assertEquals(0, tmp.getRoot().list().length);

        watcher.chooseFile = new File(tmp.getRoot(), "lab");
        menu(builder, "File", "Save As...");
        String sizeDialog = watcher.await(1).get(0);
        waitFor(() -> frame.isFrameEnabled());
        File saved = new File(tmp.getRoot(), "lab.idf");
        List<String> lines = Files.readAllLines(saved.toPath());
        // The head line and one line for each of the six SDFs in the list.
        assertEquals(7, lines.size());
        // The apostrophe is written as \' and the newline as \n inside the quoted NOTE value.
        assertTrue(lines.get(0), lines.get(0).contains(" NAME='Lab image' NOTE='Tester\\'s notes\\nsecond line' HARDWARE=N70 READONLY=FALSE IBM_VERSION=V3R2M0S0"));
        long size = CommandLineToolsTest.compressedSize(lines.get(0));
        // The dialog shows the head's compressed size in kilobytes and megabytes: 2048 bytes would
        // show "Kilobytes: 2" and "Megabytes: 0.002".
        assertEquals("Actual Image Size: Kilobytes: " + new java.text.DecimalFormat("#,##0.##").format(size / 1024.0)
                     + "\nMegabytes: " + new java.text.DecimalFormat("#,##0.####").format(size / 1048576.0), sizeDialog);
        assertEquals("lab.idf - Lab image", frame.getTitle());

        // The chosen file still names lab.idf, so saving again first asks to overwrite, which the
        // watcher answers Yes.
        menu(builder, "File", "Save As...");
        List<String> dialogs = watcher.await(2);
        assertEquals("File Exists: File Exists. Overwrite?", dialogs.get(0));
        assertTrue(dialogs.get(1).startsWith("Actual Image Size: "));
        waitFor(() -> frame.isFrameEnabled());

        onEdt(new Runnable() { public void run() {
            try { frame.setClosed(true); } catch (Exception e) { throw new RuntimeException(e); }
            builder.openFrame(saved);
        }});
        IDFInternalFrame opened = (IDFInternalFrame) builder.desktop.getSelectedFrame();
        assertEquals("lab.idf - Lab image", opened.getTitle());
        IDFListPanel list = (IDFListPanel) field(opened, "idfList");
        // On reopening, the optional SDF is kept in its own list, apart from the required ones.
        assertEquals(Arrays.asList(OPTIONAL), names((javax.swing.ListModel) field(list, "optionalListModel")));
        assertEquals(6, list.model().size());
        // A freshly opened frame is unmodified, and its description comes back with the escapes
        // undone.
        assertFalse(opened.isModified());
        assertEquals("Tester's notes\nsecond line", ((IDFPackageInformation) field(opened, "idfInfo")).getDescription());

        // A frame from a read-only IDF may be saved as another, writable file
        final File fixed = writeIdf(tmp.newFolder(), "NAME='Fixed' HARDWARE=N70 READONLY=TRUE IBM_VERSION=V3R2M0S0",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY);
        onEdt(new Runnable() { public void run() { builder.openFrame(fixed); }});
        new Thread(() -> { try { menu(builder, "File", "Save As..."); } catch (Exception e) { } }).start();
        // chooseFile still names lab.idf, so the first dialog is the overwrite question; once it
        // is answered Yes, the read-only frame's content is written there, as the final assertion
        // checks.
        String asked = watcher.await(1).get(0);
        watcher.chooseFile = new File(tmp.getRoot(), "other"); // ends a dialog asked again
        assertEquals("File Exists: File Exists. Overwrite?", asked);
        assertTrue(watcher.await(1).get(0).startsWith("Actual Image Size: "));
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(" NAME='Fixed' "));
    }

    @Test
    public void aStoppedSaveWritesNothingAndLeavesTheFrameNew() throws Exception {
        IDFInternalFrame frame = newFrame("N70");
        // The worker is already stopped, so internalSave returns false before writing, and the
        // frame stays new.
        SwingWorker stopped = new SwingWorker() { public Object construct() { return null; } };
        stopped.stopPlease();
        File target = new File(tmp.getRoot(), "stopped.idf");
        assertFalse(frame.internalSave(target, stopped));
        assertFalse(target.exists());
        assertTrue(frame.isNew());
    }

    @Test
    public void windowMenuBringsTheChosenFrameBackFromItsIcon() throws Exception {
        final IDFInternalFrame first = newFrame("N70");
        // The first frame is iconified, so that the Window menu must restore it.
        onEdt(new Runnable() { public void run() {
            try { first.setIcon(true); } catch (Exception e) { throw new RuntimeException(e); }
        }});
        IDFInternalFrame second = newFrame("N70");
        assertTrue(second.isSelected());
        // Choosing the frame's title in the Window menu deiconifies it, selects it and brings it
        // to the front (z-order 0).
        menu(builder, "Window", first.getTitle());
        assertFalse(first.isIcon());
        assertTrue(first.isSelected());
        assertEquals(0, builder.desktop.getComponentZOrder(first));
    }

    static File writeIdf(File dir, String head, String[]... sdfs) throws Exception {
        // Writes a head line and then one SDF line for each path in order; the file is always
        // named test.idf, so two calls with the same folder overwrite each other.
        StringBuilder text = new StringBuilder("HEAD " + head + " END\n");
        for (String sdf : concat(sdfs)) text.append("SDF SRC=" + sdf + " READONLY=FALSE END\n");
        File f = new File(dir, "test.idf");
        Files.write(f.toPath(), text.toString().getBytes());
        return f;
    }

    @Test
    public void openRefusesOlderAndIncompleteIdfs() throws Exception {
        final int frames = builder.desktop.getAllFrames().length;
        // Version V3R1M0S0 is older than the builder accepts, so opening it is refused.
        final File old = writeIdf(tmp.newFolder(), "NAME='Old' HARDWARE=N70 IBM_VERSION=V3R1M0S0",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, REQUIRED_SDFS_HARDWARE_N70_ARRAY);
        onEdt(new Runnable() { public void run() { builder.openFrame(old); }});
        assertEquals(Arrays.asList("Open Aborted: " + old.getAbsolutePath() + "\nis an IDF from a previous version. "
                     + " Please delete this IDF and build a new one."), watcher.await(1));

        // Only the first N70-specific SDF is listed, so opening reports the second one as missing
        // and then aborts.
        final File incomplete = writeIdf(tmp.newFolder(), "NAME='Part' HARDWARE=N70 IBM_VERSION=V3R2M0S0",
            REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY, new String[] {REQUIRED_SDFS_HARDWARE_N70_ARRAY[0]});
        onEdt(new Runnable() { public void run() { builder.openFrame(incomplete); }});
        assertEquals(Arrays.asList(
            "Incomplete IDF: " + incomplete.getAbsolutePath() + "\ndoes not contain the required, "
                + "N70-hardware-specific SDF:\n" + REQUIRED_SDFS_HARDWARE_N70_ARRAY[1],
            "Open Aborted: " + incomplete.getAbsolutePath() + "\ndoes not contain all required SDFs."
                + " Please delete this IDF and build a new one."), watcher.await(2));
        // Neither refused file left a frame behind.
        assertEquals(frames, builder.desktop.getAllFrames().length);
    }

    @Test
    public void helpTopicsShowTheViewerAndAboutItsText() throws Exception {
        menu(builder, "Help", "Help Topics...");
        // Help Topics opens the help viewer; it is hidden again so later tests start without it.
        waitFor(() -> builder.helpBroker.isDisplayed());
        onEdt(new Runnable() { public void run() { builder.helpBroker.setDisplayed(false); }});
        menu(builder, "Help", "About...");
        // The About dialog shows the text of the resource bundle's IDFSDF.ABOUT key.
        assertEquals(Arrays.asList("About...: " + MyCreator.rb.getString("IDFSDF.ABOUT")), watcher.await(1));
    }

    @Test
    public void sdfCreatorWorksOnTheSameImageAndClosesAlone() throws Exception {
        menu(builder, "Option", "SDF Creator");
        final SDFCreator creator = (SDFCreator) field(builder, "sdfCreatorProgram");
        assertTrue(creator.isVisible());
        // The SDF Creator uses the same image directory as the builder, for both creators and
        // items.
        assertEquals(IMAGE, MyCreator.getBaseDir());
        assertEquals(IMAGE, MyDescriptionItem.getBaseDir());
        onEdt(new Runnable() { public void run() { creator.closeWindow(); }});
        // Closing the SDF Creator disposes only that window; the builder stays displayable.
        assertFalse(creator.isDisplayable());
        assertTrue(builder.isDisplayable());
    }
}
