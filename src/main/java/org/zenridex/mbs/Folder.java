/*
 * Models one bookmark folder as a tree node: its raw heading line, an optional separator and
 * description, the bookmarks directly inside it, its child folders, and a link back to its parent.
 * MBS builds these trees one depth at a time, sorts them, and calls outputFolder to turn each tree
 * back into file lines in the new order. toString gives an indented text dump of the same tree.
 * Folders are ordered by heading text using the default locale's collation.
 */
package org.zenridex.mbs;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

public class Folder
  implements Comparable
{
  private ArrayList bookmarks     = new ArrayList();
  private Collator collator       = Collator.getInstance();
  private String description      = null;
  private String line;
  /**
   * Null for a top-level folder; toString prints a parent line only when this is set.
   */
  private Folder parent;
  private String separator;
  private ArrayList subFolders    = new ArrayList();

  public Folder(String aLine, Folder aParent)
  {
    line = aLine;
    parent = aParent;
    separator = null;
  }

  public void addBookmark(Bookmark aBookmark)
  {
    bookmarks.add(aBookmark);
  }

  public void addSubFolder(Folder aSubFolder)
  {
    subFolders.add(aSubFolder);
  }

  public int compareTo(Object other)
  {
    return collator.compare(getName(), ((Folder) other).getName());
  }

  /**
   * Depth-first search of the descendants, not this folder itself, for a heading line with exactly
   * the same text. The first match in list order wins, and null means none matched.
   */
  public Folder find(String aLine)
  {
    Folder subFolder, found = null;
    for (int i = 0; i < subFolders.size(); i++)
      {
        subFolder = (Folder) subFolders.get(i);
        if (subFolder.line().equals(aLine))
          {
            return subFolder;
          }
        found = subFolder.find(aLine);
        if (found != null)
          {
            return found;
          }
      }
    return found;
  }

  public ArrayList getBookmarks()
  {
    return bookmarks;
  }

  public Bookmark getLastBookmark()
  {
    if (bookmarks.size() == 0)
      {
        return null;
      }
    else
      {
        return (Bookmark) bookmarks.get(bookmarks.size() - 1);
      }
  }

  public String getName()
  {
    // Returns the heading text between the quote-and-bracket marker and </H3>, so <DT><H3
    // ID="f">News</H3> yields News.
    int iQuoteGreaterThan = line.indexOf(MBS.QUOTE_GREATER_THAN) + 2;
    int iSlashH3          = line.indexOf(MBS.SLASH_H3);
    return line.substring(iQuoteGreaterThan, iSlashH3);
  }

  public Folder getParent()
  {
    return parent;
  }

  public ArrayList getSubFolders()
  {
    return subFolders;
  }

  public int level()
  {
    return MBS.getFolderLevel(line);
  }

  public String line()
  {
    return line;
  }

  public void outputFolder(ArrayList outputFile)
  {
    Bookmark bookmark;
    String indent = "";
    // The list markers get (level + 1) * 4 spaces. A level 0 folder, whose heading starts at
    // column 4, gets <DL><p> and </DL><p> at column 4, which MBS reads back as level 0.
    for (int i = 0; i < (level() + 1) * 4; i++)
      {
        indent += " ";
      }
    // Folder separator and folder line
    if (separator != null)
      {
        outputFile.add(separator);
      }
    outputFile.add(line);
    // Folder description
    if (description != null)
      {
        outputFile.add(description);
      }
    // beginning of folder
    outputFile.add(indent + MBS.BOOKMARK_FOLDER_START);
    // subfolders
    for (int i = 0; i < subFolders.size(); i++)
      {
        ((Folder) subFolders.get(i)).outputFolder(outputFile);
      }
    // folder bookmarks
    for (int i = 0; i < bookmarks.size(); i++)
      {
        // Child folders were already written above, so within a folder they come before its
        // bookmarks. Each bookmark then writes its pre-separator, its own line, its description
        // and its post-separator, in the same positions the parser took them from.
        bookmark = (Bookmark) bookmarks.get(i);
        if (bookmark.preSeparator() != null)
          {
            outputFile.add(bookmark.preSeparator());
          }
        outputFile.add(bookmark.line());
        if (bookmark.description() != null)
          {
            outputFile.add(bookmark.description());
          }
        if (bookmark.postSeparator() != null)
          {
            outputFile.add(bookmark.postSeparator());
          }
      }
    // end of folder
    outputFile.add(indent + MBS.BOOKMARK_FOLDER_END);
  }
  
  public String separator()
  {
    return separator;
  }

  public void setDescription(String aDescription)
  {
    description = aDescription;
  }

  public void setSeparator(String aSeparator)
  {
    separator = aSeparator;
  }

  /**
   * Sorts only this folder's direct bookmarks; MBS calls this on each folder as it is built.
   */
  public void sortBookmarks()
  {
    Collections.sort(bookmarks);
  }

  /**
   * Sorts bottom-up: each child's subtree is ordered first, then this folder's own child list. The
   * size check skips lists of zero or one.
   */
  public void sortSubFolders()
  {
    for (int i = 0; i < subFolders.size(); i++)
      {
        ((Folder) subFolders.get(i)).sortSubFolders();
      }
    if (subFolders.size() > 1)
      {
        Collections.sort(subFolders);
      }
  }

  public String toString()
  {
    int i;
    String indents    = "";
    // The dump indents by level * 4 spaces, one step less than the list markers in outputFolder.
    for (i = 0; i < this.level() * 4; i++)
      {
        indents += " ";
      }
    String out        = indents + "[" + getName() + "]" + "\n";

    if (parent != null)
      {
        for (i = 0; i < this.level() * 4; i++)
          {
            out += " ";
          }
        out += "Parent: " + parent.getName() + "\n";
      }

    for (i = 0; i < this.level() * 4; i++)
      {
        out += " ";
      }
    out          += "Bookmarks: ";

    for (i = 0; i < bookmarks.size(); i++)
      {
        Bookmark b = (Bookmark) bookmarks.get(i);
        out += b.getName();
        if (i+1 != bookmarks.size())
          {
            out += ", ";
          }
      }
    out += "\n";
    if (subFolders.size() > 0)
      {
        for (i = 0; i < subFolders.size(); i++)
          {
            // Each child subtree prints itself at its own deeper indent.
            out += subFolders.get(i).toString();
          }
      }
    return out;
  }
}
