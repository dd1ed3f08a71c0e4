/*
 * Opens buffered text readers and writers on files in a given charset, UTF-8 by default; the
 * caller owns each returned stream and must close it.
 */
package imdb.columbia.edu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class IOUtils {
  public static BufferedReader openBufferedReader(File f, String encoding)
    throws IOException {
    return new BufferedReader(
        new InputStreamReader(new FileInputStream(f), encoding));
  }

  public static BufferedReader openBufferedReader(File f)
    throws IOException {
      return openBufferedReader(f, "UTF-8");
    }

  /**
   * The PrintWriter does not flush automatically, so text reaches the file only on flush or close.
   */
  public static PrintWriter openPrintWriter(File f, String encoding)
    throws IOException {
    return new PrintWriter(
        new BufferedWriter(
          new OutputStreamWriter(
            new FileOutputStream(f), encoding)));
  }

  public static PrintWriter openPrintWriter(File f) throws IOException {
    return openPrintWriter(f, "UTF-8");
  }
}
