/*
 * Drives the SDF Creator window the way a user would: creating, editing, saving, reopening and
 * closing SDF frames, and adding files from the Files and RPMs tabs. A single creator and a single
 * dialog watcher are started once for the whole class and shared by every test, so frames from
 * earlier tests stay open on the desktop. Each test changes Swing state inside onEdt blocks. It
 * then uses waitFor until background work ends, which it detects by the frame being enabled again,
 * before reading the results. The watcher collects each dialog as text in the form "title:
 * message", and its chooseFile field supplies the file for a save chooser.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDF Creator's job: a new SDF made from image files, edited in its tree and Information
 * tab, saved, then opened again.
 */
public class SDFInternalFrameTest extends SwingTestSupport {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared across tests. After creating or opening a frame, selected() is expected to return
     * that frame.
     */
    static SDFCreator creator;
    static DialogWatcher watcher;

    @BeforeClass
    public static void startCreator() throws Exception {
        watcher = new DialogWatcher();
        onEdt(new Runnable() { public void run() {
            creator = new SDFCreator(IMAGE);
            creator.setVisible(true);
        }});
    }

    @AfterClass
    public static void stopWatcher() {
        watcher.finish();
    }

    static SDFInternalFrame selected() {
        // Returns the desktop's selected frame, cast to an SDF frame.
        return (SDFInternalFrame) creator.desktop.getSelectedFrame();
    }

    /**
     * Searches the tree breadth-first for the node whose item has the given destination path.
     * Directory nodes such as /opt carry items too, so they can be found. A missing node throws an
     * AssertionError, so the test fails.
     */
    static DefaultMutableTreeNode node(SDFData data, String dest) {
        Enumeration e = ((DefaultMutableTreeNode) data.model().getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() instanceof MyDescriptionItem
                && ((MyDescriptionItem) n.getUserObject()).getDestPath().equals(dest)) return n;
        }
        throw new AssertionError("no node " + dest);
    }

    /** Adds one file of the image through the Files tab, as a user selects it and clicks Add. */
    static void addFromFilesTab(final SdfFileChooserPanel fcp, final String path) throws Exception {
        final File file = new File(IMAGE + path);
        onEdt(new Runnable() { public void run() {
            fcp.getFileChooser().setCurrentDirectory(file.getParentFile());
        }});
        // The list may still show the folder it had until the new folder's files arrive.
        waitFor(() -> {
            ListModel files = fcp.getFileChooser().getList().getModel();
            for (int i = 0; i < files.getSize(); i++) if (file.equals(files.getElementAt(i))) return true;
            return false;
        });
        onEdt(new Runnable() { public void run() {
            // Selects the file without scrolling, then clicks Add as a user would.
            fcp.getFileChooser().getList().setSelectedValue(file, false);
            fcp.addButton.doClick();
        }});
    }

    /**
     * Maps each item's destination path to its source path. The TreeMap keeps the keys sorted, so
     * two maps compare equal and print in the same order.
     */
    static TreeMap<String, String> leaves(SDFData data) {
        TreeMap<String, String> found = new TreeMap<String, String>();
        for (Enumeration e = data.getAllFiles(); e.hasMoreElements();) {
            MyDescriptionItem item = (MyDescriptionItem)
                ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            found.put(item.getDestPath(), item.getSrc());
        }
        return found;
    }

    @Test
    public void newSdfSavedAndOpenedAgainKeepsTreeAndInformation() throws Exception {
        onEdt(new Runnable() { public void run() { creator.createFrame("N70"); }});
        final SDFInternalFrame frame = selected();
        assertTrue(frame.getTitle().startsWith("New SDF "));
        final SDFTree sdfTree = (SDFTree) field(frame, "sdfTree");
        final SDFData data = (SDFData) field(frame, "sdfData");
        SdfFileChooserPanel fcp = (SdfFileChooserPanel) field(frame, "fcp");
        addFromFilesTab(fcp, "/opt/sample/data.txt");
        addFromFilesTab(fcp, "/opt/sample/readme.txt");
        // The total shown for the two sample files.
        assertEquals("74 Bytes", sdfTree.totalSizeLabel.getText());

        onEdt(new Runnable() { public void run() {
            // Rename data.txt in the tree's cell editor
            JTree tree = sdfTree.getTree();
            TreePath path = new TreePath(node(data, "/opt/sample/data.txt").getPath());
            tree.makeVisible(path);
            tree.setSelectionPath(path);
            tree.startEditingAtPath(path);
            // The editor's text field is the first JTextField found under the tree once editing
            // has started.
            find(tree, JTextField.class).get(0).setText("renamed.txt");
            tree.stopEditing();
            // Put readme.txt into a new directory from the popup
            path = new TreePath(node(data, "/opt/sample/readme.txt").getPath());
            tree.setSelectionPath(path);
            // With readme.txt selected, the popup command places it under a new directory; the
            // saved DEST later shows /opt/sample/New/readme.txt.
            sdfTree.actionPerformed(new ActionEvent(tree, 0, "insert directory"));
        }});
        final PackageInformation info = (PackageInformation) field(frame, "sdfInfo");
        onEdt(new Runnable() { public void run() {
            info.nameText.setText("Sample Tools");
            info.versionText.setText("2.1");
            info.descriptionText.setText("Tester's notes\nsecond line");
        }});
        assertTrue(frame.isModified());

        final File out = new File(tmp.getRoot(), "tools.sdf");
        onEdt(new Runnable() { public void run() { frame.save(out); }});
        // The save finishes in the background. The frame is done when it is enabled again and no
        // longer marked new.
        waitFor(() -> frame.isFrameEnabled() && !frame.isNew());
        assertFalse(frame.isModified());
        assertEquals("tools.sdf - Sample Tools", frame.getTitle());
        String text = new String(Files.readAllBytes(out.toPath()));
        // The header's compressed size of 74 equals the tree total shown before the save.
        assertTrue(text, text.startsWith("HEAD CRC=0 SIZE=0 COMPRESSEDSIZE=74 "));
        // Inside quoted values, an apostrophe is written as \' and a line break as \n.
        assertTrue(text, text.contains("NAME='Sample Tools' VERSION='2.1' NOTE='Tester\\'s notes\\nsecond line' HARDWARE=N70"));
        // A rename changes only the destination; the source stays the original file.
        assertTrue(text, text.contains("SRC=/opt/sample/data.txt DEST=/opt/sample/renamed.txt"));
        assertTrue(text, text.contains("SRC=/opt/sample/readme.txt DEST=/opt/sample/New/readme.txt"));

        onEdt(new Runnable() { public void run() {
            try { frame.setClosed(true); } catch (Exception e) { throw new RuntimeException(e); }
            creator.openFrame(out);
        }});
        final SDFInternalFrame opened = selected();
        // The reopened frame stays disabled while it loads, then becomes enabled.
        assertFalse(opened.isFrameEnabled());
        waitFor(() -> opened.isFrameEnabled());
        SDFData openedData = (SDFData) field(opened, "sdfData");
        // The reopened tree must hold the same destination-to-source pairs as the one that was
        // saved.
        assertEquals(leaves(data), leaves(openedData));
        // The new directory reloads as a directory even though it holds a single file.
        assertTrue(node(openedData, "/opt/sample/New").getAllowsChildren());
        PackageInformation openedInfo = (PackageInformation) field(opened, "sdfInfo");
        assertEquals("Sample Tools", openedInfo.getName());
        assertEquals("2.1", openedInfo.getVersion());
        assertEquals("Tester's notes\nsecond line", openedInfo.getDescription());
        assertEquals("N70", openedInfo.getHardwareType());
        assertEquals("tools.sdf - Sample Tools", opened.getTitle());
        assertFalse(opened.isModified());
        assertEquals("74 Bytes", ((SDFTree) field(opened, "sdfTree")).totalSizeLabel.getText());

        onEdt(new Runnable() { public void run() { opened.save(); }});
        waitFor(() -> opened.isFrameEnabled());
        // Saving the reopened frame unchanged must reproduce the file byte for byte.
        assertEquals(text, new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void rpmsTabAddsThePackagesFilesAndRefusesUnknownNames() throws Exception {
        // A stub script installs the sample package before the test, and it must exit with 0.
        assertEquals(0, new ProcessBuilder("stubs/rpm/install-sample-rpm.sh").inheritIO().start().waitFor());
        onEdt(new Runnable() { public void run() { creator.createFrame("Hardware Independent"); }});
        final SDFInternalFrame frame = selected();
        final RPMListPanel rpms = (RPMListPanel) field(frame, "rpmList");
        JButton addButton = null;
        // The panel's Add button is found by its label.
        for (JButton b : find(rpms.getPanel(), JButton.class)) if ("Add".equals(b.getText())) addButton = b;
        final JButton add = addButton;
        onEdt(new Runnable() { public void run() {
            // Showing all installed packages puts the sample package into the list so it can be
            // selected.
            find(rpms.getPanel(), JComboBox.class).get(0).setSelectedItem("All Installed RPMs");
            rpms.list().setSelectedValue("sample-tools-1.0-1.noarch", false);
            add.doClick();
        }});
        waitFor(() -> frame.isFrameEnabled());
        TreeMap<String, String> added = leaves((SDFData) field(frame, "sdfData"));
        // The three files of the package, in sorted order.
        assertEquals("[/opt/sample/data.txt, /opt/sample/readme.txt, /usr/share/doc/sample/README]",
                     added.keySet().toString());

        onEdt(new Runnable() { public void run() {
            // The unknown name is added straight into the list model so it can be selected and
            // added.
            rpms.model().addElement("no-such-rpm");
            rpms.list().setSelectedValue("no-such-rpm", false);
            add.doClick();
        }});
        // The dialog's title and message both begin with "Invalid RPM", which is why the text
        // repeats.
        assertEquals("[Invalid RPM: Invalid RPM: no-such-rpm]", watcher.await(1).toString());
        waitFor(() -> frame.isFrameEnabled());
        // The failed add leaves the tree as it was.
        assertEquals(added, leaves((SDFData) field(frame, "sdfData")));
    }

    @Test
    public void treeRemoveAndDeleteDirectoryKeepPathsAndTotal() throws Exception {
        onEdt(new Runnable() { public void run() { creator.createFrame("Hardware Independent"); }});
        final SDFInternalFrame frame = selected();
        final SDFTree sdfTree = (SDFTree) field(frame, "sdfTree");
        final SDFData data = (SDFData) field(frame, "sdfData");
        onEdt(new Runnable() { public void run() {
            // addFile returns 3, one for each file added.
            assertEquals(3, frame.addFile(new File[] {new File("/opt/sample/data.txt"), new File("/opt/sample/readme.txt"),
                                                      new File("/usr/bin/support.sh")}));
            JTree tree = sdfTree.getTree();
            tree.setSelectionPath(new TreePath(node(data, "/opt/sample/readme.txt").getPath()));
            // This inserts a directory above readme.txt. Deleting that directory next returns
            // readme.txt to /opt/sample, as the leaves below show.
            sdfTree.actionPerformed(new ActionEvent(tree, 0, "insert directory"));
            tree.setSelectionPath(new TreePath(node(data, "/opt/sample/New").getPath()));
            sdfTree.actionPerformed(new ActionEvent(tree, 0, "delete directory"));
            tree.setSelectionPath(new TreePath(node(data, "/opt/sample/data.txt").getPath()));
            sdfTree.actionPerformed(new ActionEvent(tree, 0, "remove"));
            tree.setSelectionPath(new TreePath(node(data, "/usr/bin/support.sh").getPath()));
            // Removing the only file in /usr/bin leaves the empty directory, which getAllFiles
            // then lists as a leaf.
            sdfTree.actionPerformed(new ActionEvent(tree, 0, "remove"));
        }});
        assertEquals("{/opt/sample/readme.txt=/opt/sample/readme.txt, /usr/bin=/usr/bin}", leaves(data).toString());
        // The earlier total of 74 minus this 39 means data.txt accounts for 35 bytes.
        assertEquals("39 Bytes", sdfTree.totalSizeLabel.getText());

        // A popup trigger on release, as some platforms send it, opens the directory popup
        onEdt(new Runnable() { public void run() {
            JTree tree = sdfTree.getTree();
            TreePath opt = new TreePath(node(data, "/opt").getPath());
            tree.makeVisible(opt);
            java.awt.Rectangle r = tree.getPathBounds(opt);
            // A right-button release with the popup-trigger flag set, 2 pixels inside the bounds
            // of the /opt row.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            assertTrue(sdfTree.dirPopup.isVisible());
            sdfTree.dirPopup.setVisible(false);
        }});

        // A stopped save writes nothing; the emptied /usr/bin is not saved as a file
        final File out = new File(tmp.getRoot(), "one.sdf");
        // A worker that is asked to stop before it runs makes internalSave return false, and
        // nothing is written.
        SwingWorker stopped = new SwingWorker() { public Object construct() { return null; } };
        stopped.stopPlease();
        assertFalse(frame.internalSave(out, stopped));
        assertFalse(out.exists());
        final File notADirectory = tmp.newFile("plain");
        // The parent here is a plain file, so the save fails and shows the error dialog.
        onEdt(new Runnable() { public void run() { frame.save(new File(notADirectory, "one.sdf")); }});
        assertEquals("[Save Error: Unable to save file.]", watcher.await(1).toString());
        waitFor(() -> frame.isFrameEnabled());
        onEdt(new Runnable() { public void run() { frame.save(out); }});
        waitFor(() -> frame.isFrameEnabled() && !frame.isNew());
        List<String> lines = Files.readAllLines(out.toPath());
        // One header line and a single item line, for readme.txt.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).contains(" SRC=/opt/sample/readme.txt DEST=/opt/sample/readme.txt "));
    }

    @Test
    public void closingModifiedSdfsAsksToSaveThemAndLeavesTheWindowMenu() throws Exception {
        // Stored so the test can check that closing a frame removes its entry from the Window
        // menu.
        final int items = creator.windowMenu.getItemCount();
        final File copy = tmp.newFile("sample.sdf");
        // The sample SDF is copied into the temporary folder so saving never touches the image.
        Files.copy(new File(IMAGE + "/IBM/update/sdf/NetVista_Sample.sdf").toPath(), copy.toPath(),
                   java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        onEdt(new Runnable() { public void run() { creator.openFrame(copy); }});
        final SDFInternalFrame frame = selected();
        waitFor(() -> frame.isFrameEnabled());
        final String title = "sample.sdf - NetVista_Sample";
        // The newly opened frame adds the last entry of the Window menu, named by its title.
        assertEquals(title, creator.windowMenu.getItem(creator.windowMenu.getItemCount() - 1).getText());
        final PackageInformation info = (PackageInformation) field(frame, "sdfInfo");
        onEdt(new Runnable() { public void run() {
            info.nameText.setText("Renamed");
            // Closing a modified frame opens the save prompt. The new name in the copy then shows
            // that the frame was saved.
            try { frame.setClosed(true); } catch (Exception e) { throw new RuntimeException(e); }
        }});
        assertEquals("[File Modified: " + title + " has been modified. Would you like to save?]",
                     watcher.await(1).toString());
        waitFor(() -> frame.isFrameEnabled());
        assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("NAME='Renamed'"));
        assertEquals(items, creator.windowMenu.getItemCount());

        // A new frame has no file yet: Yes leads to Save As, here onto the existing file
        onEdt(new Runnable() { public void run() { creator.createFrame("Hardware Independent"); }});
        final SDFInternalFrame fresh = selected();
        final String freshTitle = fresh.getTitle();
        // The file the watcher picks in the Save As chooser. It already exists, which causes the
        // Overwrite prompt.
        watcher.chooseFile = copy;
        onEdt(new Runnable() { public void run() {
            fresh.addFile(new File("/opt/sample/data.txt"));
            try { fresh.setClosed(true); } catch (Exception e) { throw new RuntimeException(e); }
        }});
        assertEquals("[File Modified: " + freshTitle + " has been modified. Would you like to save?, "
                     + "File Exists: File Exists. Overwrite?]", watcher.await(2).toString());
        waitFor(() -> fresh.isFrameEnabled());
        String saved = new String(Files.readAllBytes(copy.toPath()));
        // The new frame's content replaced the copy, so the earlier name is gone.
        assertTrue(saved.contains(" DEST=/opt/sample/data.txt ") && !saved.contains("NAME='Renamed'"));
        assertEquals(items, creator.windowMenu.getItemCount());
    }
}
