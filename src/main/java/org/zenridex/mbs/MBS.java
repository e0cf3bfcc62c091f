/*
 * Sorts a Netscape/Mozilla bookmark file alphabetically. The whole file is held as lines in
 * bookmarkFile. Root-level bookmarks are collected, folders are parsed into Folder trees one depth
 * per pass, the trees are sorted, and the sorted folders and then the loose bookmarks are written
 * over the lines after the root list opening. Each constructor runs these steps in that order. The
 * list constructor prints the result, and the File constructor keeps a one-time .bak copy and then
 * overwrites the file. Depth comes from column position, four spaces per level.
 */
package org.zenridex.mbs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;

public class MBS
{
  public static final String VERSION = "1.3.2";
  public static final String ABOUT   = "Mozilla Bookmark Sorter" + " " + VERSION
                                       + "\n" + "Copyright 2003-2005 Alex Sample" +
                                       "\n" + "This is free (GNU GPL) software" +
                                       "\n" + "http://www.bookmarksorter.example/mbs/";


  private static final String BACKUP_FILE_SUFFIX      = ".bak";
  private static final String BOOKMARK                = "<DT><A HREF=";
  private static final String BOOKMARK_FOLDER         = "<DT><H3";
  public static final String BOOKMARK_FOLDER_END      = "</DL><p>";
  public static final String BOOKMARK_FOLDER_START    = "<DL><p>";
  public static final String DESCRIPTION              = "<DD>";
  private static final String DOCTYPE                 = "<!DOCTYPE NETSCAPE-Bookmark-file-1>";
  /**
   * These codes become the process exit status in main through MBSException.getCode.
   */
  public static final int ERR_FILE_NOT_FOUND          = 1;
  public static final int ERR_FILE_NOT_VALID          = 2;
  public static final int ERR_FILE_IO                 = 3;
  public static final int ERR_STDIN_IO                = 4;
  public static final String MES_FILE_NOT_VALID       = "Invalid bookmark file (not Netscape/Mozilla compatible)";
  /**
   * Bookmark and Folder skip these two characters to reach the visible name that follows.
   */
  public static final String QUOTE_GREATER_THAN       = "\">";
  private static final String SEPARATOR               = "<HR>";
  public static final String SLASH_A                  = "</A>";
  public static final String SLASH_H3                 = "</H3>";
  private static final String DEFAULT_BOOKMARK_FILE   = "bookmarks.html";

  /**
   * Every input line. It is validated, copied to the backup and then partly overwritten by
   * setSortedFolders before output.
   */
  private ArrayList bookmarkFile                      = new ArrayList();
  /**
   * Bookmarks directly inside the root list (level 0), which belong to no Folder.
   */
  private ArrayList bookmarks                         = new ArrayList();
  /**
   * Roots of the folder trees, that is, the folders at level 0.
   */
  private ArrayList folders                           = new ArrayList();
  private boolean quiet                               = true;

  /**
   * The level is the tag's column / 4 - 1, so column 4 gives 0, column 8 gives 1 and column 0
   * gives -1.
   */
  public static int getBookmarkLevel(String aBookmark)
  {
    return (aBookmark.indexOf(BOOKMARK) / 4) - 1;
  }
  
  public static int getFolderLevel(String aFolder)
  {
    return (aFolder.indexOf(BOOKMARK_FOLDER) / 4) - 1;
  }

  /**
   * With no argument, reads all of standard input, prints the sorted lines and exits. With an
   * argument, sorts that file in place. Failures print the message to standard error and exit with
   * the exception's code, or with ERR_STDIN_IO for a read error on standard input.
   */
  public static void main(String[] args)
  {
    String bookmarkFile;
    if (args.length == 0)
      {
        bookmarkFile = "";
        BufferedReader in = new BufferedReader(
                            new InputStreamReader(System.in));
        String line;
        ArrayList standardInput = new ArrayList();
        try
        {
          while ((line = in.readLine()) != null)
          {
              standardInput.add(line);
          }
          try
          {
              new MBS(standardInput);
          }
          catch (MBSException gbse)
          {
              System.err.println(gbse.getMessage());
              System.exit(gbse.getCode());
          }
          // Exiting here keeps control from falling through to the file branch with an empty path.
          System.exit(0);
        }
        catch (IOException ioe)
        {
          System.err.println(ioe.getMessage());
          System.exit(MBS.ERR_STDIN_IO);
        }
      }
    else
      {
        bookmarkFile = args[0];
      }
    File bookmarks = new File(bookmarkFile);
    try
    {
        new MBS(bookmarks);
    }
    catch (MBSException gbse)
    {
        System.err.println(gbse.getMessage());
        System.exit(gbse.getCode());
    }
  }
  
  public MBS(ArrayList alBookmarks) throws MBSException
  {
    // The caller's list is kept rather than copied, so setSortedFolders rewrites it in place.
    bookmarkFile = alBookmarks;
    if (!isValidBookmarkFile())
      {
        throw new MBSException(MES_FILE_NOT_VALID,
                                       ERR_FILE_NOT_VALID);
      }
    // setFolders(0) recurses through every depth. sortFolders must run before setSortedFolders,
    // which writes the trees out in their current order.
    setBookmarks();
    setFolders(0);
    sortFolders();
    setSortedFolders();
    for (int i = 0; i < bookmarkFile.size(); i++)
      {
        System.out.println((String) bookmarkFile.get(i));
      }
  }
  
  /**
   * Each failure becomes an MBSException with the matching ERR_ code: a missing file, an invalid
   * header, or a read or write error.
   */
  public MBS(File bookmarks) throws MBSException
  {
    FileReader bookMarkContents = null;
    try
    {
        bookMarkContents = new FileReader(bookmarks);
    }
    catch (FileNotFoundException fnfe)
    {
        throw new MBSException(fnfe.getMessage(),
                                       ERR_FILE_NOT_FOUND);
    }
    LineNumberReader inputLine = new LineNumberReader(bookMarkContents);
    String line;
    try
    {
        while ((line = inputLine.readLine()) != null)
          {
            bookmarkFile.add(line);
          }
        inputLine.close();
    }
    catch (IOException ioe)
    {
        throw new MBSException(ioe.getMessage(),
                                       ERR_FILE_IO);
    }
    if (!isValidBookmarkFile())
      {
        throw new MBSException(MES_FILE_NOT_VALID,
                                       ERR_FILE_NOT_VALID);
      }
    try
    {
        // The backup is taken before setSortedFolders changes bookmarkFile, so the .bak copy keeps
        // the original order.
        writeBackupFile(bookmarks.getAbsolutePath());
    }
    catch (IOException ioe)
    {
        throw new MBSException(ioe.getMessage(),
                                       ERR_FILE_IO);
    }
    setBookmarks();
    setFolders(0);
    sortFolders();
    setSortedFolders();
    try
    {
        writeSortedFile(bookmarks.getAbsolutePath());
    }
    catch (IOException ioe)
    {
        throw new MBSException(ioe.getMessage(),
                                       ERR_FILE_IO);
    }
  }

  /**
   * Compares the whole line text, checking each root before its descendants, so the first
   * identical heading found is returned, or null if there is none.
   */
  private Folder findParentFolder(String aLine)
  {
    Folder parentFolder, found = null;
    for (int i = 0; i < folders.size(); i++)
      {
        parentFolder = (Folder) folders.get(i);
        if (parentFolder.line().equals(aLine))
          {
            return parentFolder;
          }
        found = parentFolder.find(aLine);
        if (found != null)
          {
            return found;
          }
      }
    return found;
  }


  /**
   * Level of a </DL><p> line by its column; the root list's closing line at column 0 gives -1.
   */
  private int getFolderEndLevel(String aFolder)
  {
    return (aFolder.indexOf(BOOKMARK_FOLDER_END) / 4) - 1;
  }

  /**
   * Same rule for <DL><p>. setSortedFolders uses level -1 to find the root list opening.
   */
  private int getFolderStartLevel(String aFolder)
  {
    return (aFolder.indexOf(BOOKMARK_FOLDER_START) / 4) - 1;
  }

  private boolean isBookmark(String aLine)
  {
    if (aLine.indexOf(BOOKMARK) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  private boolean isDescription(String aLine)
  {
    if (aLine.indexOf(DESCRIPTION) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  private boolean isFolder(String aLine)
  {
    if (aLine.indexOf(BOOKMARK_FOLDER) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }
  
  private boolean isFolderEnd(String aLine)
  {
    if (aLine.indexOf(BOOKMARK_FOLDER_END) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  private boolean isFolderStart(String aLine)
  {
    if (aLine.indexOf(BOOKMARK_FOLDER_START) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  private boolean isSeparator(String aLine)
  {
    if (aLine.indexOf(SEPARATOR) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  private boolean isValidBookmarkFile()
  {
    // Only the first line is checked for the doctype; an empty input is not valid.
    if (bookmarkFile.size() == 0 ||
        ((String) bookmarkFile.get(0)).indexOf(DOCTYPE) == -1)
      {
        return false;
      }
    else
      {
        return true;
      }
  }

  /**
   * Collects bookmarks at level 0. separator holds the most recent <HR> line seen, and a bookmark
   * takes it as pre-separator only when that line is directly above it. A description is taken
   * only from the line directly after the bookmark.
   */
  private void setBookmarks()
  {
    String line;
    String separator = "";
    Bookmark bookmark;
    for (int i = 0; i < bookmarkFile.size(); i++)
      {
        line = (String) bookmarkFile.get(i);
        if (isSeparator(line))
          {
            separator = line;
          }
        
        if (isBookmark(line))
          {
            if (MBS.getBookmarkLevel(line) == 0)
              {
                bookmarks.add(bookmark = new Bookmark(line));
                if (bookmarkFile.get(i-1).equals(separator))
                  {
                    bookmark.setPreSeparator(separator);
                  }
                if (i+1 < bookmarkFile.size() &&
                    isDescription((String) bookmarkFile.get(i+1)))
                  {
                    bookmark.setDescription((String) bookmarkFile.get(i+1));
                  }
              }
          }
        // The root list's closing line has level -1. An <HR> directly before it becomes the
        // post-separator of the last top-level bookmark, so it moves with that bookmark when
        // sorted.
        if (isFolderEnd(line))
          {
            if (getFolderEndLevel(line) == -1)
              {
                if (bookmarkFile.get(i-1).equals(separator))
                  {
                    if (bookmarks.size() != 0)
                      {
                        bookmark = (Bookmark)
                                    bookmarks.get(bookmarks.size() - 1);
                        bookmark.setPostSeparator(separator);
                      }
                  }
              }
          }
      }
  }

  /**
   * Each call scans the whole file for headings at this level, reads each one's body into a new
   * Folder, then recurses to level + 1 until a pass finds no folders. With folders at depths 0, 1
   * and 2, the calls run for 0, 1, 2 and 3, and the last returns 0.
   */
  private int setFolders(int level)
  {
    // This local count shadows the field, which is reached below as this.folders.
    int folders = 0;
    String folderLine = "";
    String line;
    String separator = "";
    
    Bookmark bookmark;
    Folder   parentFolder = null, folder;
    for (int index = 0; index < bookmarkFile.size(); index++)
      {
        line = (String) bookmarkFile.get(index);
        if (isSeparator(line))
          {
            separator = line;
          }
        if (isFolder(line))
          {
            // Headings one level up are remembered as the scan passes them. When a heading at this
            // level appears, folderLine holds its enclosing folder's line, and that folder was
            // built by the previous call.
            if (MBS.getFolderLevel(line) == level - 1)
              {
                folderLine = line;
              }
            if (MBS.getFolderLevel(line) == level)
              {
                if (level == 0)
                  {
                    parentFolder = null;
                    folder = new Folder(line, parentFolder);
                  }
                else
                  {
                    parentFolder = findParentFolder(folderLine);
                    folder = new Folder(line, parentFolder);
                  }
                boolean isFolderEnd = false;
                // The folder's separator is the <HR> line directly above its heading.
                if (bookmarkFile.get(index-1).equals(separator))
                  {                                            
                    folder.setSeparator(separator);
                  }
                // Steps past the heading. The next line is either a <DD> description, consumed
                // here, or the list opening, which the loop below steps over first.
                index++;
                line = (String) bookmarkFile.get(index);
                if (isDescription(line))
                  {
                    folder.setDescription(line);
                    index++;
                    line = (String) bookmarkFile.get(index);
                  }
                // Runs until the </DL><p> whose level equals this folder's level. Deeper lines
                // pass through, because only bookmarks at exactly level + 1 are added. index ends
                // on that closing line, so the outer scan resumes after the folder and leaves
                // nested folders to the next call.
                while (!isFolderEnd)
                  {
                    index++;
                    line = (String) bookmarkFile.get(index);
                    if (isSeparator(line))
                      {
                        separator = line;
                      }
                    if (isBookmark(line))
                      {
                        bookmark = new Bookmark(line);
                        if (bookmark.level() == folder.level() + 1)
                          {
                            folder.addBookmark(bookmark);
                            if (bookmarkFile.get(index-1).equals(separator))
                              {
                                bookmark.setPreSeparator(separator);
                              }
                          }
                      }
                    if (isDescription(line))
                      {
                        // A description belongs to the last bookmark added to this folder only
                        // when it is the line right after that bookmark's own line.
                        bookmark = folder.getLastBookmark();
                        if (bookmark != null &&
                            bookmark.line().equals(bookmarkFile.get(index-1)))
                          {
                            bookmark.setDescription(line);
                          }
                      }
                    // An <HR> directly before the closing line becomes the post-separator of the
                    // folder's last bookmark.
                    if (isFolderEnd(line) &&
                        getFolderEndLevel(line) == level)
                      {
                        isFolderEnd = true;
                        if (bookmarkFile.get(index-1).equals(separator))
                          {
                            bookmark = folder.getLastBookmark();
                            if (bookmark != null)
                              {
                                bookmark.setPostSeparator(separator);
                              }
                          }
                      }
                  }
                // Bookmarks are sorted as each folder closes; the order of folders is set later by
                // sortFolders.
                if (level == 0)
                  {
                    folder.sortBookmarks();
                    this.folders.add(folder);
                    folders++;
                  }
                else
                  {
                    folder.sortBookmarks();
                    parentFolder.addSubFolder(folder);
                    folders++;
                  }
              }
          }
      }
    if (folders == 0)
      {
        return folders;
      }
    else
      {
        return (setFolders(level + 1));
      }
  }

  /**
   * Finds the first <DL><p> at column 0 and overwrites the lines after it: first each sorted
   * top-level folder's output, then the sorted root bookmarks with their separators and
   * descriptions. set replaces rather than inserts, so the list keeps its length and lines after
   * the written block stay as they were.
   */
  private void setSortedFolders()
  {
    int insertPoint = 0;
    String line;
    for (int index = 0; index < bookmarkFile.size(); index++)
      {
        line = (String) bookmarkFile.get(index);
        if (isFolderStart(line))
          {
            if (getFolderStartLevel(line) == -1)
              {
                insertPoint = index + 1;
                break;
              }
          }
      }
    for (int i = 0; i < folders.size(); i++)
      {
        ArrayList outputFile = new ArrayList();
        ((Folder) folders.get(i)).outputFolder(outputFile);
        for (int j = 0; j < outputFile.size(); j++)
          {
            line = (String) outputFile.get(j);
            bookmarkFile.set(insertPoint, line);
            insertPoint++;
          }
      }
    // Root bookmarks are sorted only here; setBookmarks left them in file order.
    Collections.sort(bookmarks);
    Bookmark bookmark;
    for (int i = 0; i < bookmarks.size(); i++)
      {
        bookmark = (Bookmark) bookmarks.get(i);
        if (bookmark.preSeparator() != null)
          {
            bookmarkFile.set(insertPoint, bookmark.preSeparator());
            insertPoint++;
          }
        bookmarkFile.set(insertPoint, bookmark.line());
        insertPoint++;
        if (bookmark.description() != null)
          {
            bookmarkFile.set(insertPoint,
                             bookmark.description());
            insertPoint++;
          }
        if (bookmark.postSeparator() != null)
          {
            bookmarkFile.set(insertPoint, bookmark.postSeparator());
            insertPoint++;
          }
      }
  }

  private void sortFolders()
  {
    Collections.sort(folders);
    for (int i = 0; i < folders.size(); i++)
      {
        ((Folder) folders.get(i)).sortSubFolders();
      }
  }

  /**
   * Writes the current lines to path + .bak only when that file doesn't exist yet, so an existing
   * backup is never replaced. Status messages print only when quiet is false.
   */
  private void writeBackupFile(String bookmarksFile) throws IOException
  {
    if (new File(bookmarksFile + BACKUP_FILE_SUFFIX).exists())
      {
        if (!quiet)
          {
            System.out.println(bookmarksFile + BACKUP_FILE_SUFFIX +
                               " already exists, not overwriting");
          }
      }
    else
      {
        try
        {
          FileWriter bookmarksOut = new FileWriter(
                                    new File(bookmarksFile +
                                             BACKUP_FILE_SUFFIX));
          for (int i = 0; i < bookmarkFile.size(); i++)
            {
              bookmarksOut.write(bookmarkFile.get(i) + "\n");
            }
          bookmarksOut.flush();
          bookmarksOut.close();
          if (!quiet)
            {
              System.out.println("Backed up " + bookmarksFile +
                                 " to " +
                                 bookmarksFile +
                                 BACKUP_FILE_SUFFIX);
            }
        }
        catch (IOException e)
        {
          // Replaces the I/O error with a fixed message; the constructor wraps it as ERR_FILE_IO.
          throw new IOException("Could not write " + bookmarksFile +
                                BACKUP_FILE_SUFFIX + ". Try again.");
        }
      }
  }

  /**
   * Overwrites the original path with the rewritten lines, each ending in \n.
   */
  private void writeSortedFile(String bookmarks) throws IOException
  {
    try
    {
      FileWriter out = new FileWriter(bookmarks);
      for (int i = 0; i < bookmarkFile.size(); i++)
        {
          out.write(bookmarkFile.get(i) + "\n");
        }
      out.flush();
      out.close();
    }
    catch (IOException e)
    {
      throw new IOException("Could not write sorted bookmark file. " +
                            "Try again.");
    }
  }
}
