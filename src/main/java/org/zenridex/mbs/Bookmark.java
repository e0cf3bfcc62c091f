/*
 * Wraps one raw bookmark line from a Netscape-style bookmark file, together with the separator and
 * description lines that belong to it, so that sorting moves them as a unit. Bookmarks are ordered
 * by their link text using the default locale's collation.
 */
package org.zenridex.mbs;

import java.text.Collator;

public class Bookmark
  implements Comparable
{
  private Collator collator = Collator.getInstance();
  private String description = null;
  private String line;
  private String postSeparator;
  private String preSeparator;

  public Bookmark(String aLine)
  {
    line = aLine;
    preSeparator = null;
  }

  public int compareTo(Object other)
  {
    return collator.compare(getName(), ((Bookmark) other).getName());
  }

  public String description()
  {
    return description;
  }

  public String getName()
  {
    // Adding 2 skips the quote-and-bracket marker, so a line like <DT><A HREF="u">News</A> yields
    // News.
    int iQuoteGreaterThan = line.indexOf(MBS.QUOTE_GREATER_THAN) + 2;
    int iSlashA = line.indexOf(MBS.SLASH_A);
    return line.substring(iQuoteGreaterThan, iSlashA);
  }

  public int level()
  {
    return MBS.getBookmarkLevel(line);
  }
  
  public String line()
  {
    return line;
  }

  public String postSeparator()
  {
    return postSeparator;
  }

  public String preSeparator()
  {
    return preSeparator;
  }

  public void setDescription(String aDescription)
  {
    description = aDescription;
  }

  public void setPostSeparator(String aPostSeparator)
  {
    postSeparator = aPostSeparator;
  }

  public void setPreSeparator(String aPreSeparator)
  {
    preSeparator = aPreSeparator;
  }

  public String toString()
  {
    return line;
  }
}
