import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/** 
 * File chooser with its control buttons and most of its panels
 * hidden, exposing only the file list.
 *
 */

public class MyFileChooser
    extends JFileChooser
{ 

    /** List which allows a single file selection */
    private JList mylist;

    /**
     * Constructs a new file chooser.
     */
    public MyFileChooser() 
    {
	// Change the button panel so that 'Open' button is removed.
	setControlButtonsAreShown(false);

	// Hide the buttons above the file list, all but Up One Level; the folder combo stays
	Container curc = (Container) ((Container) getComponent(0)).getComponent(0);
	// Components are addressed by index in the Metal look-and-feel's chooser layout: the top
	// panel, the accessory panel, the file pane and the bottom panel.
        for (int i = 1; i < curc.getComponentCount(); i++) {
	    curc.getComponent(i).setVisible(false);
	}

	// Hide the bottom panel with the file name and filter rows
	getComponent(3).setVisible(false);
	
	setMinimumSize(new Dimension(300, 150));

	// Pull out the JList for our use
	// Just poking around in the JComponents till it looks right.
	mylist = (JList) ((Container) 
				    ((Container) 
				     ((Container) 
				      ((Container) getComponent(2)).getComponent(0))
				     .getComponent(0))
				    .getComponent(0)).getComponent(0);

	// With single selection, getSelectedValue returns the only selected entry.
	mylist.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

    }


    /**
     * List which allows a single file selection.
     */
    public JList getList() 
    {
	return mylist;
    }



}
