package HR.jobs;

import static HR.jobs.Program.HEAP;
import static HR.jobs.Program.assertFinds;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Opening text heapdumps from the command line, and what the command line refuses. */
public class TextDumpTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensTextDumpAndAnswersCommands() throws Exception {
        Program program = new Program(folder.getRoot());
        program.write("heap.txt", HEAP);
        String out = program.launch("stats\no 0x00001040-0x00001080\np\nx\n", "heap.txt");
        assertFinds(out,
            "Opening 'heap.txt' as a 'Heapdump text file'",
            "Dump comments +: // Version: J2RE 1.4.2",
            "# Objects +: 6$", "# Refs +: 6$", "Heap usage +: 232$",
            "objects whose address is between 0x00001040 and 0x00001080",
            "^0x00001040 48 +java/lang/String$", "^0x00001080 64 +java/util/HashMap$",
            "Matched objects +: 2 / 6", "Total Size +: 112 / 232",
            "Pure roots +: 1$", "which reach +: 6$");
        assertEquals(0, program.status);
    }

    @Test
    public void baseNameOpensTheMostPreferredFileAndGzippedText() throws Exception {
        Program program = new Program(folder.getRoot());
        program.write("heap.txt", "0x00002000 [8] only/Me\n\t\n");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(HEAP.getBytes("UTF-8"));
        }
        program.write("heap.txt.gz", zipped.toByteArray());
        String out = program.launch("x\n", "heap");
        assertFinds(out, "Opening 'heap.txt.gz' as a 'Compresed Heapdump text file'", "# Objects +: 6$");
    }

    @Test
    public void readsTextInTheGivenEncoding() throws Exception {
        Program program = new Program(folder.getRoot());
        program.write("ebcdic.txt", HEAP.getBytes("Cp1047"));
        String out = program.launch("o java/util\nx\n", "-e", "Cp1047", "ebcdic.txt");
        assertFinds(out, "encoding is 'Cp1047'", "# Objects +: 6$", "^0x00001080 64 +java/util/HashMap$",
            "Matched objects +: 1 / 6");
    }

    @Test
    public void wrongUseShowsUsageOrFailsToLoad() throws Exception {
        Program program = new Program(folder.getRoot());
        program.write("heap.txt", HEAP);
        assertFinds(program.launch(""), "Usage: java -jar <HR.jar> \\[opts\\] <filename>",
            "'.sgz' +Compressed saved state file \\(\\*\\)", "'.phd' +Portable Heap Dump file$");
        assertEquals(2, program.status);
        assertFinds(program.launch("", "heap.txt", "other.txt"), "Option unexpected :'other.txt'", "Usage:");
        assertEquals(2, program.status);
        assertFinds(program.launch("", "heap.txt", "-e"), "Possible Usage Error", "Usage:");
        assertEquals(2, program.status);
        assertFinds(program.launch("", "-receive:"), "Must specify port after '-receive:'", "Usage:");
        assertEquals(2, program.status);
        assertFinds(program.launch("", "missing.txt"), "Could not load 'missing'.", "Exiting");
        assertEquals(1, program.status);
    }

    @Test
    public void unknownCommandIsRefusedAndEndOfInputExits() throws Exception {
        Program program = new Program(folder.getRoot());
        program.write("heap.txt", HEAP);
        assertFinds(program.launch("zz\n", "heap.txt"), "Invalid command 'zz'", "Exiting...");
        assertEquals(0, program.status);
    }
}
