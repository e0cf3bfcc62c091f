/*
 * Each test gets a fresh MBSGUI, built and shown on the event-dispatch thread and disposed
 * afterwards. Menu items are clicked asynchronously, so the modal dialog they open does not block
 * the test thread. The test then polls the open windows for that dialog by title, takes the
 * chooser or option pane from its content pane, and answers it on the event thread. Sorting
 * progress is checked by polling the title of the progress bar's titled border. Fixture files come
 * from MBSTest.resource.
 */
package org.zenridex.mbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the window through its menus; needs a display (Xvfb on a machine without one). */
public class MBSGUITest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private MBSGUI gui;

  @Before
  public void showWindow() throws Exception
  {
    // invokeAndWait makes the window exist and show before any test step runs.
    SwingUtilities.invokeAndWait(() -> {
        gui = new MBSGUI();
        gui.setVisible(true);
      });
  }

  @After
  public void closeWindow() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> gui.dispose());
  }

  /** Clicks a menu item without waiting, since the dialog it opens is modal. */
  private void click(int menu, int item)
  {
    SwingUtilities.invokeLater(() -> gui.getJMenuBar().getMenu(menu).getItem(item).doClick());
  }

  private JDialog waitForDialog(String title) throws Exception
  {
    // Up to 200 polls of 50 ms, about ten seconds, before failing.
    for (int tries = 0; tries < 200; tries++)
      {
        for (Window window : Window.getWindows())
          {
            // getWindows can also list dialogs that are no longer showing, so only visible ones
            // match.
            if (window instanceof JDialog && window.isShowing()
                && title.equals(((JDialog) window).getTitle()))
              {
                return (JDialog) window;
              }
          }
        Thread.sleep(50);
      }
    fail("no dialog " + title);
    // fail throws, so this return only satisfies the compiler.
    return null;
  }

  private void waitForTitle(String title) throws Exception
  {
    // Same ten-second limit; the assertion after the loop reports the title actually reached.
    for (int tries = 0; tries < 200
           && !title.equals(((TitledBorder) gui.sortProgressBar.getBorder()).getTitle()); tries++)
      {
        Thread.sleep(50);
      }
    assertEquals(title, ((TitledBorder) gui.sortProgressBar.getBorder()).getTitle());
  }

  /** Chooses File > Open and approves the chooser on file. */
  private void open(File file) throws Exception
  {
    click(0, 0);
    // The chooser is taken to be the first child of the dialog's content pane.
    JFileChooser chooser = (JFileChooser) waitForDialog("Open a Bookmark File").getContentPane().getComponent(0);
    // approveSelection closes the modal chooser, which lets the menu action go on to sort the
    // file.
    SwingUtilities.invokeAndWait(() -> {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      });
  }

  @Test
  public void openSortsChosenFile() throws Exception
  {
    Path file = tmp.getRoot().toPath().resolve("bookmarks.html");
    Files.copy(MBSTest.resource("bookmarks.html"), file);
    open(file.toFile());
    waitForTitle("Finished sorting bookmarks.html");
    assertEquals(Files.readAllLines(MBSTest.resource("sorted.html")), Files.readAllLines(file));
  }

  @Test
  public void openReportsInvalidFile() throws Exception
  {
    Path file = tmp.getRoot().toPath().resolve("invalid.html");
    // A file holding only an opening HTML tag must be rejected as not valid.
    Files.write(file, Collections.singletonList("<HTML>"));
    open(file.toFile());
    JOptionPane error = (JOptionPane) waitForDialog("Error").getContentPane().getComponent(0);
    assertEquals(MBS.MES_FILE_NOT_VALID, error.getMessage());
    // Setting a value dismisses the error dialog, after which the progress title resets.
    SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
    waitForTitle("Open a bookmark file to start sorting");
  }

  @Test
  public void aboutShowsVersionAndIcons() throws Exception
  {
    assertEquals(16, gui.getIconImage().getWidth(null));
    click(1, 0);
    JOptionPane pane = (JOptionPane) waitForDialog("About").getContentPane().getComponent(0);
    String about = (String) pane.getMessage();
    ImageIcon icon = (ImageIcon) pane.getIcon();
    // Message and icon are read first; the dialog is dismissed before asserting, so a failed check
    // leaves no modal dialog open.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
    assertEquals("Mozilla Bookmark Sorter " + MBS.VERSION, about.split("\n")[0]);
    assertEquals(64, icon.getIconWidth());
    assertEquals(getClass().getResource("/icons/mbs64.gif").toString(), icon.getDescription());
  }
}
