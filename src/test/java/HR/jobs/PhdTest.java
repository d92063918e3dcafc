/*
 * Checks portable heap dumps from both ends. writeVersion3 builds a version 3 dump with Heapdump,
 * while writeSmallDump and the test bodies build version 4 and 5 dumps with PhdWriter. Then either
 * the program opens the dump through Program.launch, or ListRecords prints Heapdump.parse's
 * records in a child process. Expected sizes, object counts and reference counts follow from the
 * records written.
 */
package HR.jobs;

import static HR.jobs.Program.assertFinds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.jvm.ras.findroots.Heapdump;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Portable heap dumps: written with Heapdump (version 3), read by the program and by Heapdump.parse. */
public class PhdTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    Program program;

    @Before
    public void makeProgram() {
        program = new Program(folder.getRoot());
    }

    File file(String name) {
        return new File(folder.getRoot(), name);
    }

    /** a class, objects with near and far references, a char array and an object array */
    void writeVersion3(String name) throws Exception {
        // Class and object records name their class by the index of a stringDump call, 0 to 2 in
        // call order.
        Heapdump dump = new Heapdump(file(name).getPath(), true);
        dump.stringDump("java/lang/Object");
        dump.stringDump("java/lang/ref/WeakReference");
        dump.stringDump("java/lang/String");
        dump.classDump(0x1000, 0, 0, 64, null);
        dump.objectDump(0x1100, 2, 0, 24, new int[] {0x1200, 0x100000});
        dump.objectDump(0x1180, 1, 0, 32, new int[] {0x1100});
        dump.primitiveArrayDump(0x1200, 1, 0, 40);
        dump.objectArrayDump(0x100000, 0, 0, 56, new int[] {0x1100, 0x1180});
        dump.close();
    }

    @Test
    public void writtenVersion3DumpOpensInTheProgram() throws Exception {
        writeVersion3("v3.phd");
        String out = program.launch("o 1-9\nx\n", "v3.phd");
        // Sizes sum to 64 + 24 + 32 + 40 + 56 = 216, and references to 2 + 1 + 2 = 5.
        assertFinds(out, "Opening 'v3.phd' as a 'Portable Heap Dump file'", "# Objects +: 5$", "# Refs +: 5$",
            "^0x00001000 64 +class java/lang/Object$", "^0x00001100 24 +java/lang/String$",
            "^0x00001180 32 +java/lang/ref/WeakReference$", "^0x00001200 40 +array of char$",
            "^0x00100000 56 +array of java/lang/Object$", "Total Size +: 216 / 216");
    }

    @Test
    public void referenceObjectsAreLeftOutOnlyWhenAsked() throws Exception {
        writeVersion3("v3.phd");
        String all = program.run("", ListRecords.class.getName(), "v3.phd");
        assertEquals("class 0x1000 java/lang/Object 64\n"
            + "object 0x1100 java/lang/String 24 0x1200 0x100000\n"
            + "object 0x1180 java/lang/ref/WeakReference 32 0x1100\n"
            + "primitive 0x1200 array of char 40\n"
            + "array 0x100000 java/lang/Object 56 0x1100 0x1180\n", all);
        // The first run keeps every record. The second, with the property set to false, must
        // differ only by the WeakReference object at 0x1180.
        String some = program.run("", "-Dfindroots.include.references=false", ListRecords.class.getName(), "v3.phd");
        assertEquals(all.replace("object 0x1180 java/lang/ref/WeakReference 32 0x1100\n", ""), some);
    }

    @Test
    public void gzippedDumpIsParsedLikeThePlainOne() throws Exception {
        writeVersion3("v3.phd");
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(file("v3gz.phd")))) {
            // The compressed file holds the same bytes as v3.phd, so both runs must print
            // identical lines.
            Files.copy(file("v3.phd").toPath(), gz);
        }
        assertEquals(program.run("", ListRecords.class.getName(), "v3.phd"),
            program.run("", ListRecords.class.getName(), "v3gz.phd"));
    }

    /** classes, a medium object, a char array, a short object naming its class from the cache, an object array */
    void writeSmallDump(String name, int version, int flags, long base) throws Exception {
        // Every address is offset by base, so the same records can sit above 4 GiB or be rebased.
        // The String class record refers to Object's.
        PhdWriter dump = new PhdWriter(file(name), version, flags);
        dump.classRecord(base + 0x1000, 0, 0, "java/lang/Object");
        dump.classRecord(base + 0x1200, 12, base + 0x1000, "java/lang/String", base + 0x1000);
        dump.mediumObject(base + 0x2000, base + 0x1200, base + 0x2100);
        dump.primitiveArray(base + 0x2100, 1, 5);
        // Slot 0 is expected to resolve to java/lang/String in the tests that open this dump.
        dump.shortObject(base + 0x2200, 0);
        dump.objectArray(base + 0x2300, base + 0x1200, 3, base + 0x2000, base + 0x2200);
        dump.close();
    }

    @Test
    public void version5DumpOpensInTheProgram() throws Exception {
        writeSmallDump("v5.phd", 5, 0, 0);
        String out = program.launch("o 1-9\nx\n", "v5.phd");
        // Six records hold 1 + 1 + 2 = 4 references (String's class to Object, the medium object,
        // the array), all resolved. Sizes total 304 + 304 + 24 + 24 + 24 + 32 = 712.
        assertFinds(out, "Opening 'v5.phd' as a 'Portable Heap Dump file'", "# Objects +: 6$", "# Refs +: 4$",
            "# Unresolved refs +: 0$",
            "^0x00001000 304 +class java/lang/Object$", "^0x00001200 304 +class java/lang/String$",
            "^0x00002000 24 +java/lang/String$", "^0x00002100 24 +array of char$",
            "^0x00002200 24 +java/lang/String$", "^0x00002300 32 +array of java/lang/String$",
            "Total Size +: 712 / 712");
    }

    @Test
    public void sixtyFourBitDumpAboveFourGiB() throws Exception {
        // The 0x100000000 base puts every address above 32 bits. IS_64_BIT makes class words 8
        // bytes, and the expected sizes grow to 552 per class and 40 per object.
        writeSmallDump("v64.phd", 5, PhdWriter.IS_64_BIT, 0x100000000L);
        String out = program.launch("o 1-9\ni 0x100002000\nx\n", "v64.phd");
        assertFinds(out, "# Objects +: 6$", "# Unresolved refs +: 0$",
            "^0x100001000 552 +class java/lang/Object$", "^0x100002000 40 +java/lang/String$",
            "^0x100002100 40 +array of char$", "^0x100002300 56 +array of java/lang/String$",
            "PARENTS of 0x100002000", "^0x100002300 56 +2 +array of java/lang/String$",
            "CHILDREN of 0x100002000", "^0x100002100 40 +0 +array of char$");
    }

    @Test
    public void version4ThroughHeapdumpParseIsRebasedWithSixtyFourBitSizes() throws Exception {
        writeSmallDump("v4.phd", 4, PhdWriter.IS_64_BIT, 0x700000000L);
        // ListRecords prints ints, and the expected addresses are offsets from the first record:
        // 0x700001000 becomes 0x0, 0x700001200 becomes 0x200 and 0x700002000 becomes 0x1000.
        String out = program.run("", ListRecords.class.getName(), "v4.phd");
        assertEquals("class 0x0 java/lang/Object 552\n"
            + "class 0x200 java/lang/String 552 0x0\n"
            + "object 0x1000 java/lang/String 40 0x1100\n"
            + "primitive 0x1100 array of char 40\n"
            + "object 0x1200 java/lang/String 40\n"
            + "array 0x1300 java/lang/String 56 0x1000 0x1200\n", out);
    }

    @Test
    public void hashedDumpWithLongRecordsAndFarReferences() throws Exception {
        // ALL_HASHED gives each record a hash. The reference from 0x2000 to 0x902000 is a gap of
        // 0x900000 >> 2 = 0x240000, too big for a short, so that record's references are written
        // as ints.
        PhdWriter dump = new PhdWriter(file("hashed.phd"), 5, PhdWriter.ALL_HASHED);
        dump.classRecord(0x1000, 20, 0, "java/util/Vector");
        dump.longObject(0x2000, 0x1000, 0x77, 0x2100, 0x902000);
        dump.longPrimitiveArray(0x2100, 6, 300, 0x55);
        dump.primitiveArray(0x2700, 4, 3);
        dump.objectArray(0x2800, 0x1000, 1, 0x2000);
        dump.mediumObject(0x2900, 0x1000);
        dump.shortObject(0x2a00, 1, 0x2800);
        dump.longObject(0x902000, 0x1000, 0);
        dump.close();
        // Eight records hold 2 + 1 + 1 = 4 references, the far one included, and all must resolve.
        String out = program.launch("o 1-9\nx\n", "hashed.phd");
        assertFinds(out, "# Objects +: 8$", "# Refs +: 4$", "# Unresolved refs +: 0$",
            "^0x00001000 304 +class java/util/Vector$", "^0x00002000 32 +java/util/Vector$",
            "^0x00002100 1,216 +array of int$", "^0x00002700 16 +array of byte$",
            "^0x00002800 24 +array of java/util/Vector$", "^0x00002900 32 +java/util/Vector$",
            "^0x00002a00 32 +java/util/Vector$", "^0x00902000 32 +java/util/Vector$");
    }

    @Test
    public void intHashesAndTheRoundRobinClassCache() throws Exception {
        // Five classes A to E have instance sizes 0, 4, 8, 12 and 16. The long object and the
        // medium objects then name them in order A, B, C, D, E. The dump is not all hashed, so the
        // nonzero hashes of the long records are written as ints.
        PhdWriter dump = new PhdWriter(file("cache.phd"), 5, 0);
        String[] names = {"A", "B", "C", "D", "E"};
        for (int i = 0; i < names.length; i++) dump.classRecord(0x1000 + 0x100 * i, 4 * i, 0, names[i]);
        dump.longObject(0x2000, 0x1000, 0x12345678);
        for (int i = 1; i < names.length; i++) dump.mediumObject(0x2000 + 0x10 * i, 0x1000 + 0x100 * i);
        dump.objectArray(0x2100, 0x1000, 0);
        dump.longPrimitiveArray(0x2200, 1, 2, 0x7654321);
        for (int slot = 0; slot < 4; slot++) dump.shortObject(0x3000 + 0x10 * slot, slot);
        dump.close();
        String out = program.launch("o 0x2000-\n", "cache.phd");
        // The short objects in slots 0 to 3 are expected as E, B, C, D: the fifth class named, E,
        // has taken slot 0 from A.
        assertFinds(out, "^0x00002000 16 +A$", "^0x00002040 32 +E$", "^0x00002100 16 +array of A$",
            "^0x00002200 16 +array of char$",
            "^0x00003000 32 +E$", "^0x00003010 16 +B$", "^0x00003020 24 +C$", "^0x00003030 24 +D$");
    }
}
