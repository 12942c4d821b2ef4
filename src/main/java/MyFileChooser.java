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

	// Hide the buttons above the file list
	Container curc = (Container) getComponent(1);
	// Components are addressed by index in the look-and-feel's chooser layout. A different layout
	// changes these indices, and the casts or lookups then fail at construction.
	curc.getComponent(0).setVisible(false);
        for (int i = 8; i < 14; i++) {
	    curc.getComponent(i).setVisible(false);
	}

	curc = (Container) getComponent(5);
	curc.getComponent(0).setVisible(false);
	curc.getComponent(4).setVisible(false);

	// panel 1 under the cards
	Container curcHoriz = (Container) curc.getComponent(1);
	curcHoriz.getComponent(0).setVisible(false);
	curcHoriz.getComponent(1).setVisible(false);

	// Hide filter
	curcHoriz = (Container) ((Container) getComponent(5)).getComponent(3);
	curcHoriz.getComponent(0).setVisible(false);
	curcHoriz.getComponent(1).setVisible(false);
	curcHoriz.getComponent(2).setVisible(false);
	
	// Hide the top panel with buttons
	getComponent(0).setVisible(false);

	// Hide the bottom panel
	getComponent(6).setVisible(false);
	
	setMinimumSize(new Dimension(300, 150));

	// Pull out the JList for our use
	// Just poking around in the JComponents till it looks right.
	mylist = (JList) ((Container) 
				    ((Container) 
				     ((Container) 
				      ((Container) getComponent(3)).getComponent(0))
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
