/*
 * Tests the clinical note preprocessor through main, the per-folder process step, the
 * tokenize-and-write helper and the bare tokenizer. The helper test writes a fixed file in the
 * working directory and deletes it afterwards.
 */
package pjava;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreprocessingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainWritesOneLabelledLineARecord() throws Exception {
        File in = tmp.newFile("notes.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        Files.write(in.toPath(), Arrays.asList(
                "\"11\"|Seen [**2151-7-16**] by [**Known patient firstname 12**] [**Known patient lastname 3**]\\nAt [**Hospital 1**][NEWLINE]in [**2150**] HR 80",
                "\"12\"|"));
        PrintStream stdout = System.out;
        // Main's console output is discarded so only the written file is checked; the original
        // stream is restored even if main throws.
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            Preprocessing.main(new String[] {in.getPath(), out.getPath(), "0"});
        } finally {
            System.setOut(stdout);
        }
        // Quoted ids lose their quotes, text is lowercased, bracketed placeholders become words
        // such as date, year or hospital, a literal backslash-n and [NEWLINE] both split words,
        // and an empty text keeps just the id and bar.
        assertEquals(Arrays.asList(
                "11|seen date by patient_fname patient_lname at hospital in year hr 80 ",
                "12|"), Files.readAllLines(out.toPath()));
    }

    @Test
    public void processTokenizesOnlyTheTextColumn() throws Exception {
        File dir = tmp.newFolder("7");
        Files.write(new File(dir, "NOTEEVENTS-7.txt").toPath(), Arrays.asList(
                "ROW_ID,CATEGORY,TEXT", "1,Nursing/other,\"On [**2151-7-16**], and/or\""));
        Preprocessing.initialize();
        Preprocessing.process(dir);
        // Only the TEXT field changes: the header and first two columns are copied, the
        // placeholder becomes date, and the comma and slash are set off by spaces.
        assertEquals(Arrays.asList("ROW_ID,CATEGORY,TEXT", "1,Nursing/other,\"On date , and / or \""),
                Files.readAllLines(new File(dir, "TOKENS-7.txt").toPath()));
    }

    @Test
    public void tokenizeAndWriteWritesTokensZero() throws Exception {
        File out = new File("TOKENS-0.txt");
        try {
            Preprocessing.initialize();
            Preprocessing.tokenizeAndWrite("Seen on [**2151-7-16**].");
            assertEquals("Seen on date . ", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        } finally {
            out.delete();
        }
    }

    @Test
    public void eachSlashIsWrittenOnce() {
        assertEquals("see http:/ / a.com / bc / de http:/ / x.com / a/b 2/3 and / or ",
                Preprocessing.tokenize("see http://a.com/bc/de http://x.com/a/b 2/3 and/or"));
    }
}
