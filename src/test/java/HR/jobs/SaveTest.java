/*
 * Tests the files the program writes, running it in a fresh temporary folder for each test. The
 * files covered are a compressed saved state that reopens after its text source is deleted, plain
 * and gzipped text dumps that keep each object's flags, and the report a batch run leaves next to
 * its input.
 */
package HR.jobs;

import static HR.jobs.Program.HEAP;
import static HR.jobs.Program.assertFinds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What the program writes: saved states, text dumps and the batch report. */
public class SaveTest {
    /**
     * Each test gets its own empty root folder, so a heap.sgz written by one test never reaches
     * another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Program program;

    @Before
    public void makeProgram() {
        program = new Program(folder.getRoot());
    }

    @Test
    public void savedStateOpensWithoutParsing() throws Exception {
        program.write("heap.txt", HEAP);
        assertFinds(program.launch("save\nx\n", "heap.txt"), "Saved the saved state 'heap.sgz' successfully.");
        // The text source is deleted, so the next launch can only read heap.sgz; the delete must
        // succeed or the check proves nothing.
        assertTrue(new File(folder.getRoot(), "heap.txt").delete());
        String out = program.launch("o java/util\nx\n", "heap.sgz");
        assertFinds(out, "Opening 'heap.sgz' as a 'Compressed saved state file'", "# Objects +: 6$",
            "^0x00001080 64 +java/util/HashMap$");
        // No object counting in the output shows the state was loaded, not parsed again.
        assertFalse(out.contains("Counting Objects"));
    }

    @Test
    public void savedTextDumpsOpenAgainWithTheirFlags() throws Exception {
        // The angle brackets hold each object's flags, and the indented line lists its references:
        // two for the Object, none for the String.
        program.write("flagged.txt", "// flagged\n"
            + "0x00001000 <A> [32] java/lang/Object\n\t0x00001040 0x00001080\n"
            + "0x00001040 <RB> [48] java/lang/String\n\t\n"
            + "0x00001080 <-> [24] char[]\n");
        program.launch("save-txt plain.txt\nsave-txtgz zipped.txt.gz\nx\n", "flagged.txt");
        assertFinds(program.read("plain.txt"), "^0x00001000 <A> \\[32\\] java/lang/Object$", "^\\t0x00001040 0x00001080 $",
            "^0x00001080 <-> \\[24\\] char\\[\\]$", "Total Objects: 3 Refs \\(Null,Unknown\\): 2\\(0,0\\)");
        // The plain and gzipped copies must give the same answers: the object whose flag contains
        // B, then the children of 0x00001000.
        for (String file : new String[] {"plain.txt", "zipped.txt.gz"}) {
            String out = program.launch("o\n-\nB\n-\n-\ni 0x00001000\n", file);
            assertFinds(out, "Successfully opened '" + file + "'", "Dump has flags +: true", "# Objects +: 3$", "# Refs +: 2$",
                "whose flag contains 'B'", "^0x00001040 48 +RB java/lang/String$", "Matched objects +: 1 / 3",
                "CHILDREN of 0x00001000", "^0x00001040 48 +0 +java/lang/String$", "^0x00001080 24 +0 +char\\[\\]$");
        }
    }

    @Test
    public void batchWritesEveryReport() throws Exception {
        program.write("heap.txt", HEAP);
        // The empty script gives the batch run no commands, and status 0 is still required.
        program.launch("", "-batch", "heap.txt");
        assertEquals(0, program.status);
        assertFinds(program.read("heap-batch.txt"),
            "Saved the saved state 'heap.sgz' successfully.",
            "^1 +240 +0x00001100 - java/lang/Thread$", "Total gap size +: 328",
            "^2 +96 +java/lang/String$", "Total size +: 232 / 232",
            "Pure roots +: 1$",
            "objects whose type is in 'A,R'", "^R 0x00001000 32 .* 232 +java/lang/Object$",
            "Showing tree of about 100 objects", "^<0> \\[232\\] 0x00001000 \\[32\\] java/lang/Object$",
            "Now pruning", "Prune +: Y");
        // Besides its report, the batch run leaves the saved state next to heap.txt.
        assertTrue(new File(folder.getRoot(), "heap.sgz").isFile());
    }
}
