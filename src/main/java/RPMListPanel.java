import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * Shows one of several RPM lists, chosen by a combo box, and adds the files of the selected RPMs
 * to the parent frame.
 */
public class RPMListPanel extends MyListPanel
                          implements ActionListener {

  // Members
  private JButton addButton;
  private JButton clearButton;
  private JLabel selectionSizeLabel;
  private DefaultListModel models[]; // Models for various lists
  private int selectionSize; // Size of the selection
  static String selectionText = "Selection Size: ";

  // Constructors
  public RPMListPanel (MyInternalFrame parent) {
    super (parent);

    // Set border text
    TitledBorder b = BorderFactory.createTitledBorder (
      BorderFactory.createEmptyBorder(), "Available RPMs"
    );
    b.setTitleJustification (TitledBorder.CENTER);
    panel.setBorder (b);
  }

  // Initializes the list
  protected void initializeList () {

    // Get properties
    Properties ibmProps = new Properties ();
    try (FileInputStream ibmFIS = new FileInputStream ("/IBM/update/rpm_default.properties")) {
      ibmProps.load (ibmFIS);
    } catch (Exception e) {

      // Missing properties file is ignored
    }
    // Properties layers: custom falls back to installed, which falls back to default, so a key set
    // in the custom file wins. A missing file only leaves its layer empty.
    Properties installedProps = new Properties (ibmProps);
    try (FileInputStream installedFIS = new FileInputStream ("/IBM/update/rpm_installed.properties")) {
      installedProps.load (installedFIS);
    } catch (Exception e) {

      // Missing properties file is ignored
    }
    Properties customProps = new Properties (installedProps);
    try (FileInputStream fis = new FileInputStream ("/IBM/update/rpm_custom.properties")) {
      customProps.load (fis);
    } catch (Exception e) {

      // Missing properties file is ignored
    }
    // Whitespace-separated keys. Each key k names a custom list read from "rpm.k.name" and
    // "rpm.k.list". If absent, there are no custom lists.
    String customKeys = customProps.getProperty ("rpm.custom.keys");
    StringTokenizer customST = null;
    String customStrings[] = null;
    int customStringsLength = 0;
    if (customKeys != null) {
      customST = new StringTokenizer (customKeys);
      customStringsLength = customST.countTokens ();
      customStrings = new String[customStringsLength];
    }

    // Set the names and number of lists
    String listNames[] = new String[customStringsLength + 2];
    listNames[0] = customProps.getProperty ("rpm.installed.name", "All Installed RPMs");
    listNames[1] = customProps.getProperty ("rpm.ibm.name", "IBM Default RPM List");
    for (int i = 0; i < customStringsLength; i++) {
      customStrings[i] = customST.nextToken();
      // The fallback name has no space before the number, so the first unnamed list is "Custom RPM
      // List1".
      listNames[i + 2] = customProps.getProperty (
        "rpm." + customStrings[i] + ".name", "Custom RPM List" + (i + 1)
      );
    }

    // Initialize list models
    models = new DefaultListModel[listNames.length];
    for (int i = 0; i < models.length; i++) {
      models[i] = new DefaultListModel();
    }
    // model is pointed at the target list before each batch of add calls below.
    model = models[0];

    // Get installed contents
    String str = customProps.getProperty ("rpm.installed.list");
    // An explicit installed list in the properties takes the place of querying rpm. A null command
    // output leaves the list empty.
    if (str != null) {
      StringTokenizer st = new StringTokenizer (str);
      while (st.hasMoreTokens()) {
        add (st.nextToken());
      }
    } else {
      String listCommand = "rpm -q -a";
      String[] newStr = MyUtilities.getCommandOutput (listCommand);
      if (newStr != null) {
        for (int i = 0; i < newStr.length; i++) {
          add (newStr[i]);
        }
      }
    }

    // Get IBM contents
    model = models[1];
    str = customProps.getProperty ("rpm.ibm.list");
    if (str != null) {
      StringTokenizer st = new StringTokenizer (str);
      while (st.hasMoreTokens()) {
        add (st.nextToken());
      }
    }

    // Get Custom list contents
    for (int i = 0; i < customStringsLength; i++) {
      model = models[i + 2];
      str = customProps.getProperty ("rpm." + customStrings[i] + ".list");
      if (str != null) {
        StringTokenizer st = new StringTokenizer (str);
        while (st.hasMoreTokens()) {
          add (st.nextToken());
        }
      }
    }

    JComboBox listCombo = new JComboBox (listNames);
    // The IBM list is shown first. model is reset because the custom loop left it on the last
    // custom list.
    listCombo.setSelectedIndex (1);
    model = models[1];

    // Configure listener
    listCombo.addActionListener (this);
    panel.add (listCombo, BorderLayout.NORTH);
  }

  // Override createLabelPanel()
  protected JPanel createLabelPanel () {

    // No selection-size label is built; the panel is an empty one-cell grid.
    selectionSize = 0;

    // Panel
    return new JPanel(new GridLayout(1, 1));
  }

  // Override createButtonPanel()
  protected JPanel createButtonPanel () {
    JPanel answer = new JPanel (new GridLayout (1, 2));

    // Create add button
    addButton = new JButton ("Add");
    // Both buttons stay disabled until a selection exists; see resetEnablement.
    addButton.setEnabled (false);
    addButton.setActionCommand ("add");
    addButton.addActionListener (this);
    answer.add (addButton);

    // Create clear button
    clearButton = new JButton ("Clear");
    clearButton.setEnabled (false);
    clearButton.setActionCommand ("clear");
    clearButton.addActionListener (this);
    answer.add (clearButton);

    return answer;
  }

  // Implements ActionListener
  public void actionPerformed (ActionEvent e) {
    // Only the buttons set "add" and "clear". Any other command is taken to come from the combo
    // box, hence the cast.
    if (e.getActionCommand().equals ("add")) {
      if (!list.isSelectionEmpty()) {
        if (parent != null) {
          addSelectedFiles ();
        }
        // Clear selection
        list.clearSelection ();
      }
    } else if (e.getActionCommand().equals ("clear")) {

      // Clear selection
      list.clearSelection ();
    } else {

      // Change shown list
      JComboBox listCombo = (JComboBox)e.getSource();
      model = models[listCombo.getSelectedIndex()];
      try {
        list.setModel (model);
      } catch (Exception exc) {
      }
    }
  }

  // Adds currently selected files
  private void addSelectedFiles () {
    // Get list objects
    final MyInternalFrame myFrame = parent;
    // Ticks every 100 ms after a 1 s start delay. Its listener is attached only after the worker
    // exists.
    final Timer myTimer = new Timer (100, null);
    myTimer.setInitialDelay (1000);
    final JOptionPane myOptionPane = new JOptionPane (
      "Files Added: 0",
      JOptionPane.INFORMATION_MESSAGE,
      JOptionPane.OK_CANCEL_OPTION,
      null,
      new String[]{"Cancel"}
    );
    final JDialog d = myOptionPane.createDialog (parent, "Adding Files to SDF");
    // Non-modal, so the work and the progress ticks go on while it is shown.
    d.setModal (false);

    // Disable frame until operation is complete
    myFrame.disableFrame ();

    // Create runner that adds files to SDF
    final Object selections[] = list.getSelectedValues();
    SwingWorker sw = new SwingWorker() {

      public Object construct () {

        // Number of files added so far
        int filesAdded = 0;
        setValue(new Integer(filesAdded));

        // List Output of each Selection
        for (int i = 0; i < selections.length && !stopNow(); i++) {
          String listCommand = "rpm -q -l " + selections[i];
          String listOutput[] = MyUtilities.getCommandOutput (listCommand);
          // Null or empty output, or rpm's message in place of a file path, counts as an invalid
          // RPM. The timer is paused while the warning is up.
          if ((listOutput != null) && (listOutput.length > 0) && listOutput[0].startsWith ("/")) {
            for (int j = 0; j < listOutput.length; j++) {

              // Check for interruption
              Thread.currentThread().yield ();
              // Checked once per listed file.
              if (stopNow()) {
                break;
              }

              // Instance of listItem
              File file = new File (listOutput[j]);

              // Add file if it is contained within the base directory
              File ctsBase = new File (myFrame.getBaseDir() + listOutput[j]);
              try {
                if (ctsBase.exists()) {
                  AddFileRunner afr = new AddFileRunner (myFrame, file);
                  try {
                    // Runs the add on the event thread and waits, so the count is read only after
                    // it finishes. On failure it falls back to a direct addFile.
                    SwingUtilities.invokeAndWait (afr);
                    filesAdded += afr.numberFilesAdded();
                  } catch (Exception exc) {
                    filesAdded += myFrame.addFile (new File (listOutput[j]));
                  }
                  // The stored value feeds the cancel message in finished().
                  setValue (new Integer (filesAdded));
                }
              } catch (Exception e) {

                // File is skipped
              }
            }

          } else {
            myTimer.stop();
            final Object invalid = selections[i];
            // The warning is shown on the event thread; the work waits for it.
            try {
              SwingUtilities.invokeAndWait (new Runnable() { public void run() {
                JOptionPane.showMessageDialog(
                  myFrame, "Invalid RPM: " + invalid, "Invalid RPM",
                  JOptionPane.WARNING_MESSAGE, null
                );
              }});
            } catch (Exception exc) {
            }
            myTimer.start();
          }
        }
        return new Integer (filesAdded);
      }

      // Actions to perform when finshed
      public void finished() {

        // Stop timer
        myTimer.stop ();

        // Hide dialog
        d.hide ();

        // Stop operation?
        if (stopNow ()) {
          JOptionPane.showMessageDialog (
            myFrame, "User canceled add operation.\n" + getValue() +
            " files were added", "Operation Canceled", JOptionPane.WARNING_MESSAGE);
        }

        // Reset frame after operation is complete
        myFrame.enableFrame ();

        // Update the size bar
        myFrame.updateTotalSize ();
      }
    };

    // Start worker thread and timer
    myTimer.addActionListener (new TimerListener (d, myOptionPane, null, myTimer, sw));
    sw.start ();
    myTimer.start ();
  }

  // Implements ListSelectionListener
  public void valueChanged (ListSelectionEvent e) {
    resetEnablement();
  }

  // Resets button enablement
  public void resetEnablement () {
    // Both buttons are enabled exactly when the list has a selection.
    if (list.isSelectionEmpty()) {
      addButton.setEnabled (false);
      clearButton.setEnabled (false);
    } else {
      addButton.setEnabled (true);
      clearButton.setEnabled (true);
    }
  }
}
// class RPMListPanel
