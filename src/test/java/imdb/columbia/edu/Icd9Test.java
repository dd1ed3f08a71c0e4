/*
 * Tests Icd9 on a six-line file where each line gives a parent code, a tab, then a child, with @
 * as parent of the two top ranges. One test runs main on the file and captures standard output;
 * the other loads the file and queries parents and paths.
 */
package imdb.columbia.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Icd9Test {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  File hierarchy() throws Exception {
    File f = tmp.newFile("icd9.txt");
    Files.write(f.toPath(), Arrays.asList("@\t800-999", "800-999\t800-804", "800-804\t801",
        "801\t801.2", "801.2\t801.20", "@\tV01-V91"));
    return f;
  }

  @Test
  public void mainPrintsAncestorsNearestFirst() throws Exception {
    String file = hierarchy().getPath();
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, "UTF-8"));
    try {
      Icd9.main(new String[] {file});
    } finally {
      System.setOut(out);
    }
    // Output is split on any line break so the check holds on every platform; the list runs from
    // 801.2 up to 800-999, nearest ancestor first, and @ never appears.
    assertEquals(Arrays.asList("801.2", "801", "800-804", "800-999"),
        Arrays.asList(buf.toString("UTF-8").split("\\R")));
  }

  @Test
  public void parentsAndUnknownCodes() throws Exception {
    Icd9 icd9 = new Icd9();
    icd9.load_data(hierarchy());
    assertEquals("800-804", icd9.get_parent("801"));
    // A top range under @ and a code absent from the file both give an empty path.
    assertTrue(icd9.get_path("V01-V91").isEmpty());
    assertTrue(icd9.get_path("999.9").isEmpty());
  }
}
