import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows available files and directories within a file menu panel.
 * Directories may be navigated and files may be selected.  Buttons
 * allow the selected file to be added or the selection to be
 * cleared. The methods from the Action Listener interface specify
 * how to handle each event.
 *
 */

public class MyFileChooserPanel 
    implements ActionListener, ListSelectionListener
{


    // Label which displays how many files or directories are selected.
    protected JLabel selectionSizeLabel;

    // Add Button 
    protected JButton addButton;
    // Clear button to clear the selections
    protected JButton clearButton;

    // Generic Panel
    protected JPanel panel;

    // Number of files selected.
    protected int selectionSize;

    // Label preceding the 'selectionSize' number
    protected static String selectionText 
	= "Selection Size: ";

    // Parent to pass files back to.
    protected MyInternalFrame parent;

    // File chooser to hold the list of files and the file chooser
    // label
    protected MyFileChooser fileChooser;

    /**
     * Constructs a new file chooser panel.
     */
    public MyFileChooserPanel() 
    {
	panel = new JPanel( new BorderLayout() );
	TitledBorder titleBorder = BorderFactory.createTitledBorder(
	    BorderFactory.createEmptyBorder(),
	    "Files");
	titleBorder.setTitleJustification(TitledBorder.CENTER);
	panel.setBorder( titleBorder );


	fileChooser = new MyFileChooser(); 
	// selection listener is needed to check for directories
    	fileChooser.getList().getSelectionModel().addListSelectionListener(this);

	panel.add( fileChooser, BorderLayout.CENTER );

 	Container mainbuttonpanel = new JPanel( new BorderLayout() );
 	mainbuttonpanel.add( createLabelPanel(), BorderLayout.NORTH );
 	// This creates addButton and clearButton, which resetEnablement uses. It must run before any
 	// selection change reaches this listener.
 	mainbuttonpanel.add( createButtonPanel(), BorderLayout.SOUTH );
	panel.add( mainbuttonpanel, BorderLayout.SOUTH );	
    }


    /**
     * Creates the empty panel placed above the buttons.
     */
    protected JPanel createLabelPanel() 
    {
	return new JPanel( new GridLayout(1,1) );
    }

    /**
     * Creates the panel with the add and clear buttons.
     * @return the panel with buttons.
     */
    protected JPanel createButtonPanel() 
    {
 	JPanel buttonsubpanel = new JPanel( new GridLayout(1,2) );

	addButton = new JButton("Add");
	// Both buttons start disabled until a non-directory entry is selected.
	addButton.setEnabled( false );
	addButton.setActionCommand("add");
	addButton.addActionListener(this);
	buttonsubpanel.add( addButton );

	clearButton = new JButton("Clear");
	clearButton.setEnabled( false );
	clearButton.setActionCommand("clear");
	clearButton.addActionListener(this);
	buttonsubpanel.add( clearButton );

 	return buttonsubpanel;	
    }



    /**
     * Gets the file chooser for the panel.
     * @return the file chooser.
     */
    public MyFileChooser getFileChooser() 
    {
	return fileChooser;
    }

    /**
     * Gets the panel containing the file chooser, label and buttons.
     * @return the panel.
     */
    public JPanel getPanel() 
    {
	return panel;
    }

    /**
     * Saves the parent frame so files may be passed from the chooser
     * back to the parent.
     */
    public void setParent( MyInternalFrame parent ) 
    {
	this.parent = parent;
    }

    // ------------------------------- Event Processing ------------------------------

    /**
     * Processes the button press events from the add/clear buttons.
     */
    public void actionPerformed(ActionEvent e)
    {
	if (e.getActionCommand().equals("add")) {
	    // Do not process the event if there are no selections
	    if (fileChooser.getList().isSelectionEmpty() == false) {
		// Do not process the event with no parents
		if (parent != null) {
		    addSelectedFiles();
		}
		// The selection is cleared even when there is no parent. Clearing fires valueChanged,
		// which disables both buttons again.
		fileChooser.getList().clearSelection();
	    }
	}
	else if (e.getActionCommand().equals("clear")) {
	    fileChooser.getList().clearSelection();
	}

    }

    /**
     * Process the add button event by accessing the file selected
     * and passing it back to the parent in the form of a File.
     */
    protected void addSelectedFiles() 
    {
	Object element = fileChooser.getList().getSelectedValue();

	// The selected list entry's string form is taken as the file path.
	File file = new File(element.toString());

	parent.addFile( file );
    }


    /**
     * To enable the buttons, we must catch list selection changes.
     * This method causes the buttons to alter their status
     */
    public void valueChanged( ListSelectionEvent e ) 
    {
	resetEnablement();
    }

    /**
     * Checks to make sure the add and clear buttons are enabled only
     * when a file is selected, and disabled when nothing or a
     * directory is selected.
     */
    public void resetEnablement() 
    {
	if (fileChooser.getList().isSelectionEmpty()) {
	    addButton.setEnabled( false );
	    clearButton.setEnabled( false );
	}
	else  {
	    Object element = fileChooser.getList().getSelectedValue();
	    File file = new File(element.toString());
	    
	    // A selected directory disables Clear as well as Add, so only a selected file can be added
	    // or cleared.
	    if (file.isDirectory()) {
		addButton.setEnabled( false );
		clearButton.setEnabled( false );
	    }
	    else {
		addButton.setEnabled( true );
		clearButton.setEnabled( true );
	    }
	}
    }

}
