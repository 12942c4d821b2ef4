import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * <B>Name:</B> IDFListPanel 
 *
 * IDF list panel class.
 *
 */
public class IDFListPanel
extends MyListPanel
implements ActionListener, IDFSDFConstants {
	/**
	 * Taken from a text field created at class load, so the required lists use the look and feel's
	 * disabled text colour as it was at that moment.
	 */
	private static final Color DISABLED_TEXT_COLOR = new JTextField().getDisabledTextColor();
	
	
	// hardware independent required IDI's to put in IDF, in a vector for use with the list component
	private static Vector requiredHardwareIndependentIdiVector;
	// total size of the hardware independent SDFs
	private static int requiredHardwareIndependentIdiTotalSize;
	// The required 2x00 IDI's (current hardware type only)
	private static Vector requiredHardware2x00PeerCurrentIdiVector;
	// total size of the required 2x00 IDI's (current hardware type only)
	private static int requiredHardware2x00PeerCurrentIdiTotalSize;
	
	// The required 2x00 IDI's + 2x00 peers N70 boot SDFs
	private static Vector requiredHardware2x00PeerAllIdiVector;
	// total size of the required 2x00 IDI's + 2x00 peers N70 boot SDFs
	private static int requiredHardware2x00PeerAllIdiTotalSize;
	
	// The required N70 IDI's (current hardware type only)
	private static Vector requiredHardwareN70PeerCurrentIdiVector;
	// total size of the required N70 IDI's (current hardware type only)
	private static int requiredHardwareN70PeerCurrentIdiTotalSize;
	
	// The required N70 IDI's + N70 peers 2x00 boot SDFs
	private static Vector requiredHardwareN70PeerAllIdiVector;
	// total size of the required N70 IDI's + N70 peers 2x00 boot SDFs
	private static int requiredHardwareN70PeerAllIdiTotalSize;
	
	static {
		// initialize vectors
		buildRequiredIDIVectors();
	}
	
	/**
	 * Fills the static required vectors and their compressed-size totals. Each hardware type has a
	 * Current variant and an All variant; the All variant is the Current items followed by the
	 * other hardware type's peer boot items.
	 */
	private static final void buildRequiredIDIVectors() {
		// hardware independent SDFs
		requiredHardwareIndependentIdiVector = new Vector(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY.length);
		requiredHardwareIndependentIdiTotalSize = 0;
		
		// [2x00] primary, current hardware type only
		requiredHardware2x00PeerCurrentIdiVector = new Vector(REQUIRED_SDFS_HARDWARE_2X00_ARRAY.length);
		requiredHardware2x00PeerCurrentIdiTotalSize = 0;

		// [2x00] primary plus N70 peer boot SDFs
		requiredHardware2x00PeerAllIdiVector = new Vector(REQUIRED_SDFS_HARDWARE_2X00_ARRAY.length + HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY.length);
		requiredHardware2x00PeerAllIdiTotalSize = 0;

		// [N70] primary, current hardware type only
		requiredHardwareN70PeerCurrentIdiVector = new Vector(REQUIRED_SDFS_HARDWARE_N70_ARRAY.length);
		requiredHardwareN70PeerCurrentIdiTotalSize = 0;

		// [N70] primary plus 2x00 peer boot SDFs
		requiredHardwareN70PeerAllIdiVector = new Vector(REQUIRED_SDFS_HARDWARE_N70_ARRAY.length + HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY.length);
		requiredHardwareN70PeerAllIdiTotalSize = 0;
		
		// build the hardware independent IDI vector and determine its size
		for(int i = 0; i < REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY.length; ++i) {
			MyDescriptionItem item = new ImageDescriptionItem(REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY[i]);
			requiredHardwareIndependentIdiVector.add(item);
			// refresh() must run before CompressedSize() so the size reflects the item's current
			// state. This runs once at class load, so the required totals stay fixed for every
			// panel built afterwards.
			item.refresh();
			requiredHardwareIndependentIdiTotalSize += item.CompressedSize();
		}

		// build the hardware dependant [2x00 primary] vectors and determine the sizes
		for(int i = 0; i < REQUIRED_SDFS_HARDWARE_2X00_ARRAY.length; ++i) {
			MyDescriptionItem item = new ImageDescriptionItem(REQUIRED_SDFS_HARDWARE_2X00_ARRAY[i]);
			requiredHardware2x00PeerCurrentIdiVector.add(item);
			// The same item object goes into both the Current and All vectors. It is refreshed
			// only once, and its size counts toward both totals.
			requiredHardware2x00PeerAllIdiVector.add(item);
			item.refresh();
			requiredHardware2x00PeerCurrentIdiTotalSize += item.CompressedSize();
			// The All total always equals the Current total plus the peer boot sizes appended
			// below. For example, a Current total of 30 plus peer boot items of 20 gives an All
			// total of 50.
			requiredHardware2x00PeerAllIdiTotalSize += item.CompressedSize();			
		}
		
		// append the N70 peer boot IDI's to the [2x00 primary] all hardware types vector
		for(int i = 0; i < HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY.length; ++i) {
			MyDescriptionItem item = new ImageDescriptionItem(HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY[i]);
			requiredHardware2x00PeerAllIdiVector.add(item);
			item.refresh();
			requiredHardware2x00PeerAllIdiTotalSize += item.CompressedSize();			
		}
		
		// build the hardware dependant [N70 primary] vectors and determine the sizes
		for(int i = 0; i < REQUIRED_SDFS_HARDWARE_N70_ARRAY.length; ++i) {
			MyDescriptionItem item = new ImageDescriptionItem(REQUIRED_SDFS_HARDWARE_N70_ARRAY[i]);
			requiredHardwareN70PeerCurrentIdiVector.add(item);
			requiredHardwareN70PeerAllIdiVector.add(item);
			item.refresh();
			requiredHardwareN70PeerCurrentIdiTotalSize += item.CompressedSize();
			requiredHardwareN70PeerAllIdiTotalSize += item.CompressedSize();						
		}
		
		// append the 2x00 peer boot IDI's to the [N70 primary] all hardware types vector
		for(int i = 0; i < HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY.length; ++i) {
			MyDescriptionItem item = new ImageDescriptionItem(HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY[i]);
			requiredHardwareN70PeerAllIdiVector.add(item);
			item.refresh();
			requiredHardwareN70PeerAllIdiTotalSize += item.CompressedSize();			
		}
	}
	
	
	
	/**
	 * The hardware type 2x00 vs N70
	 */
	private String hardwareType;
	/**
	 * The returning peer support type indicator (Current vs All hardware types).
	 */
	private String peerBootSupportType;
	
	private static final String DEFAULT_PEER_BOOT_SUPPORT_TYPE = "Current hardware type";
	
	/**
	 * the buttons
	 */
	private JButton removeButton;
	private JButton clearButton;
	private JButton upButton;
	private JButton downButton;
	
	/**
	 * Panels:-
	 * Required SDFs (HI and HS), Optional SDFs and Buttons
	 */
	private JPanel requiredHIPanel;
	private JPanel requiredHSPanel;

	/**
	 * CardLayout switches between the following based on current hardware type
	 * and peer boot support
	 */
	private CardLayout requiredHSPanelDeck;
	private JPanel required2X00PeerSupportCurrentPanel;
	private JPanel required2X00PeerSupportAllPanel;
	private JPanel requiredN70PeerSupportCurrentPanel;
	private JPanel requiredN70PeerSupportAllPanel;
	
	private JPanel optionalPanel;
	/**
	 * Lists...
	 */
	private JList requiredHIList;
	private JList required2X00PeerSupportCurrentList;
	private JList required2X00PeerSupportAllList;
	private JList requiredN70PeerSupportCurrentList;
	private JList requiredN70PeerSupportAllList;
	private JList optionalList;
	
	/**
	 * Underlying data
	 */
	private DefaultListModel optionalListModel;
	
	/**
	 * Scroll panes
	 */
	private JScrollPane requiredHIScrollPane;
	private JScrollPane required2X00PeerSupportCurrentScrollPane;
	private JScrollPane required2X00PeerSupportAllScrollPane;
	private JScrollPane requiredN70PeerSupportCurrentScrollPane;
	private JScrollPane requiredN70PeerSupportAllScrollPane;
	private JScrollPane optionalScrollPane;
	
	/**
	 * Sizes...
	 */
	private int requiredHISize;
	private int required2X00PeerSupportCurrentSize;
	private int required2X00PeerSupportAllSize;
	private int requiredN70PeerSupportCurrentSize;
	private int requiredN70PeerSupportAllSize;
	private int optionalSize;
	private int selectionSize;
	private long totalSize;
	
	static String selectionText = "Estimated Selection Size: ";
	static String totalText = "Estimated Total Size: ";
	
	private JLabel selectionSizeLabel;
	private JLabel totalSizeLabel;
	
	// required SDF label
	private static final String REQUIRED_HI_TEXT = MyCreator.rb.getString("SDF.Required.HardwareIndependent.Label");
	private static final String REQUIRED_HS_TEXT = MyCreator.rb.getString("SDF.Required.HardwareSpecific.Label");
	private static final String OPTIONAL_TEXT = MyCreator.rb.getString("SDF.Optional.Label");
	// hardware dependent section(s) labels
	private static final String REQUIRED_HS_2X00_TEXT = MessageFormat.format(REQUIRED_HS_TEXT, "2x00");
	private static final String REQUIRED_HS_N70_TEXT = MessageFormat.format(REQUIRED_HS_TEXT, "N70");

	/**
	 * Labels for required/optional lists
	 */
	private JLabel requiredHILabel;
	private JLabel requiredHS2X00Label;
	private JLabel requiredHSN70Label;
	private JLabel optionalLabel;
	
	/**
	 * Constants of minimum width/height for lists
	 */
	private static final int MINIMUM_LIST_WIDTH = 100;
	private static final int MINIMUM_LIST_HEIGHT_MULTIPLIER = 18;
	
	

	public IDFListPanel(MyInternalFrame parent, ImageDescriptionFile idfFile, String desiredHardwareType) {
		this.parent = parent;
		// A new panel starts unmodified, including one loaded from a file.
		this.modified = false;
		
		// minimum width of the required and optional lists
		final int minimumListWidth = MINIMUM_LIST_WIDTH;
		
		/**
		 * we begin construction with the optional list,
		 */
		optionalListModel = new DefaultListModel();
		optionalList = new JList(optionalListModel);
		/**
		 * and build panel for hardware independent IDIs
		 */
		requiredHIPanel = new JPanel(new GridBagLayout());
		requiredHILabel = new JLabel(REQUIRED_HI_TEXT);
		requiredHIList = new JList(requiredHardwareIndependentIdiVector);
		int visibleRows = REQUIRED_SDFS_HARDWARE_INDEPENDENT_ARRAY.length;
		requiredHIList.setVisibleRowCount(visibleRows);
		requiredHIList.getSelectionModel().addListSelectionListener(this);
		requiredHIList.setCellRenderer(new RequiredSDFListCellRenderer(this));
		requiredHIScrollPane = new JScrollPane(requiredHIList);
		// Minimum height is 18 pixels per visible row, e.g. 5 rows give 90 pixels.
		requiredHIScrollPane.setMinimumSize(new Dimension(minimumListWidth, visibleRows * MINIMUM_LIST_HEIGHT_MULTIPLIER));
		
		GBLHelper.add(requiredHIPanel, requiredHILabel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(requiredHIPanel, requiredHIScrollPane, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);

		/**
		 * then the hardware specific panels, one per hardware type and peer boot support type
		 */
		int requiredHSVisibleRows = getRequiredHSVisibleRowCount();
		
		required2X00PeerSupportCurrentPanel = new JPanel(new GridBagLayout());
		requiredHS2X00Label = new JLabel(REQUIRED_HS_2X00_TEXT);
		required2X00PeerSupportCurrentList = new JList(requiredHardware2x00PeerCurrentIdiVector);
		visibleRows = requiredHSVisibleRows;
		required2X00PeerSupportCurrentList.setVisibleRowCount(visibleRows);
		required2X00PeerSupportCurrentList.getSelectionModel().addListSelectionListener(this);
		required2X00PeerSupportCurrentList.setCellRenderer(new RequiredSDFListCellRenderer(this));
		required2X00PeerSupportCurrentScrollPane = new JScrollPane(required2X00PeerSupportCurrentList);
		required2X00PeerSupportCurrentScrollPane.setMinimumSize(new Dimension(minimumListWidth, visibleRows * MINIMUM_LIST_HEIGHT_MULTIPLIER));


		GBLHelper.add(required2X00PeerSupportCurrentPanel, requiredHS2X00Label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(required2X00PeerSupportCurrentPanel, required2X00PeerSupportCurrentScrollPane, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		
		required2X00PeerSupportAllPanel = new JPanel(new GridBagLayout());
		requiredHS2X00Label = new JLabel(REQUIRED_HS_2X00_TEXT);
		required2X00PeerSupportAllList = new JList(requiredHardware2x00PeerAllIdiVector);
		visibleRows = requiredHSVisibleRows;
		required2X00PeerSupportAllList.setVisibleRowCount(visibleRows);
		required2X00PeerSupportAllList.getSelectionModel().addListSelectionListener(this);
		required2X00PeerSupportAllList.setCellRenderer(new RequiredSDFListCellRenderer(this));
		required2X00PeerSupportAllScrollPane = new JScrollPane(required2X00PeerSupportAllList);
		required2X00PeerSupportAllScrollPane.setMinimumSize(new Dimension(minimumListWidth, visibleRows * MINIMUM_LIST_HEIGHT_MULTIPLIER));


		GBLHelper.add(required2X00PeerSupportAllPanel, requiredHS2X00Label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(required2X00PeerSupportAllPanel, required2X00PeerSupportAllScrollPane, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		
		requiredN70PeerSupportCurrentPanel = new JPanel(new GridBagLayout());
		requiredHSN70Label = new JLabel(REQUIRED_HS_N70_TEXT);
		requiredN70PeerSupportCurrentList = new JList(requiredHardwareN70PeerCurrentIdiVector);
		visibleRows = requiredHSVisibleRows;
		requiredN70PeerSupportCurrentList.setVisibleRowCount(visibleRows);
		requiredN70PeerSupportCurrentList.getSelectionModel().addListSelectionListener(this);
		requiredN70PeerSupportCurrentList.setCellRenderer(new RequiredSDFListCellRenderer(this));
		requiredN70PeerSupportCurrentScrollPane = new JScrollPane(requiredN70PeerSupportCurrentList);
		requiredN70PeerSupportCurrentScrollPane.setMinimumSize(new Dimension(minimumListWidth, visibleRows * MINIMUM_LIST_HEIGHT_MULTIPLIER));


		GBLHelper.add(requiredN70PeerSupportCurrentPanel, requiredHSN70Label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(requiredN70PeerSupportCurrentPanel, requiredN70PeerSupportCurrentScrollPane, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);

		requiredN70PeerSupportAllPanel = new JPanel(new GridBagLayout());
		requiredHSN70Label = new JLabel(REQUIRED_HS_N70_TEXT);
		requiredN70PeerSupportAllList = new JList(requiredHardwareN70PeerAllIdiVector);
		visibleRows = requiredHSVisibleRows;
		requiredN70PeerSupportAllList.setVisibleRowCount(visibleRows);
		requiredN70PeerSupportAllList.getSelectionModel().addListSelectionListener(this);
		requiredN70PeerSupportAllList.setCellRenderer(new RequiredSDFListCellRenderer(this));
		requiredN70PeerSupportAllScrollPane = new JScrollPane(requiredN70PeerSupportAllList);
		requiredN70PeerSupportAllScrollPane.setMinimumSize(new Dimension(minimumListWidth, visibleRows * MINIMUM_LIST_HEIGHT_MULTIPLIER));


		GBLHelper.add(requiredN70PeerSupportAllPanel, requiredHSN70Label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(requiredN70PeerSupportAllPanel, requiredN70PeerSupportAllScrollPane, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);

		// set up ability to switch from one required HS to another
		requiredHSPanelDeck = new CardLayout();
		requiredHSPanel = new JPanel(requiredHSPanelDeck);
		// Card names are the hardware type followed directly by the peer boot support type, e.g.
		// "2x00" + "Current hardware type". show() at construction and in
		// useRequiredHardwareSpecificList builds the key the same way, so these four strings must
		// keep that exact concatenated form.
		requiredHSPanel.add(required2X00PeerSupportCurrentPanel, "2x00Current hardware type");
		requiredHSPanel.add(required2X00PeerSupportAllPanel, "2x00All hardware types");
		requiredHSPanel.add(requiredN70PeerSupportCurrentPanel, "N70Current hardware type");
		requiredHSPanel.add(requiredN70PeerSupportAllPanel, "N70All hardware types");
		
		/**
		 * next the optional section
		 */
		optionalPanel = new JPanel(new BorderLayout());
		optionalLabel = new JLabel(OPTIONAL_TEXT);
		// add list selection listener
		optionalList.getSelectionModel().addListSelectionListener(this);
		JComponent component = new JScrollPane(optionalList);
		// Fixed minimum height of 50 pixels for the optional list, independent of its row count.
		component.setMinimumSize(new Dimension(MINIMUM_LIST_WIDTH, 50));
		optionalPanel.add(component, BorderLayout.CENTER);
	
		/**
		 * put the required and optional panels together
		 */
		JPanel combinedPanel = new JPanel(new GridBagLayout());
		// stick up required hardware independent and specific sections
		GBLHelper.add(combinedPanel, requiredHIPanel, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		GBLHelper.add(combinedPanel, requiredHSPanel, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
		// stick in optional section
		GBLHelper.add(combinedPanel, optionalLabel, 0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);
		// Only the optional panel has a vertical weight, so it takes all extra height while the
		// required sections keep their preferred height. The empty grid rows 2 and 3 take no
		// space.
		GBLHelper.add(combinedPanel, optionalPanel, 0, 5, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);
		
		// now add label, list and button panel
		panel = new JPanel(new BorderLayout());
		// add the required and optional combination panel
		panel.add(combinedPanel, BorderLayout.CENTER);
		
		actionPanel = new JPanel(new BorderLayout());
		JPanel labelPanel = createLabelPanel();
		actionPanel.add(labelPanel, BorderLayout.NORTH);
		JPanel buttonPanel = createButtonPanel();
		actionPanel.add(buttonPanel, BorderLayout.SOUTH);
		panel.add(actionPanel, BorderLayout.SOUTH);
		
		// border the panel
		TitledBorder wrapperPanelBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), "IDF Package Contents");
		// center justify this border
		wrapperPanelBorder.setTitleJustification(TitledBorder.CENTER);
		panel.setBorder(wrapperPanelBorder);
		
		// if no IDF file defined, use the desired hardware type
		if(idfFile == null) {
			// hardwareType and peerBootSupportType must be set before updateTotalSize runs below,
			// because getTotalSize calls equals on both.
			this.hardwareType = desiredHardwareType;
			// default to "Current hardware type"
			peerBootSupportType = DEFAULT_PEER_BOOT_SUPPORT_TYPE;
		} else {
			// load up from idfFile
			this.hardwareType = idfFile.getHardwareType();
			this.peerBootSupportType = idfFile.getPeerBootSupportType();
			// load it
			loadOptionalItems(idfFile);
		}
		/**
		 * Show the version of required HS for the hardware type in use.
		 */		
		requiredHSPanelDeck.show(requiredHSPanel, hardwareType + peerBootSupportType);
		// and the size of the IDF...
		updateTotalSize();
	}
	
	private int getRequiredHSVisibleRowCount() {
		// All four hardware specific lists share the larger of the two All lengths as their row
		// count. For example, lengths 3 + 2 and 4 + 0 give 5 rows, so switching cards keeps the
		// same height.
		return Math.max(REQUIRED_SDFS_HARDWARE_2X00_ARRAY.length + HARDWARE_2X00_PEER_N70_BOOT_SDFS_ARRAY.length,
				REQUIRED_SDFS_HARDWARE_N70_ARRAY.length + HARDWARE_N70_PEER_2X00_BOOT_SDFS_ARRAY.length);
	}
	
	protected JPanel createLabelPanel() {
		// Sizes start at zero, so both labels read zero bytes until the constructor calls
		// updateTotalSize.
		requiredHISize = 0;
		required2X00PeerSupportCurrentSize = 0;
		requiredN70PeerSupportCurrentSize = 0;
		optionalSize = 0;
		selectionSize = 0;
		totalSize = 0;
		
		// GridLayout fills row by row: selection caption and value first, then total caption and
		// value.
		JPanel labelPanel = new JPanel(new GridLayout(2, 2));
		labelPanel.add(new JLabel(selectionText));
		selectionSizeLabel = new JLabel(MyUtilities.byteString(selectionSize));
		labelPanel.add(selectionSizeLabel);
		labelPanel.add(new JLabel(totalText));
		totalSizeLabel = new JLabel(MyUtilities.byteString(totalSize));
		labelPanel.add(totalSizeLabel);
		
		return labelPanel;
	}
	
	protected JPanel createButtonPanel() {
		// Layout is Remove, then Up and Down stacked in one cell, then Clear. All buttons start
		// disabled until a selection change calls resetEnablement.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
		
		removeButton = new JButton("Remove");
		removeButton.setEnabled(false);
		removeButton.setActionCommand("remove");
		removeButton.addActionListener(this);
		buttonPanel.add(removeButton);
		
		JPanel subPanel = new JPanel(new GridLayout(2, 1));
		upButton = new JButton("Up");
		upButton.setEnabled(false);
		upButton.setActionCommand("up");
		upButton.addActionListener(this);
		subPanel.add(upButton);
		
		downButton = new JButton("Down");
		downButton.setEnabled(false);
		downButton.setActionCommand("down");
		downButton.addActionListener(this);
		subPanel.add(downButton);
		
		buttonPanel.add(subPanel);
		
		clearButton = new JButton("Clear");
		clearButton.setEnabled(false);
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		buttonPanel.add(clearButton);
		
		return buttonPanel;
	}
	
	/**
	 * Get the hardware type.
	 */
	public String getHardwareType() {
		return hardwareType;
	}
	
	/**
	 * Set the hardware type.
	 */
	public void setHardwareType(String hardwareType) {
		// A null argument is ignored, and the current hardware type and card stay as they are.
		if (hardwareType != null) {
			this.hardwareType = hardwareType;
			
			// setting hardware type also implies a corrected required HS list should be used
			useRequiredHardwareSpecificList(this.hardwareType, this.peerBootSupportType);
		}
	}
	
	/**
	 * Get the peer boot support type.
	 */
	public String getPeerBootSupportType() {
		return peerBootSupportType;
	}
	
	/**
	 * Set the peer boot support type.
	 */
	public void setPeerBootSupportType(String peerBootSupportType) {
		// A null argument is ignored, and the current peer type and card stay as they are.
		if (peerBootSupportType != null) {
			this.peerBootSupportType = peerBootSupportType;
			
			// setting peer boot support type also implies a corrected required HS list should be used
			useRequiredHardwareSpecificList(this.hardwareType, this.peerBootSupportType);
		}
	}
	
	private void useRequiredHardwareSpecificList(String hardwareType, String peerBootSupportType) {
		// The key must match one of the four names added to requiredHSPanel. The CardLayout
		// ignores a name that was never added and leaves the previous card showing.
		requiredHSPanelDeck.show(requiredHSPanel, hardwareType + peerBootSupportType);
	}
	
	/**
	 * Add an item to the optional list.
	 */
	public boolean add(Object o) {
		// Duplicates are detected with the list model's contains (equals), so an equal item
		// already present is ignored. A non-MyDescriptionItem fails at the cast below.
		if (o != null && !optionalListModel.contains(o)) {
			optionalListModel.addElement(o);
			((MyDescriptionItem) o).refresh();
			optionalSize += ((MyDescriptionItem) o).CompressedSize();
			updateTotalSize();
			modified = true;
		}
		
		// Returns the panel's modified flag, not whether this call added anything. A null or
		// duplicate argument returns whatever an earlier change left.
		return modified;
	}
	
	/**
	 * Load the optional items from the IDF.
	 */
	private void loadOptionalItems(ImageDescriptionFile idf) {
		// let's iterate over the items in the idf
		Enumeration idfEnumeration = idf.items.elements();
		if (idfEnumeration != null) {
			while (idfEnumeration.hasMoreElements()) {
				MyDescriptionItem item = (MyDescriptionItem) idfEnumeration.nextElement();
				String src = item.getSrc();
				/*
				 * skip items that belong to the required hardware independent
				 * or hardware dependant sections, add the rest to the optional list
				 */
				if (!REQUIRED_SDFS_HARDWARE_INDEPENDENT_LIST.contains(src) 
				&& !REQUIRED_SDFS_HARDWARE_2X00_LIST.contains(src)
				&& !REQUIRED_SDFS_HARDWARE_N70_LIST.contains(src)
				&& !HARDWARE_N70_PEER_2X00_BOOT_SDFS_LIST.contains(src)
				&& !HARDWARE_2X00_PEER_N70_BOOT_SDFS_LIST.contains(src)
				&& !optionalListModel.contains(item)) {
					// No updateTotalSize or modified flag here. The constructor computes the total
					// after loading, so a freshly loaded file starts unmodified.
					optionalListModel.addElement(item);
					item.refresh();
					optionalSize += item.CompressedSize();
				}
			}
		}
	}
	
	/**
	 * Update the running total file size.
	 */
	protected void updateTotalSize() {
		totalSize = getTotalSize(hardwareType, peerBootSupportType);
		totalSizeLabel.setText(MyUtilities.byteString(totalSize));
	}
	
	private long getTotalSize(String hardwareType, String peerBootSupportType) {
		// Example: a hardware independent total of 100, optional items of 50 and a 2x00 Current
		// total of 30 give 180. That sum then goes to getFudgedImageSize.
		long totalSize = requiredHardwareIndependentIdiTotalSize + optionalSize;
		// Both hardwareType and peerBootSupportType must be non-null here. A type pair that
		// matches none of the branches adds no hardware specific size, so the total is just the
		// hardware independent size plus optionalSize.
		if(hardwareType.equals("2x00")) {
			if(peerBootSupportType.equals("Current hardware type")) {
				totalSize += requiredHardware2x00PeerCurrentIdiTotalSize;
			} else if(peerBootSupportType.equals("All hardware types")) {
				totalSize += requiredHardware2x00PeerAllIdiTotalSize;
			}
		} else if(hardwareType.equals("N70")) {
			if(peerBootSupportType.equals("Current hardware type")) {
				totalSize += requiredHardwareN70PeerCurrentIdiTotalSize;
			} else if(peerBootSupportType.equals("All hardware types")) {
				totalSize += requiredHardwareN70PeerAllIdiTotalSize;
			}
		}
		
		return MyUtilities.getFudgedImageSize(hardwareType, totalSize);
	}
	
	/**
	 * ActionListener.
	 */
	public void actionPerformed(ActionEvent e) {
		// Check for remove
		if (e.getActionCommand().equals("remove")) {
			if (!optionalList.isSelectionEmpty()) {
				Object[] toRemove = optionalList.getSelectedValues();
				for (int i = 0; i < toRemove.length; i++) {
					optionalListModel.removeElement(toRemove[i]);
					setModified();
					optionalSize -= ((MyDescriptionItem) toRemove[i]).CompressedSize();
				}
				
				updateTotalSize();
				// Clearing the selection also fires valueChanged, which recomputes the selection
				// size. The explicit reset below keeps the label at zero either way.
				optionalList.clearSelection();
				selectionSize = 0;
				selectionSizeLabel.setText(MyUtilities.byteString(selectionSize));
			}
		} 
		// Check for clear
		else if (e.getActionCommand().equals("clear")) {
			requiredHIList.clearSelection();
			required2X00PeerSupportCurrentList.clearSelection();
			required2X00PeerSupportAllList.clearSelection();
			requiredN70PeerSupportCurrentList.clearSelection();
			requiredN70PeerSupportAllList.clearSelection();
			optionalList.clearSelection();
			selectionSize = 0;
			selectionSizeLabel.setText(MyUtilities.byteString(selectionSize));
		} 
		// Arrow up
		else if (e.getActionCommand().equals("up")) {
			setModified();
			// With several items selected, getSelectedIndex returns the lowest one, and only that
			// item moves. resetEnablement disables Up at index 0, so index - 1 is never below zero
			// when the button fires.
			int index = optionalList.getSelectedIndex();
			Object ibd = optionalListModel.remove(index);
			optionalListModel.add(index - 1, ibd);
			optionalList.clearSelection();
			// Reselecting fires valueChanged, which re-evaluates whether Up and Down can still be
			// used at the new position.
			optionalList.setSelectedIndex(index - 1);
		} 
		// Arrow down
		else if (e.getActionCommand().equals("down")) {
			setModified();
			// resetEnablement disables Down on the last row, so index + 1 never passes the end of
			// the model.
			final int index = optionalList.getSelectedIndex();
			final Object ibd = optionalListModel.remove(index);
			optionalListModel.add(index + 1, ibd);
			
			optionalList.clearSelection();
			optionalList.setSelectedIndex(index + 1);
		}

	}
	
	
	public void updateSelectionSize() {
		selectionSize = 0;
		
		// iterate over all selected optional items
		if (!optionalList.isSelectionEmpty()) {
			Object[] selected = optionalList.getSelectedValues();
			for(int i = 0; i < selected.length; ++i) {
				selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
			}
		}
		
		// iterate over all selected hardware independent items
		if (!requiredHIList.isSelectionEmpty()) {
			Object[] selected = requiredHIList.getSelectedValues();
			for(int i = 0; i < selected.length; ++i) {
				selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
			}
		}
		
		// iterate over all selected hardware dependent IDI's (depending on hardware type and peer boot support)
		if(hardwareType.equals("2x00")) {
			if(peerBootSupportType.equals("Current hardware type")) {
				if (!required2X00PeerSupportCurrentList.isSelectionEmpty()) {
					Object[] selected = required2X00PeerSupportCurrentList.getSelectedValues();
					for(int i = 0; i < selected.length; ++i) {
						selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
					}
				}
			} else if(peerBootSupportType.equals("All hardware types")) {
				if (!required2X00PeerSupportAllList.isSelectionEmpty()) {
					Object[] selected = required2X00PeerSupportAllList.getSelectedValues();
					for(int i = 0; i < selected.length; ++i) {
						selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
					}
				}
			}
		} else if(hardwareType.equals("N70")) {
			if(peerBootSupportType.equals("Current hardware type")) {
				if (!requiredN70PeerSupportCurrentList.isSelectionEmpty()) {
					Object[] selected = requiredN70PeerSupportCurrentList.getSelectedValues();
					for(int i = 0; i < selected.length; ++i) {
						selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
					}
				}
			} else if(peerBootSupportType.equals("All hardware types")) {
				if (!requiredN70PeerSupportAllList.isSelectionEmpty()) {
					Object[] selected = requiredN70PeerSupportAllList.getSelectedValues();
					for(int i = 0; i < selected.length; ++i) {
						selectionSize += ((MyDescriptionItem) selected[i]).CompressedSize();
					}
				}
			}
		}
		
		// and set the selection size label
		selectionSizeLabel.setText(MyUtilities.byteString(selectionSize));
	}
	
	/**
	 * The ListSelectionListener.
	 */
	public void valueChanged(ListSelectionEvent e) {
		resetEnablement();
		updateSelectionSize();
	}

	/**
	 * Whether all buttons are to be disabled, i.e. nothing is selected
	 * in the optional list or in the currently shown required lists.
	 */
	private boolean disableAllButtons() {
		// Only the hardware specific list on the visible card is checked. Selections left in the
		// three hidden lists are ignored. For an unknown type pair, only the optional and hardware
		// independent lists count.
		boolean allDisabled = optionalList.isSelectionEmpty()
		&& requiredHIList.isSelectionEmpty();

		if(hardwareType.equals("2x00") && peerBootSupportType.equals("Current hardware type")) {
			allDisabled = allDisabled && required2X00PeerSupportCurrentList.isSelectionEmpty();
		} else if(hardwareType.equals("2x00") && peerBootSupportType.equals("All hardware types")) {
			allDisabled = allDisabled && required2X00PeerSupportAllList.isSelectionEmpty();
		} else if(hardwareType.equals("N70") && peerBootSupportType.equals("Current hardware type")) {
			allDisabled = allDisabled && requiredN70PeerSupportCurrentList.isSelectionEmpty();
		} else if(hardwareType.equals("N70") && peerBootSupportType.equals("All hardware types")) {
			allDisabled = allDisabled && requiredN70PeerSupportAllList.isSelectionEmpty();
		}

		return allDisabled;
	}

	/**
	 * Whether only Clear is to be enabled, i.e. nothing optional is selected
	 * or some required item is selected.
	 */
	private boolean disableAllButtonsExceptClear() {
		// Remove, Up and Down apply only to optional items. A selection in any visible required
		// list therefore leaves only Clear usable, even if optional items are also selected.
		boolean allDisabled = optionalList.isSelectionEmpty()
		|| !requiredHIList.isSelectionEmpty();

		if(hardwareType.equals("2x00") && peerBootSupportType.equals("Current hardware type")) {
			allDisabled = allDisabled || !required2X00PeerSupportCurrentList.isSelectionEmpty();
		} else if(hardwareType.equals("2x00") && peerBootSupportType.equals("All hardware types")) {
			allDisabled = allDisabled || !required2X00PeerSupportAllList.isSelectionEmpty();
		} else if(hardwareType.equals("N70") && peerBootSupportType.equals("Current hardware type")) {
			allDisabled = allDisabled || !requiredN70PeerSupportCurrentList.isSelectionEmpty();
		} else if(hardwareType.equals("N70") && peerBootSupportType.equals("All hardware types")) {
			allDisabled = allDisabled || !requiredN70PeerSupportAllList.isSelectionEmpty();
		}

		return allDisabled;
	}
	
	public void resetEnablement() {
		// The order of the checks matters. The first branch covers "nothing selected anywhere", so
		// the second branch only has to tell a pure optional selection apart from one involving
		// required items.
		if (disableAllButtons()) {
			removeButton.setEnabled(false);
			clearButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} 
		else if (disableAllButtonsExceptClear()){
			removeButton.setEnabled(false);
			clearButton.setEnabled(true);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} 
		else {
			removeButton.setEnabled(true);
			clearButton.setEnabled(true);
			
			int index = optionalList.getSelectedIndex();
			if (index == -1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else {
				if (index == 0)
					upButton.setEnabled(false);
				else
					upButton.setEnabled(true);
					
				// A single optional item is both first and last, so it gets neither Up nor Down.
				if (index == optionalListModel.size() - 1)
					downButton.setEnabled(false);
				else
					downButton.setEnabled(true);
			}
		}
	}
	
	static class RequiredSDFListCellRenderer
	extends JLabel
	implements ListCellRenderer {

		private final IDFListPanel owner;

		RequiredSDFListCellRenderer(IDFListPanel owner) {
			this.owner = owner;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setText(value.toString());
			setFont(list.getFont());
			
			// Required items are always drawn in the disabled text colour and ignore isSelected.
			// They look fixed and show no selection highlight.
			setForeground(DISABLED_TEXT_COLOR); 
			 
			return this;
		}
	}
	
	public DefaultListModel model() {
		// Rebuilds the model on every call, in this order: hardware independent items, then the
		// hardware specific items for the current type pair, then the optional items in their
		// on-screen order.
		model = new DefaultListModel();

		// we'll add the required ones and the optional ones
		for(int i = 0; i < requiredHardwareIndependentIdiVector.size(); ++i) {
			model.addElement(requiredHardwareIndependentIdiVector.elementAt(i));			
		}

		Vector requiredHardwareSpecificVector = null;
		
		// Any hardware type other than "2x00" selects the N70 vectors here. Any peer type other
		// than "Current hardware type" selects the All vectors. getTotalSize instead adds nothing
		// for unmatched strings.
		if(hardwareType.equals("2x00")) {
			if(peerBootSupportType.equals("Current hardware type")) {
				requiredHardwareSpecificVector = requiredHardware2x00PeerCurrentIdiVector;
			} else {
				requiredHardwareSpecificVector = requiredHardware2x00PeerAllIdiVector;
			}
		} else {				
			if(peerBootSupportType.equals("Current hardware type")) {
				requiredHardwareSpecificVector = requiredHardwareN70PeerCurrentIdiVector;
			} else {
				requiredHardwareSpecificVector = requiredHardwareN70PeerAllIdiVector;
			}
		}
		for(int i = 0; i < requiredHardwareSpecificVector.size(); ++i) {
			model.addElement(requiredHardwareSpecificVector.elementAt(i));			
		}

		// now the ones in the optional list
		Enumeration optionalItems = optionalListModel.elements();
		while (optionalItems.hasMoreElements()) {
			Object o = optionalItems.nextElement();
			
			model.addElement(o);
		}
		return model;
	}
}
