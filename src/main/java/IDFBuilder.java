/*
 * Desktop window that creates and opens image description files (.idf) as internal frames,
 * building on MyCreator's desktop, menus and file chooser hooks. Each entry in the New submenu
 * calls createFrame with its own label as the hardware type. openFrame does the same for an
 * existing file. Both add the frame to the desktop only when its display() returns true. An Option
 * menu starts a companion SDFCreator once and reuses it afterwards.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class IDFBuilder extends MyCreator implements IDFSDFConstants {

    /**
     * Created on the first launchSDFCreator call and kept, so later launches reuse the same
     * window.
     */
    private SDFCreator sdfCreatorProgram = null;

    public IDFBuilder() {
        this(null);
    }

    public IDFBuilder(String baseDir) {
        super(baseDir);
        setTitle("Image Description File Builder");
    }

    /**
     * Returns a JMenu, which is a JMenuItem subclass, so the caller can place it as a submenu.
     */
    protected final JMenuItem createNewMenuItem() {
        JMenuItem menuItem;
        JMenu newMenu = new JMenu("New");
        newMenu.setMnemonic(KeyEvent.VK_N);
        menuItem = new JMenuItem("N70");
        menuItem.setMnemonic(KeyEvent.VK_7);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This label becomes the new frame's hardware type through the IDFInternalFrame
                // constructor.
                createFrame("N70");
            }
        });
        newMenu.add(menuItem);

        menuItem = new JMenuItem("2x00");
        menuItem.setMnemonic(KeyEvent.VK_2);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createFrame("2x00");
            }
        });
        newMenu.add(menuItem);

        return newMenu;
    }

    protected final void createAdditionalMenus(JMenuBar menuBar) {

        // "Option" menu
        JMenuItem menuItem;
        JMenu optionMenu = new JMenu("Option");

        optionMenu.setMnemonic(KeyEvent.VK_O);

        menuItem = new JMenuItem("SDF Creator");
        menuItem.setMnemonic(KeyEvent.VK_S);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchSDFCreator();
            }
        });
        optionMenu.add(menuItem);

        menuBar.add(optionMenu);
    }

    private void launchSDFCreator() {
        if (sdfCreatorProgram == null) {
            sdfCreatorProgram = new SDFCreator(MyCreator.getBaseDir());
            sdfCreatorProgram.setExitApplicationOnClose(false);
            sdfCreatorProgram.setVisible(true);
        } else {
            // Reuses the existing instance: it is made visible again and raised above other
            // windows with toFront.
            sdfCreatorProgram.setVisible(true);
            sdfCreatorProgram.toFront();
        }
    }

    protected final void createFrame(String hardwareType) {
        IDFInternalFrame frame = new IDFInternalFrame(hardwareType, this);
        // When display() is false the frame is dropped and never added to the desktop.
        if (!frame.display())
            frame = null;
        else {
            frame.setVisible(true);
            desktop.add(frame);
            try {
                // Selecting the frame can be vetoed by a listener. A veto is only printed here,
                // and the frame stays on the desktop.
                frame.setSelected(true);
            } catch (PropertyVetoException e) {
                e.printStackTrace();
            }
        }
    }

    protected final void openFrame(File file) {
        IDFInternalFrame frame = new IDFInternalFrame(file, this);
        if (!frame.display())
            frame = null;
        else {
            frame.setVisible(true);
            desktop.add(frame);
            try {
                // Unlike createFrame, a veto here is ignored without output.
                frame.setSelected(true);
            } catch (PropertyVetoException e) {
            }
        }
    }

    protected final JFileChooser createFileChooser() {
        // Sets the inherited defaultDirectory to a fixed idf folder path under the base directory.
        // The chooser itself is created without a start directory.
        defaultDirectory = new File(MyCreator.getBaseDir() + "/IBM/update/idf");
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new MyFileFilter(
                new String[]{"idf"}, "Image Description Files (*.idf)", MyCreator.getBaseDir()));
        return fc;
    }

    /**
     * Appends .idf when the name lacks it: /tmp/pkg becomes /tmp/pkg.idf. The check is
     * case-sensitive, so pkg.IDF becomes pkg.IDF.idf.
     */
    protected final File verifyFileSelection(File selectedFile) {
        File selectedFileReturned = selectedFile;
        if (!selectedFile.getName().endsWith(".idf")) {
            selectedFileReturned = new File(selectedFile.getAbsolutePath() + ".idf");
        }
        return selectedFileReturned;
    }

    public static final void main(String args[]) {
        IDFBuilder creator;
        // An optional first argument is the base directory; without it the one-argument
        // constructor receives null.
        if (args.length > 0)
            creator = new IDFBuilder(args[0]);
        else
            creator = new IDFBuilder();
        creator.setVisible(true);
    }
}
