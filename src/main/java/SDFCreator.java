import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SDFCreator extends MyCreator implements IDFSDFConstants {

  // Constructors
  public SDFCreator () {
    // A null prefix is what main passes when no argument is given.
    this (null);
  }
  public SDFCreator (String prefix) {
    super (prefix);

    // Title
    setTitle ("Software Description File Creator");
  }

  // Implementations of abstract methods
  protected final JMenuItem createNewMenuItem () {

    // A JMenu is returned as the "New" item, so it opens as a submenu of frame types.
    JMenu answer = new JMenu ("New");
    answer.setMnemonic (KeyEvent.VK_N);

    // Hardware Independent menu item
    JMenuItem temp = new JMenuItem ("Hardware Independent");
    temp.setMnemonic (KeyEvent.VK_I);
    temp.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        // The type string given to the frame is the same as the menu label.
        createFrame ("Hardware Independent");
      }
    });
    answer.add (temp);

    // N70 menu item
    temp = new JMenuItem ("N70");
    temp.setMnemonic (KeyEvent.VK_7);
    temp.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        createFrame ("N70");
      }
    });
    answer.add (temp);

    // 2x00 menu item
    temp = new JMenuItem ("2x00");
    temp.setMnemonic (KeyEvent.VK_2);
    temp.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent e) {
        createFrame ("2x00");
      }
    });
    answer.add (temp);

    return answer;
  }
  protected final void createAdditionalMenus (JMenuBar mb) {

    // Do nothing
  }
  protected final void createFrame (String type) {

    // create a new internal frame and display it
    SDFInternalFrame mif = new SDFInternalFrame (type, this);
    // A frame whose display() fails is dropped and never added to the desktop.
    if (!mif.display ()) {

      // display() failed
      mif = null;
    } else {

      // Everything is good (display() did not fail), so show the frame and
      // add it to the desktop
      mif.setVisible (true);
      desktop.add (mif);
      try {
        // Selected only after it is on the desktop. A veto is just printed.
        mif.setSelected (true);
      } catch (PropertyVetoException d) {
        d.printStackTrace ();
      }
    }
  }
  protected final void openFrame (File file) {
    SDFInternalFrame mif = new SDFInternalFrame (file, this);
    // Opened frames start disabled, unlike newly created ones. A veto is ignored here.
    mif.disableFrame ();
    mif.setVisible (true);
    desktop.add (mif);
    try {
      mif.setSelected (true);
    } catch (PropertyVetoException d) {
    }
  }
  protected final JFileChooser createFileChooser () {

    // Set default directory for file chooser
    defaultDirectory =
      new File (MyCreator.getBaseDir() + "/IBM/update/sdf");

    // Create the file chooser and set its properties
    JFileChooser answer = new JFileChooser ();
    answer.setFileFilter (
      new IDFSDFFileFilter (
        new String[] { "sdf" },
        "Software Description Files (*.sdf)",
        MyCreator.getBaseDir()
      )
    );
    return answer;
  }
  protected final File verifyFileSelection (File file) {

    // Fix filename
    File answer = file;
    // Case-sensitive check: "x.SDF" becomes "x.SDF.sdf".
    if (!answer.getName().endsWith (".sdf")) {
      answer = new File (answer.getAbsolutePath() + ".sdf");
    }

    return answer;
  }

  // Creator main
  public static final void main (String args[]) {
    Component creator = null;
    // Only the first argument is used, as the base directory prefix.
    if (args.length > 0) {

      // Use custom base directory prefix
      creator = new SDFCreator (args[0]);
    } else {

      // Use default base directory prefix
      creator = new SDFCreator ();
    }
    creator.setVisible (true);
  }
}
