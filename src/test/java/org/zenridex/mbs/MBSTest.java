package org.zenridex.mbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MBSTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A test resource: bookmarks.html is the unsorted fixture, sorted.html what MBS makes of it. */
  static Path resource(String name) throws Exception
  {
    // Goes through a URI, so the resources must be plain files on disk, not entries in a jar.
    return Paths.get(MBSTest.class.getResource("/" + name).toURI());
  }

  /**
   * Runs the command-line sorter in a child java with input on its standard input, its output
   * going to the files out and err in the temporary folder; returns its exit code.
   */
  private int runWithStandardInput(Path input) throws Exception
  {
    // The child uses the same Java runtime that runs the tests.
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The directory or jar that MBS was loaded from becomes the child's class path.
    String classes = Paths.get(MBS.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    // A separate process gives the sorter its own standard input and output, and an exit code to
    // check.
    return new ProcessBuilder(java, "-cp", classes, MBS.class.getName())
      .redirectInput(input.toFile())
      .redirectOutput(new File(tmp.getRoot(), "out"))
      .redirectError(new File(tmp.getRoot(), "err"))
      .start().waitFor();
  }

  private static int codeOf(File file)
  {
    try
      {
        // Only the constructor runs here; any failure code comes from the MBSException it throws.
        new MBS(file);
        return 0;
      }
    catch (MBSException e)
      {
        return e.getCode();
      }
  }

  @Test
  public void sortsFileInPlaceAndKeepsFirstBackup() throws Exception
  {
    Path file = tmp.getRoot().toPath().resolve("bookmarks.html");
    Path backup = tmp.getRoot().toPath().resolve("bookmarks.html.bak");
    Files.copy(resource("bookmarks.html"), file);
    MBS.main(new String[] {file.toString()});
    assertEquals(Files.readAllLines(resource("sorted.html")), Files.readAllLines(file));
    assertEquals(Files.readAllLines(resource("bookmarks.html")), Files.readAllLines(backup));
    // The second run finds the backup and leaves it holding the original, not the sorted file.
    MBS.main(new String[] {file.toString()});
    assertEquals(Files.readAllLines(resource("bookmarks.html")), Files.readAllLines(backup));
  }

  @Test
  public void sortsStandardInputToStandardOutput() throws Exception
  {
    assertEquals(0, runWithStandardInput(resource("bookmarks.html")));
    assertEquals(Files.readAllLines(resource("sorted.html")),
                 Files.readAllLines(tmp.getRoot().toPath().resolve("out")));
  }

  @Test
  public void refusesInvalidStandardInput() throws Exception
  {
    Path invalid = tmp.newFile("invalid.html").toPath();
    Files.write(invalid, Arrays.asList("<HTML>", "</HTML>"));
    // The exit code equals the error constant, and standard error holds just the one message line.
    assertEquals(MBS.ERR_FILE_NOT_VALID, runWithStandardInput(invalid));
    assertEquals(Collections.singletonList(MBS.MES_FILE_NOT_VALID),
                 Files.readAllLines(tmp.getRoot().toPath().resolve("err")));
  }

  @Test
  public void refusesMissingAndEmptyFiles() throws Exception
  {
    assertEquals(MBS.ERR_FILE_NOT_FOUND, codeOf(new File(tmp.getRoot(), "missing.html")));
    File empty = tmp.newFile("empty.html");
    assertEquals(MBS.ERR_FILE_NOT_VALID, codeOf(empty));
    // A file rejected as invalid must leave no backup behind.
    assertFalse(new File(empty.getPath() + ".bak").exists());
  }
}
