import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.help.HelpSet;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;

/**
 * The abstract class describes the window and functionality of the
 * "main window" for the IDF SDF Simplified creator. <br>
 * <br>
 * This is the main application window that must be extended. <br>
 * <br>
 * This extension must provide the following <code>abstract</code>
 * methods.<br>
 * <br>
 * <code>createFileChooser()</code> -- Creates the file chooser for
 * use when saving or opening files. <br>
 * <code>createNewMenuItem()</code> -- Creates the JMenuItem to be used 
 * when creating a "new" IDF SDF Description. <br>
 * <code>createAdditionalMenus(menuBar)</code> -- Allows additional menus
 * to be added by the implementor. <br>
 * <code>verifyFileSelection()</code> -- A utility used for file selection. <br>
 * <code>openFrame()</code> -- Opens the specified file in a MyInternalFrame. <br>
 *
 *
**/

public abstract class MyCreator extends javax.swing.JFrame implements javax.swing.event.InternalFrameListener{
	/**
	 * Loaded when the class initializes. A missing bundle throws MissingResourceException then.
	 */
	public final static java.util.ResourceBundle rb = 
		java.util.ResourceBundle.getBundle("resources/IDFSDF",java.util.Locale.getDefault());
	javax.swing.JDesktopPane desktop;
	javax.swing.JMenu fileMenu;
	javax.swing.JMenu windowMenu;
	javax.swing.JMenuItem closeMenuItem;
	javax.swing.JMenuItem saveMenuItem;
	javax.swing.JMenuItem saveAsMenuItem;
	javax.swing.JFileChooser fchooser;
	javax.help.HelpSet helpSet = null;
	javax.help.HelpBroker helpBroker = null;
	private boolean startExit;
	private boolean exitApplicationOnClose;
	private int openFrames;
	private javax.swing.JFrame thisFrame =this;
	private boolean helpEnabled;
	protected File defaultDirectory;
	/**
	 * Shared by all instances. Every constructor overwrites it, with null when no directory is
	 * given.
	 */
	private static String basedir = null;

	/**
	 * Allows the user to define the base directory to be used when searching for
	 * hardware/software description files. If this method is not called, the user
	 * will be asked to locate this.
	 * @param s The base directory to be searched for files.
	**/
	protected static void setBaseDir(String s){
		basedir = s;
	}

	/**
	 * Returns the base directory for the creator application. 
	 * This is the directory in which the IBM subdirectory resides.
	 * @return String A String indicating the directory.
	**/
	public static String getBaseDir(){
		return basedir;
	}

	/**
	 * Constructs a default base MyCreator window. The user will be asked
	 * to locate an appropriate directory that has installed the 
	 * IDF from the NetVista Linux Thin Client Package.
	**/
	public MyCreator(){
		this(null);
	}

	/**
	 * Constructs a base MyCreator window. With a designated
	 * base directory. This application will search for the 
	 * hardware, software, and local descriptions in this directory.
	 *
	 * @param baseDirectory String The base directory for creator.
	**/
	public MyCreator(String baseDirectory){
		super("My Creator");
		this.exitApplicationOnClose =true;
		startExit= false;
		openFrames=0;
		int startingX=25;
		int startingY=25;
		
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
        int maxX = (int)s.getWidth();
        int maxY = (int)s.getHeight();
	
		// Keeps a 25 pixel margin on both sides when the screen is too small for 800x600. For
		// example, an 800x600 screen gives 750x550, while a 1024x768 screen gives 800x600.
		int sizeX = (maxX < 800 + (2* startingX))? maxX - (2* startingX) : 800 ;
		int sizeY = (maxY < 600 + (2* startingY))? maxY - (2* startingY) : 600;


		setBounds(startingX, startingY,sizeX,sizeY);

		MyCreator.setBaseDir(baseDirectory);
		if(MyCreator.getBaseDir() ==null){
			javax.swing.Icon myicon = null;
			String[] str = MyUtilities.getCommandOutput("/usr/sbin/showmount -e --no-headers");
			java.util.Vector v = new java.util.Vector();
			for(int i=0;i<str.length;i++){
				// Keeps only the text before the first space of each showmount line, the exported
				// path.
				str[i] = str[i].substring(0,str[i].indexOf(' '));
				if((new File(str[i]+"/IBM/version")).exists()){
					v.add(str[i]);
				}
			}
			Object[] possibilities = v.toArray();
			int ind=0;
			// Preselects "/nstation/linux" when it is among the candidates. Otherwise the first
			// candidate is preselected.
			for(int i=0;i<possibilities.length; i++){
				if(((String)possibilities[i]).compareTo("/nstation/linux")==0)
					ind=i;
			}
			// With no candidates the root directory is used, and a single candidate is taken
			// without asking. Only two or more bring up the selection dialog.
			if(possibilities.length==0)
				MyCreator.setBaseDir("/");
			else if(possibilities.length ==1)
				MyCreator.setBaseDir((String)possibilities[0]);
			else{
				String selected = (String)(JOptionPane.showInputDialog(
					null,
					"Select an IBM NetVista Linux Thin Client install image.",
					" ",
					JOptionPane.INFORMATION_MESSAGE,
					myicon,
					possibilities,
					possibilities[ind]));
			
				// Cancelling the dialog calls exitCreator while exitApplicationOnClose is still
				// true, so the JVM exits.
				if(selected == null) exitCreator();
				else MyCreator.setBaseDir(selected);
			}
		}
		// The description classes receive the base directory on both paths, given or discovered.
		MyDescriptionFile.setBaseDir(MyCreator.getBaseDir());
		MyDescriptionItem.setBaseDir(MyCreator.getBaseDir());

		// Help stays disabled unless the help set is found and its broker initializes; any
		// exception leaves it off. This must be settled before createMenuBar, which reads
		// helpEnabled.
		this.helpEnabled = false;
		try{
			//Find the helpset file
			java.net.URL hsURL = HelpSet.findHelpSet(null, "help/IDFSDFHelp");
			if(hsURL==null){
				System.err.println("Help Set URL is null. Help is disabled.");
			}
			else{
				helpSet  = new HelpSet(null, hsURL);
				helpBroker = helpSet.createHelpBroker();
				helpBroker.initPresentation();
				this.helpEnabled = true;
			}

		}
		catch(Exception e){
			//error in creating the javaHelp set;
			System.err.println("Exception occurred: "+e.toString()); 
		}		

		// The desktop and file chooser must exist before createMenuBar runs, because that method
		// copies both into final locals for its listeners. createFileChooser is called from this
		// constructor, so an override runs before the subclass's own field initializers and
		// constructor body.
		desktop= new javax.swing.JDesktopPane();
		fchooser = createFileChooser();
		setContentPane(desktop);
		setJMenuBar(createMenuBar());
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		// Closing the window goes through closeWindow, so open descriptions get their save prompt
		// first.
		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);


		this.addWindowListener(
			new java.awt.event.WindowAdapter(){
				public void windowClosing(java.awt.event.WindowEvent e){
					closeWindow();
				}
			}
		);	
 	}

	private void exitCreator(){
		if(this.exitApplicationOnClose){
			System.exit(0);
		}
		else{
			this.dispose();
		}
	}

	/**
	 * Called and set to true if we want to exit the application when
	 * we close this frame. If this is set to false, then the application
	 * will not exit when we close this Frame.
	 *
	 * @param b boolean If true then closing the Frame will exit the appplication,
	 * else if false closing the Frame will simply dispose of it.
	**/
	public final void setExitApplicationOnClose(boolean b){
		this.exitApplicationOnClose = b;
	}

	abstract protected javax.swing.JFileChooser createFileChooser();	

	protected final javax.swing.JMenuBar createMenuBar(){
		final javax.swing.JDesktopPane mydesktop = this.desktop;
		final MyCreator creator = this;
		final javax.swing.JFileChooser fc = this.fchooser;

		javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();

		fileMenu=new javax.swing.JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);

		fileMenu.addMenuListener(
			new javax.swing.event.MenuListener(){
				// Recomputes item states each time the File menu opens. Save needs an existing,
				// modified, writable description file. Save As needs a modified frame if the frame
				// is new.
				public final void menuSelected ( MenuEvent e){
					MyInternalFrame mf = (MyInternalFrame)(mydesktop.getSelectedFrame());
					if((mf==null) || (!mf.isFrameEnabled())){
						saveAsMenuItem.setEnabled(false);
						saveMenuItem.setEnabled(false);
						closeMenuItem.setEnabled(false);
					}
					else{
						closeMenuItem.setEnabled(true);
						if(mf.isNew()){
							saveMenuItem.setEnabled(false);
							saveAsMenuItem.setEnabled(mf.isModified());
						}
						else{
							saveMenuItem.setEnabled((mf.isModified() && 
												mf.getDescriptionFile()!=null));
							if(mf.getDescriptionFile()!=null){
							if(mf.getDescriptionFile().isReadOnly()) saveMenuItem.setEnabled(false);
							}
							saveAsMenuItem.setEnabled(true);
						}
					}
		
				}
				public final void menuDeselected (MenuEvent e){}
				public final void menuCanceled (MenuEvent e){}
			}
		);
		final javax.swing.JMenuItem newMenuItem = createNewMenuItem();
		fileMenu.add(newMenuItem);	

		JMenuItem openMenuItem=new javax.swing.JMenuItem("Open...");
		openMenuItem.setMnemonic(KeyEvent.VK_O);
		openMenuItem.addActionListener(
			new java.awt.event.ActionListener(){
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					// The field is read on each use, as Save As does.
					fc.setCurrentDirectory(creator.defaultDirectory);	
					int returnVal = fc.showOpenDialog(creator);
					if(returnVal ==JFileChooser.APPROVE_OPTION){
						File f = fc.getSelectedFile();
						openFrame(f);
					}
				}
			}
		);	
		fileMenu.add(openMenuItem);

		closeMenuItem = new JMenuItem("Close");
		closeMenuItem.setMnemonic(KeyEvent.VK_C);
		closeMenuItem.addActionListener(
			new java.awt.event.ActionListener(){
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					try{
						desktop.getSelectedFrame().setClosed(true);
					}catch(PropertyVetoException e){}
				}
			}
		);
		closeMenuItem.setEnabled(false);
		fileMenu.add(closeMenuItem);

		fileMenu.addSeparator();

		saveMenuItem = new JMenuItem("Save");
		saveMenuItem.setMnemonic(KeyEvent.VK_S);
		saveMenuItem.addActionListener(
			new java.awt.event.ActionListener(){
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					MyInternalFrame mf = (MyInternalFrame)(mydesktop.getSelectedFrame());
					saveFile(mf);
				}
			}
		);
		saveMenuItem.setEnabled(false);
		fileMenu.add(saveMenuItem);
		saveAsMenuItem = new JMenuItem("Save As...");
		saveAsMenuItem.setMnemonic(KeyEvent.VK_A);
		saveAsMenuItem.addActionListener(
			new java.awt.event.ActionListener(){
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					MyInternalFrame mf = (MyInternalFrame)(mydesktop.getSelectedFrame());
					saveAsFile(mf);
				}
			}
		);
		saveAsMenuItem.setEnabled(false);
		fileMenu.add(saveAsMenuItem);
		
		fileMenu.addSeparator();
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		exitMenuItem.setMnemonic(KeyEvent.VK_X);
		exitMenuItem.addActionListener(
			new java.awt.event.ActionListener(){
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					closeWindow();
				}
			}
		);
		fileMenu.add(exitMenuItem);
		menuBar.add(fileMenu);

		createAdditionalMenus(menuBar);

		windowMenu = new JMenu("Window");
		windowMenu.setMnemonic(KeyEvent.VK_W);
		windowMenu.setEnabled(false);
		menuBar.add(windowMenu);
		
		// Glue pushes the Help menu to the right end of the bar.
		menuBar.add(Box.createHorizontalGlue());	

		javax.swing.JMenu helpMenu= new javax.swing.JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);


		if(this.helpEnabled){
			JMenuItem helpTopicItem = new JMenuItem("Help Topics...");
			helpTopicItem.setMnemonic(KeyEvent.VK_T);
			helpTopicItem.addActionListener(
				new java.awt.event.ActionListener(){
					public final void actionPerformed(java.awt.event.ActionEvent e){
						// Opens the help viewer at the main window's position.
						helpBroker.setLocation(thisFrame.getLocation());
						helpBroker.setDisplayed(true);
					}
				});
			helpMenu.add(helpTopicItem);

			JMenuItem aboutOptionMenuItem = new JMenuItem("About...");	
			aboutOptionMenuItem.setMnemonic(KeyEvent.VK_A);
			aboutOptionMenuItem.addActionListener(
				new java.awt.event.ActionListener(){
					public final void actionPerformed(java.awt.event.ActionEvent ae){
					String ht = MyCreator.rb.getString("IDFSDF.ABOUT");
						JOptionPane.showMessageDialog(thisFrame, ht,
							"About...", JOptionPane.PLAIN_MESSAGE);
					}
				}
			);
			helpMenu.add(aboutOptionMenuItem);
		}
		helpMenu.setEnabled(this.helpEnabled);
		menuBar.add(helpMenu);

		return menuBar;	
	}

	abstract protected javax.swing.JMenuItem createNewMenuItem();

	abstract protected void createAdditionalMenus(javax.swing.JMenuBar menuBar);

	protected final void createFrame(){}

	public final void openFile(File f){
		openFrame(f);
	}

	abstract protected void openFrame(File f);

	private void saveFile( MyInternalFrame mf){
		if(mf.okToSave()) mf.save();
	}

	private void saveAsFile(MyInternalFrame mf){
		if(mf.okToSave()){
			fchooser.setCurrentDirectory(this.defaultDirectory);	
			int returnVal = fchooser.showSaveDialog(this);
			if(returnVal ==JFileChooser.APPROVE_OPTION){
				File f = fchooser.getSelectedFile();
				String fpath = f.getAbsolutePath();
				// A path containing a space is refused before any file check.
				if(fpath.indexOf(' ')!=-1){
					JOptionPane.showMessageDialog(mf,
						"File not saved. Invalid character in file name (space)","Save Aborted.",
						JOptionPane.ERROR_MESSAGE);
					return;
				}

				// The chosen file may be replaced by verifyFileSelection. The existence and
				// overwrite checks apply to the returned file.
				File actualf = verifyFileSelection(f);
				if(actualf.exists()){
					// The target's own header tells whether it is read-only.
					MyDescriptionFile target = new MyDescriptionFile(actualf){
						public void refresh(){}
						public long getDiskUsage(){ return 0; }
					};
					if(target.isReadOnly()){
						JOptionPane.showMessageDialog(mf,
							actualf.getAbsolutePath()+"\n"+
							"is a read-only description file. File not saved.",
							"Save Canceled", JOptionPane.INFORMATION_MESSAGE);
						// Reopens the save dialog for a read-only target. The return stops this
						// call from saving after the nested one finishes.
						saveAsFile(mf);
						return;
					}
					if(JOptionPane.showConfirmDialog(mf, "File Exists. Overwrite?",
						"File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
								!= JOptionPane.YES_OPTION){
						JOptionPane.showMessageDialog(mf, 
							"File not saved.", "Save Canceled", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}
				mf.save(actualf);
			}
		}
	}
	
	abstract protected File verifyFileSelection(File f);

	/**
	 * Prompts for a modified description that is not read-only; a new frame has no description file
	 * yet and is routed to Save As.
	 */
	private void closeFile(MyInternalFrame mf){
		if((mf.isModified()) && ((mf.getDescriptionFile() ==null)
				     ||(!mf.getDescriptionFile().isReadOnly()))){
			if(JOptionPane.showConfirmDialog(mf,
				mf.getTitle()+" has been modified. Would you like to save?",
				"File Modified", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
					== JOptionPane.YES_OPTION){
				if(mf.isNew()){
					saveAsFile(mf);
				}
				else {
					saveFile(mf);
				}
			}
		}
	}

	/**
	 * Sets startExit, then closes every internal frame. The application only ends from
	 * internalFrameClosed, when the count falls to zero. If a frame vetoes closing, the creator
	 * stays open, but startExit remains true, so closing the last frame later ends it.
	 */
	final void closeWindow(){
		startExit=true; 
		if(openFrames >0){
			JInternalFrame[] arr = desktop.getAllFrames();
			for(int i=0; i< arr.length; i++){
				try{arr[i].setClosed(true);} catch (PropertyVetoException pve){}
			}
		}
		else
			exitCreator();
	}

	/**
	 * Frames are matched by title, so with duplicate titles the first matching item is removed. A
	 * count of one means the menu is now empty.
	 */
	protected final void removeInternalFrameFromWindowMenu(MyInternalFrame mf){
		int numberOfWindows= windowMenu.getItemCount();
		for(int i=0;i<numberOfWindows;i++){
			if(windowMenu.getItem(i).getText().equals(mf.getTitle())){
				windowMenu.remove(i);	
				if(numberOfWindows==1) windowMenu.setEnabled(false);
				break;
			}
			
		}
	}

	protected final void addInternalFrameToWindowMenu(MyInternalFrame mf){
		JMenuItem menuitem = new JMenuItem(mf.getTitle());	
		menuitem.addActionListener(
			new java.awt.event.ActionListener(){
				// The action command defaults to the item text, which is the frame title. The
				// first frame with that title is restored from its icon, selected and brought forward.
				public final void actionPerformed(java.awt.event.ActionEvent ae){
					JInternalFrame []arr = desktop.getAllFrames();
					for(int i=0;i< arr.length;i++){
						if(arr[i].getTitle().equals(ae.getActionCommand())){
							try{arr[i].setIcon(false); arr[i].setSelected(true);} catch (PropertyVetoException pve){}
							arr[i].moveToFront();
							break;
						}
					}
				}
			}
		);	
		windowMenu.add(menuitem);
		windowMenu.setEnabled(true);
	}

	public final void internalFrameClosing(javax.swing.event.InternalFrameEvent ife){
		MyInternalFrame mf = (MyInternalFrame)(ife.getInternalFrame());
		closeFile(mf);
	}

	public final void internalFrameClosed(javax.swing.event.InternalFrameEvent ife){
		MyInternalFrame mf = (MyInternalFrame)(ife.getInternalFrame());
		removeInternalFrameFromWindowMenu(mf);
		// openFrames counts only frames whose opened and closed events reach this listener. It
		// must match the desktop's frames, or closeWindow never reaches exitCreator.
		this.openFrames--;
		if(startExit ==true && openFrames==0) exitCreator();
	}

	public final void internalFrameOpened(javax.swing.event.InternalFrameEvent ife){
		MyInternalFrame mf = (MyInternalFrame)(ife.getInternalFrame());
		addInternalFrameToWindowMenu(mf);
		this.openFrames++;
	}
	public final void internalFrameIconified(javax.swing.event.InternalFrameEvent ife){
	}
	public final void internalFrameDeiconified(javax.swing.event.InternalFrameEvent ife){
	}
	public final void internalFrameActivated(javax.swing.event.InternalFrameEvent ife){
	}
	public final void internalFrameDeactivated(javax.swing.event.InternalFrameEvent ife){
	}

	private static void log(String s){
		System.out.println("MyCreator: "+s);
	}
}
