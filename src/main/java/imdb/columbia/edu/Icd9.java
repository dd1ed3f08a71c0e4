/*
 * Loads a child-to-parent code hierarchy from a tab-separated file and walks upward to list a
 * code's ancestors, stopping at the root marker @ or at a code with no recorded parent.
 */
package imdb.columbia.edu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Icd9 {
  Map<String, String> child2parent = new HashMap<String, String>();

  public void load_data(File file) throws IOException {
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(new FileInputStream(file)))) {
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        // Column 0 is the parent and column 1 the child; a repeated child keeps the last parent
        // read, and a line with fewer than two fields throws ArrayIndexOutOfBoundsException.
        String[] tline = line.split("\\t");
        child2parent.put(tline[1], tline[0]);
      }
    }
  }

  /**
   * The result excludes both the start code and @; with A to B and B to @ recorded, get_path(A)
   * returns [B].
   */
  public List<String> get_path(String code) {
    List<String> path = new ArrayList<String>();

    while (!code.equals("@")) {
      code = child2parent.get(code);
      if (code == null || code.equals("@")) {
        break;
      }
      path.add(code);
    }

    return path;
  }

  public String get_parent(String code) {
    return child2parent.get(code);
  }

  public static void main(String[] args) throws IOException {
    Icd9 icd9 = new Icd9();
    icd9.load_data(new File(args[0]));
    for (String code : icd9.get_path("801.20")) {
      System.out.println(code);
    }
  }
}
