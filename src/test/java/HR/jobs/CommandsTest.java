/*
 * Drives the interactive program through Program.launch: each test writes the six-object text
 * heap, types commands line by line, and checks the captured output with assertFinds. The patterns
 * must appear in order, so each pattern list follows the order in which its commands ran. Sizes in
 * the expected lines come from HEAP, whose six objects add up to 232 bytes.
 */
package HR.jobs;

import static HR.jobs.Program.HEAP;
import static HR.jobs.Program.assertFinds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import HR.valbefen.NegatableStringContains;
import HR.welnezo.ObjectArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The commands typed at the prompt, on the six-object heap of Program.HEAP. */
public class CommandsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Program program;

    @Before
    public void writeHeap() throws Exception {
        program = new Program(folder.getRoot());
        program.write("heap.txt", HEAP);
    }

    /**
     * Every session ends with an "x" line appended here, and the child reads heap.txt, which
     * writeHeap put in the folder.
     */
    String type(String input) throws Exception {
        return program.launch(input + "x\n", "heap.txt");
    }

    @Test
    public void objectsAreSortedFilteredAndPromptedFor() throws Exception {
        // "on" sorts by name, so "char[]" comes before "java/lang/Object", and "os" sorts by size.
        // "o String" keeps both strings, 48 + 48 = 96 of 232 bytes. A bare "o" asks its questions
        // on the following lines: "1000-" is refused for lacking 0x, and "0x1080-" keeps 0x1080,
        // 0x10c0, 0x1100 and 0x1200, which is 64 + 24 + 16 + 48 = 152 bytes.
        String out = type("on 1-2\nos 1-9\no String\no\n-\n1000-\no\n-\n0x1080-\n-2\n");
        assertFinds(out,
            "sorted by name", "^0x000010c0 24 +char\\[\\]$", "^0x00001000 32 +java/lang/Object$",
            "Displayed results +: 1-2", "Matched objects +: 6 / 6",
            "sorted by size", "^0x00001080 64 +java/util/HashMap$", "^0x00001040 48 ",
            "whose name contains 'String'", "^0x0000(1040|1200) 48 +java/lang/String$", "^0x0000(1040|1200) 48 +java/lang/String$",
            "Matched objects +: 2 / 6", "Total Size +: 96 / 232",
            "addresses must start with 0x",
            "whose address >= 0x00001080", "^0x00001080 64 ", "^0x00001200 48 ", "Matched objects +: 4 / 6",
            "Total Size +: 152 / 232");
    }

    @Test
    public void typesAreCountedAndSummed() throws Exception {
        // "tc" ranks types by count, with String twice for 96 bytes among five types. After "p",
        // the prompted "t" filters on root owner 0x00001000, which matches every object but that
        // root itself: five objects and 232 - 32 = 200 bytes.
        String out = type("tc 1-3\ntn 1-9\nt Str\np\nt\n-\n1-9\n0x00001000\n");
        assertFinds(out,
            "sorted by count", "^2 +96 +java/lang/String$", "Displayed results : 1-3", "Matched types +: 5 / 5",
            "sorted by name", "^1 +24 +char\\[\\]$", "^1 +32 +java/lang/Object$",
            "Usage count +: 6 / 6", "Total size +: 232 / 232",
            "^2 +96 +java/lang/String$", "Matched types +: 1 / 5", "Total size +: 96 / 232",
            "root-owner equals '0x00001000'", "^1 +64 +java/util/HashMap$", "Usage count +: 5 / 6",
            "Total size +: 200 / 232");
    }

    @Test
    public void gapsAreTabulatedBySize() throws Exception {
        // Each gap is the distance to the next address less the object's own size. For example,
        // 0x1100 + 16 leaves 0x1200 - 0x1110 = 240 bytes. The last object has no next address, so
        // five gaps total 32 + 16 + 0 + 40 + 240 = 328.
        assertFinds(type("gs 1-9\n"),
            "sorted by size|Sorting by size", "^1 +240 +0x00001100 - java/lang/Thread$", "^1 +40 +0x000010c0 - char\\[\\]$",
            "^1 +32 +0x00001000 - java/lang/Object$", "^1 +16 +0x00001040 - java/lang/String$",
            "^1 +0 +0x00001080 - java/util/HashMap$", "Number of gap sizes +: 5", "Total gap size +: 328");
    }

    @Test
    public void singleObjectShowsParentsAndChildren() throws Exception {
        // 0x1300 is not in the heap. 0x1040 has two parents, each listed with its own reference
        // count of 2, and one child, char[], with 0. "i 3-3" then pages to the third row of that
        // listing, the child.
        String out = type("i 0x00001300\ni 0x00001040\ni 3-3\n");
        assertFinds(out, "No such object at 0x00001300", "Name : java/lang/String", "PARENTS of 0x00001040",
            "^0x00001000 32 +2 +java/lang/Object$", "^0x00001080 64 +2 +java/util/HashMap$",
            "CHILDREN of 0x00001040", "^0x000010c0 24 +0 +char\\[\\]$", "Parents, Children : 2 , 1",
            "CHILDREN of 0x00001040", "^0x000010c0 24 ", "Displayed results : 3-3");
    }

    @Test
    public void routeIsFoundInOrderOrNotAtAll() throws Exception {
        // The forward route runs 0x1000, 0x1080, 0x1100, 0x1200, each row with its reference
        // count. The reverse route fails because 0x1200 refers to nothing. "r 0x00001080" alone
        // prompts for the target.
        String out = type("r 0x00001000 0x00001200\nr 0x00001200 0x00001000\nr 0x00001080\n0x000010c0\nr 2-3\n");
        assertFinds(out,
            "Finding route from : 0x00001000 'java/lang/Object'", "to : 0x00001200 'java/lang/String'",
            "Path length is 4", "^0x00001000 2 +java/lang/Object$", "^0x00001080 2 +java/util/HashMap$",
            "^0x00001100 1 +java/lang/Thread$", "^0x00001200 0 +java/lang/String$",
            "No route found.",
            "Enter 0x<addr> for target object", "Path length is 3", "^0x00001080 2 ", "^0x00001040 1 ",
            "^0x000010c0 0 +char\\[\\]$",
            "Path length is 3", "^0x00001040 1 ", "^0x000010c0 0 ", "Displayed results : 2-3");
        // Rows 2-3 of the last route must leave out its first row, the HashMap at 0x1080.
        assertFalse(out.substring(out.lastIndexOf("Path length is 3")).contains("0x00001080 2 "));
    }

    @Test
    public void processingFindsRootsOwnersAndKeepAliveSize() throws Exception {
        // From 0x1080, every object but the root is reached, 232 - 32 = 200 bytes. Its keep-alive
        // size is 64 + 16 + 48 = 128 for 0x1080, 0x1100 and 0x1200, because 0x1040 and its char[]
        // are also held by 0x1000. "p 1080" lacks 0x, and a bare "k" lacks the address.
        String out = type("p\not 1-9\np 0x00001080\nk 0x00001080\np 1080\nk\n");
        assertFinds(out, "Pure roots +: 1$", "which reach +: 6$",
            "^R 0x00001000 32 +- +- +232 +java/lang/Object$",
            "^N 0x00001200 48 +0x00001000 0x00001100 48 +java/lang/String$",
            "Processing from 0x00001080 'java/util/HashMap'", "Reached 5 objects. Total-size is 200.",
            "Total reach \\(inclusive\\) 5 objects. Total-size is 200.",
            "Keep-alive size \\(inclusive\\) is 3 objects. Total-size is 128.",
            "must be of form '0xaddr'",
            "Need to specify address as parameter for keep-alive calculation");
    }

    @Test
    public void totalSizesBeyondTheIntRangeAreShownAsPowersOfTwo() throws Exception {
        // Two 2,000,000,000-byte objects, the first referring to the second, give the root a total
        // of 4,000,000,000, past Integer.MAX_VALUE. The expected row writes that total in the
        // 8*2^28 form rather than as a plain number.
        program.write("big.txt", "0x10000000 [2000000000] Big\n\t0x90000000\n0x90000000 [2000000000] Big\n\t\n");
        assertFinds(program.launch("p\no 1-1\nx\n", "big.txt"), "^R 0x10000000 2,000,000,000 .* 8\\*2\\^28 +Big$");
    }

    @Test
    public void nullPatternsAndNullSlotsMatchNothingWrongly() {
        // A null pattern with true as its second argument is expected to match a name.
        // ObjectArray.set at index 2 of a new array leaves slots 0 and 1 unset, yet contains must
        // still miss "other" and indexOf must still find index 2.
        assertTrue(new NegatableStringContains(null, true, "name").match("java/lang/Object"));
        ObjectArray array = new ObjectArray(true);
        array.set(2, "found");
        assertFalse(array.contains("other"));
        assertEquals(2, array.indexOf("found"));
    }

    @Test
    public void treeIsDumpedFromTheRoots() throws Exception {
        // "dt auto 4" picks a threshold to show about four objects. Each row shows depth, total
        // size and own size; for example, String 0x1040 totals 48 + 24 = 72 with its char[]. The
        // prompted "d" takes 104 and depth 1, so only 0x1000 at 232 and 0x1080 at 128 remain, and
        // 72 falls below the threshold.
        String out = type("dt auto 4\nd 0x00001080\nd 40\nd\n104\n1\n-\n");
        assertFinds(out,
            "Setting threshold automatically to show about 4 objects", "Dumping object\\(s\\)  : 1 roots",
            "^<0> \\[232\\] 0x00001000 \\[32\\] java/lang/Object$",
            "^<1>   \\[128\\] 0x00001080 \\[64\\] java/util/HashMap$",
            "^<1>   \\[72\\] 0x00001040 \\[48\\] java/lang/String$",
            "Dumping object\\(s\\)  : 0x00001080 \\(parent 0x00001000 root 0x00001000\\)",
            "^<0> \\[128\\] 0x00001080 \\[64\\] java/util/HashMap$",
            "Filter +: total-size >= 40",
            "Filter +: total-size >= 104 and depth at most 1",
            "^<0> \\[232\\] 0x00001000", "^<1>   \\[128\\] 0x00001080", "1/1 roots were dumped");
    }

    @Test
    public void upAndDownPageThePreviousListing() throws Exception {
        // "down" shows the next two rows, 5-6, and each "up" shows the two before, back to 1-2.
        String out = type("o 3-4\ndown\nup\nup\n");
        assertFinds(out, "^0x00001080 64 ", "^0x000010c0 24 ", "Displayed results  : 3-4",
            "^0x00001100 16 ", "^0x00001200 48 ", "Displayed results  : 5-6",
            "^0x00001080 64 ", "^0x000010c0 24 ", "Displayed results  : 3-4",
            "^0x00001000 32 ", "^0x00001040 48 ", "Displayed results  : 1-2");
    }

    @Test
    public void settingsPromptsTakeEffect() throws Exception {
        // After "?", 40 sets the line width, which shows as 40 dashes under the header. The "y"
        // answer in "? o" turns on references, so 0x1000's first reference follows its row with a
        // count of 2.
        String out = type("?\n\n40\n? o\ny\n1\n\no 1-1\n? stats\n");
        assertFinds(out, "General settings", "Line width \\[79\\]", "Settings for 'Objects Dump'",
            "Show references of each object \\? +\\[N\\]",
            "(?s)Addr +Size +Name\\n-{40}\\n0x00001000 32 +java/lang/Object\\n\\t0x00001040 \\.\\.\\. \\(2\\)",
            "There are no settings for 'Statistics'");
    }

    @Test
    public void statsClearAndHelp() throws Exception {
        // "clear" after "p" drops the processing, so "stats" reports the extra stats as
        // unavailable. Help on a command without a help page and on an unknown name each get their
        // own message.
        String out = type("p\nclear\nstats\nhelp\nhelp up\nhelp save\nhelp nothing\n");
        assertFinds(out, "Pure roots +: 1$", "mb ---- in \\d+ms ----> ", "Extra stats +: unavailable before processing",
            "Help Contents:", "up/down +\\* +Repeats last command",
            "Help on 'Up/Down'", "If the last command was 'o 21-30', then 'up' will be equivalent to 'o 11-20'",
            "There is no help on 'Save'", "There is no command 'nothing'");
    }

    @Test
    public void outputIsWrittenOrAppendedToAFile() throws Exception {
        // ">" writes one listing to list.txt, and ">>" adds the gap table after it, so the file
        // holds both.
        String out = type("o 1-2 > list.txt\ng 1-9 >> list.txt\n");
        assertFinds(out, "Redirecting command output to file 'list.txt'",
            "Redirecting command output to end of file 'list.txt'");
        // The listed rows went to the file, not to standard output.
        assertFalse(out.contains("0x00001040 48"));
        assertFinds(program.read("list.txt"), "^0x00001000 32 ", "^0x00001040 48 ", "Displayed results  : 1-2",
            "Total gap size +: 328");
    }
}
