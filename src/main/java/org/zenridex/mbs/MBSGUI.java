package org.zenridex.mbs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

/**
 * Class MBSGUI
 *
 * Main window of the Mozilla Bookmark Sorter.
 */

public class MBSGUI extends javax.swing.JFrame {

    /**
     * These three fields are shared by the window icon and the About dialog and are overwritten on
     * each lookup.
     */
    private ClassLoader loader;
    private URL iconURL;
    private ImageIcon icon;
    /**
     * JFrame is Serializable, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 13L;
    
    public static void main(String[] args) {
	new MBSGUI().setVisible(true);
    }
    
    /**
     * Creates new form MBSGUI and calls the method <code>initComponents()</code> to instantiate the GUI
     */
    public MBSGUI() {
	initComponents();
    }
    
    /**
     * Method aboutMenuItemActionPerformed
     *
     * This method is called when the <code>aboutMenuItem</code> is clicked in the same class
     *
     * @param event an <code>ActionEvent</code> value
     */
    
    void aboutMenuItemActionPerformed(java.awt.event.ActionEvent event) {
	
	loader = this.getClass().getClassLoader();
	// The classpath lookup finds the icon inside a jar; if it is absent, the else branch loads it
	// relative to the working directory instead.
	iconURL = loader.getResource("icons/mbs64.gif");
	
	if (iconURL != null) {
	    icon = new ImageIcon(iconURL);
	    JOptionPane.showMessageDialog(
					  this,
					  "Mozilla Bookmark Sorter " + MBS.VERSION + "\n" 
					  + "Copyright 2003-2005 Sample Author" + "\n" 
					  + "This is free (GNU GPL) software" + "\n"
					  + "http://www.bookmark-sorter.example/mbs/",
					  "About",
					  JOptionPane.INFORMATION_MESSAGE,
					  icon);
	    
	} else {
	    JOptionPane.showMessageDialog(
					  this,
					  "Mozilla Bookmark Sorter " + MBS.VERSION + "\n" 
					  + "Copyright 2003-2005 Sample Author" + "\n" 
					  + "This is free (GNU GPL) software" + "\n"
					  + "http://www.bookmark-sorter.example/mbs/",
					  "About",
					  JOptionPane.INFORMATION_MESSAGE,
					  new ImageIcon("icons" + File.separator + "mbs64.gif"));
	}
	
    } //end aboutMenuItemActionPerformed
    
    /**
     *Method exitForm
     *
     *This method ends the program when the application window is closed
     *
     *@param event A <code>WindowEvent</code>
     */
    void exitForm(WindowEvent event) {
	// System.exit ends the whole JVM, including a sort still running in the worker.
	System.exit(0);
    } 
    
    /**
     * Method exitMenuItemActionPerformed
     * 
     *This method ends the program when the <code>exitMenuItem</code> is clicked
     *
     *@param event An <code>ActionEvent</code> value
     */
    
    void exitMenuItemActionPerformed(java.awt.event.ActionEvent event) {
	System.exit(0);
    } //end exitMenuItemActionPerformed
    
    /**
     * Method getMBSError
     *
     *Called by:
     *
     * <code>openMenuItemActionPerformed()</code>
     *
     *This method gets fatal error messages when they happen during program execution
     *
     *@param e The <code>Exception</code> that occurred
     */
    
    String getMBSError(Exception e) {
	// Reading the message before printing lets the caller put it in a dialog.
	String errorMessage = e.getMessage();
	e.printStackTrace();
	return errorMessage;
    }
    
    //components
    private JFileChooser bookmarkFileChooser;
    /**
     * Package-private and reassigned on every approved open; each sort keeps its own copy, so a
     * later open does not change the file that a running sort reads or reports.
     */
    File bookmarkFile;
    JProgressBar sortProgressBar;
    private JMenuBar mainMenuBar;
    private JMenu fileMenu;
    private JMenuItem openMenuItem;
    private JMenuItem exitMenuItem;
    private JMenu helpMenu;
    private JMenuItem aboutMenuItem;
    
    /**
     * Method initComponents
     *
     * Builds the window, its menus and the progress bar and sets the window icon.
     */
    private void initComponents() {
	
	bookmarkFileChooser = new JFileChooser();
	sortProgressBar = new JProgressBar();
	mainMenuBar = new JMenuBar();
	fileMenu = new JMenu();
	openMenuItem = new JMenuItem();
	exitMenuItem = new JMenuItem();
	helpMenu = new JMenu();
	aboutMenuItem = new JMenuItem();
	
	getContentPane().setLayout(new BorderLayout(5, 5));
	
	setTitle("Mozilla Bookmark Sorter");
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent event) {
		    exitForm(event);
		}
	    });
	
	sortProgressBar.setBorder(new TitledBorder(null, "Open a bookmark file to start sorting", TitledBorder.DEFAULT_JUSTIFICATION,
						   TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12)));
	
	// With pack(), this preferred size sets the initial window size.
	sortProgressBar.setPreferredSize(new Dimension(275, 55));
	getContentPane().add(sortProgressBar, BorderLayout.CENTER);
	
	fileMenu.setMnemonic('F');
	fileMenu.setText("File");
	// Ctrl+O opens the chooser; F1 below has no modifier.
	openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
	openMenuItem.setMnemonic('O');
	openMenuItem.setText("Open a Bookmark File...");
	openMenuItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    openMenuItemActionPerformed(event);
		}
	    });
	
	fileMenu.add(openMenuItem);
	
	exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
	exitMenuItem.setMnemonic('x');
	exitMenuItem.setText("Exit");
	exitMenuItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    exitMenuItemActionPerformed(event);
		}
	    });
	
	fileMenu.add(exitMenuItem);
	
	mainMenuBar.add(fileMenu);
	
	helpMenu.setMnemonic('H');
	helpMenu.setText("Help");
	aboutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
	aboutMenuItem.setMnemonic('A');
	aboutMenuItem.setText("About");
	aboutMenuItem.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    aboutMenuItemActionPerformed(event);
		}
	    });
	
	helpMenu.add(aboutMenuItem);
	
	mainMenuBar.add(helpMenu);
	
	setJMenuBar(mainMenuBar);
	
	loader = this.getClass().getClassLoader();
	// The same lookup as for the About icon: classpath first, then a file path relative to the
	// working directory.
	iconURL = loader.getResource("icons/mbs16.gif");
	
	if (iconURL != null) {
	    icon = new ImageIcon(iconURL);
	    this.setIconImage(icon.getImage());
	} else {
	    icon = new ImageIcon("icons" + File.separator + "mbs16.gif");
	    this.setIconImage(icon.getImage());
	}
	
	// pack() must come first so setLocationRelativeTo centres the window using its final size;
	// null centres it on the screen.
	pack();
	setLocationRelativeTo(null);
    }
    
    /**
     * Method openMenuItemActionPerformed
     *
     *<p>
     *This method calls the JFileChooser to select a bookmark file and then initiates the sorting process.
     *Progress information is shown in a large progress bar; if sorting fails an error dialog is shown and
     *the progress bar is returned to the text it originally had
     *<p>
     *
     *@param event An <code>ActionEvent</code> value
     */
    
    void openMenuItemActionPerformed(java.awt.event.ActionEvent event) {
	
	bookmarkFileChooser.setDialogTitle("Open a Bookmark File");
	int result = bookmarkFileChooser.showOpenDialog(this);
	
	// Cancelling or a chooser error leaves bookmarkFile at its previous value and starts no sort.
	if (result == JFileChooser.APPROVE_OPTION)
	    bookmarkFile = bookmarkFileChooser.getSelectedFile();
	else
	    return;
	final File sortFile = bookmarkFile;
	
	//start sorting the file, on the event-dispatch thread before the worker starts
	((TitledBorder)sortProgressBar.getBorder()).setTitle("Sorting " + sortFile.getName() + "...");
	sortProgressBar.setIndeterminate(true);
	sortProgressBar.repaint();
	
	// construct returns null on success and the caught exception on failure, so finished() reads a
	// non-null getValue() as a failed sort.
	final SwingWorker worker = new SwingWorker() {
		public Object construct() {
		    try {
			// Only the constructor's side effects are wanted here; the MBS instance is discarded.
			new MBS(sortFile);
		    } catch (Exception e) {
			return e;
		    }
		    return null;
		}
		public void finished() {
		    if (getValue() != null) {
			// getMBSError also prints the stack trace; its returned message may be null.
			JOptionPane.showMessageDialog(MBSGUI.this, getMBSError((Exception) getValue()), "Error", JOptionPane.ERROR_MESSAGE);
			sortProgressBar.setIndeterminate(false);
			sortProgressBar.repaint();
			((TitledBorder)sortProgressBar.getBorder()).setTitle("Open a bookmark file to start sorting");
		    } else {
			((TitledBorder)sortProgressBar.getBorder()).setTitle("Finished sorting " + sortFile.getName());
			sortProgressBar.setIndeterminate(false);
			sortProgressBar.repaint();
		    }
		}
	    };
	worker.start();
	
    } //end openMenuItemActionPerformed
}
