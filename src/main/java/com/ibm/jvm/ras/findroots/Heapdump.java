/*
 * Reads portable heap dump files and replays their records as HeapdumpListener calls, and, as a
 * listener itself, writes version 3 files. When reading, the header is tried as plain data and
 * then as gzip. Versions 2 and 3 are decoded record by record. Ids and references may be stored
 * relative to the previous record's id, so records must be read in the order they were written.
 * Version 4 and later files are read in two HeapdumpReader passes that share the static DumpClass
 * tables: the first gathers totals, the lowest address and class metadata, and the second emits
 * 32-bit ids with estimated sizes. When writing, the constructor writes the header with zero
 * totals, and close() patches them in place.
 */
package com.ibm.jvm.ras.findroots;

import com.ibm.jvm.ras.util.SvcdumpProperties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Reads and writes portable heap dump (.phd) files.
 * <p>
 * Versions 2 and 3 hold a stream of tagged records; the low four bits of the
 * tag give the record type:
 * <ul>
 * <li> 1: string (UTF) </li>
 * <li> 2: object </li>
 * <li> 3: class </li>
 * <li> 4: object array </li>
 * <li> 5: primitive array </li>
 * <li> 6: totals (integer totalObjects, long totalSize, integer totalRefs) </li>
 * </ul>
 * The upper bits of an instance tag select byte sized fields (0x80), short
 * sized fields (0x40), short reference offsets (0x20) and no references (0x10).
 * <p>
 * Version 4 and later files are read through a {@link HeapdumpReader}.
 */
public class Heapdump extends Base implements HeapdumpListener {
    /**
     * Reopened by close() to patch the totals, and by parseWind and parseNewFormat to open their
     * readers.
     */
    String filename;
    DataInputStream dis;
    DataOutputStream dos;
    /**
     * Strings in the order their records arrive; an object record's class index is a position in
     * this vector.
     */
    Vector strings = new Vector();
    boolean output;
    /**
     * Id of the previous instance record; byte and short forms store the id as a difference from
     * it. It starts at zero in a new instance and is updated after every record on both the
     * writing and the reading side.
     */
    int lastId;
    public int totalObjects;
    public long totalSize;
    public int totalRefs;
    public int version;
    static final int USE_BYTE_SIZES = 0x80;
    static final int USE_SHORT_SIZES = 0x40;
    static final int USE_SHORT_REFS = 0x20;
    static final int IS_LEAF = 0x10;
    static final int TAG_MASK = 0xf;
    static final boolean optimize = true;
    /**
     * Number of records written for each full tag byte, flag bits included, so every index 0..255
     * is possible.
     */
    int[] counts = new int[256];
    /**
     * Largest forward id gap between consecutive non-class records; where holds the id before that
     * gap, and totalGap is the sum of all gaps.
     */
    int biggestGap;
    int totalGap;
    int where;
    boolean dbg = false;
    HeapdumpListener listener;
    // set once the totals have been gathered from a version 4+ file
    boolean gotTotals = false;

    /**
     * Lowest address seen in a version 4+ file; 64-bit addresses are stored as offsets from it so
     * they fit in an int.
     */
    long baseAddress;
    boolean is64Bit;
    /**
     * When false, objects whose class is a reference type are dropped: by name prefix for versions
     * 2 and 3, and by superclass chain for version 4+.
     */
    static final boolean includeReferences = SvcdumpProperties.getBooleanProperty("findroots.include.references", true);

    Heapdump() {
    }

    /**
     * In output mode only the header is written here; the totals are still zero and are rewritten
     * by close(). In input mode only the header and totals are read; records are read later by
     * parse.
     */
    public Heapdump(String filename, boolean output) throws Exception {
        this.filename = filename;
        this.output = output;
        if (output) {
            try {
                FileOutputStream fos = new FileOutputStream(filename);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                dos = new DataOutputStream(bos);
                dos.writeUTF("portable heap dump");
                dos.writeInt(3);
                dos.writeInt(totalObjects);
                dos.writeLong(totalSize);
                dos.writeInt(totalRefs);
            } catch (Exception e) {
                throw new Error("unexpected error: " + e);
            }
        } else {
            if (dbg) System.out.println("Heapdump opening file "+filename);
            // The plain header is tried first; if it fails, a fresh stream wraps the file in gzip
            // from the beginning.
            RandomAccessFile rin = new RandomAccessFile(filename, "r");
            DataInput in = rin;
            if (!checkHeader(in)) {
                // try again as a gzipped file
                FileInputStream fis = new FileInputStream(filename);
                in = new DataInputStream(new GZIPInputStream(fis));
                if (!checkHeader(in)) {
                    throw new Error("invalid header - are you sure this is a .phd file?");
                }                
            }

            if (version == 1) {
                throw new IOException(
                    "version 1 phd files no longer " +
                    "supported, please rerun Convert");
            }

            Assert(version  > 1);

            // Version 4+ files have no totals in their header.
            if (version >= 4) {
                // the totals are gathered by walking the whole file
                parseWind();
            }
            else {
                readTotals(in);
            }
            rin.close();
            // The gzip stream is closed separately only when the plain header failed.
            if (in != rin) ((InputStream)in).close();
        }
    }
    
    String className() {
        return "Heapdump";
    }

    public boolean is64Bit() {
        return is64Bit;
    }

    /**
     * Adds the base address found by parseWind back onto an id, e.g. base 0x100000000 and id 0x40
     * give 0x100000040.
     */
    public long getLongAddress(int address) {
        return address + baseAddress;
    }

    /**
     * Nothing is done in input mode.
     */
    public void close() {
        try {
            if (output) {
                dos.close();
                // now we need to write the total info at the start of the file
                RandomAccessFile raf = new RandomAccessFile(filename, "rw");
                // Reading the header again leaves the file pointer on the totals, which are then
                // overwritten at the same widths (4, 8 and 4 bytes), so the file length is
                // unchanged.
                checkHeader(raf);
                raf.writeInt(totalObjects);
                raf.writeLong(totalSize);
                raf.writeInt(totalRefs);
                raf.close();

                for (int i = 0; i < 256; i++) {
                    int count = counts[i];
                }
            }
        } catch (Exception e) {
            throw new Error("unexpected error while closing file" + e);
        }
    }

    // returns true if we have a match
    boolean checkHeader(DataInput in) {
        try {
            // Sets version and advances the stream as a side effect. Versions 1 to 5 are accepted,
            // and a "binary heap dump" header is accepted without reading a version. Any read
            // failure, such as a short file or gzip bytes that are not valid UTF, gives false.
            String header = in.readUTF();
            if (header.equals("portable heap dump")) {
                version = in.readInt();
                if (version > 0 && version < 6) {
                    return true;
                }
                return false;
            } else {
                return header.equals("binary heap dump");
            }
        } catch (Exception e) {
            // fall through to false
        }
        return false;
    }

    /**
     * The order matches the constructor's writes: int, long, int.
     */
    void readTotals(DataInput in) throws IOException {
        totalObjects = in.readInt();
        totalSize = in.readLong();
        totalRefs = in.readInt();
    }

    /**
     * Also sets filename, which parseNewFormat needs to reopen a version 4+ file.
     */
    public void parse(String fileName, HeapdumpListener listener) throws Exception {
        filename = fileName;
        FileInputStream fis = new FileInputStream(fileName);
        try {
            parse(fis, listener);
        } finally {
            fis.close();
        }
    }
    
    /**
     * For versions 2 and 3, records are read until an EOFException, which is the only normal exit.
     * A string record must precede any object record that uses its index. With a stream, filename
     * must already be set for version 4+ files, because those are reopened by name.
     */
    public void parse(InputStream is, HeapdumpListener listener) throws Exception {
        this.listener = listener;
        HashMap refCache = new HashMap();
        try {
            BufferedInputStream bis = new BufferedInputStream(is);
            // The mark lets the stream be read again as gzip. It covers the longest header: a two
            // byte length, up to 0xffff UTF bytes and the version.
            bis.mark(2 + 0xffff + 4);
            dis = new DataInputStream(bis);
            if (!checkHeader(dis)) {
                // try again with a unzipping file format, from the start of the stream
                bis.reset();
                try {
                    dis = new DataInputStream(new GZIPInputStream(bis));
                    if (!checkHeader(dis)) {
                        // no joy now - give up
                        throw new Error("invalid header - are you sure this is a .phd file?");
                    }
                } catch (Exception ee) {
                    throw new Error("invalid header - are you sure this is a .phd file?");
                }
            }

            if (version > 1) {
                if (version >= 4) {
                    // The passed stream is not read further; both passes reopen the file by name.
                    parseNewFormat();
                    return;
                }
                if (dbg) System.out.println("version = " + version);

                readTotals(dis);
                if (version == 2) {
                    // the version 2 records are compressed so we need to open again
                    dis = new DataInputStream(new GZIPInputStream(bis));
                }
            }

            while (true) {
                int tag = dis.readByte();

                switch (tag & TAG_MASK) {
                    case 1: { // string
                        String string = dis.readUTF();
                        strings.addElement(string);
                        listener.stringDump(string);
                        break;
                    }
                    case 2: // object
                    case 3: // class
                    case 4: // object array
                    case 5: { // primitive array
                        int id;
                        int size;
                        int refCount = 0; // default is no refs
                        // Byte form: a signed id difference (-128..127), plus size and reference
                        // count as unsigned 0..255. For example, lastId 1000 and rid -8 give id
                        // 992.
                        if ((tag & Heapdump.USE_BYTE_SIZES) != 0) {
                            // use compressed version
                            int rid = dis.readByte();
                            size = dis.readByte() & 0xff;
                            if ((tag & Heapdump.IS_LEAF) == 0) {
                                refCount = dis.readByte() & 0xff;
                            }
                            id = lastId + rid;
                        } else if ((tag & Heapdump.USE_SHORT_SIZES) != 0) {
                            // use compressed version
                            int rid = dis.readShort();
                            size = dis.readShort() & 0xffff;
                            if ((tag & Heapdump.IS_LEAF) == 0) {
                                refCount = dis.readShort() & 0xffff;
                            }
                            id = lastId + rid;
                        } else {
                            // Full form stores the absolute id rather than a difference.
                            id = dis.readInt();
                            size = dis.readInt();
                            if ((tag & Heapdump.IS_LEAF) == 0) {
                                refCount = dis.readInt();
                            }
                        }
                        // Updated for class records too, matching the writer.
                        lastId = id;
                        int indexOrType;
                        // Primitive arrays carry a one-byte type code; all other kinds carry an
                        // unsigned 16-bit string index.
                        if ((tag & TAG_MASK) == 5) {
                            indexOrType = dis.readByte();
                        } else {
                            indexOrType = dis.readUnsignedShort();
                        }
                        if (refCount < 0) {
                            throw new Error("invalid reference count " + refCount);
                        }
                        int refs[] = null;
                        // reuse one refs array per reference count
                        Integer refKey = new Integer(refCount);
                        refs = (int[])refCache.get(refKey);
                        refs = readRefs(tag, id, refCount, refs);
                        refCache.put(refKey, refs);
                        switch (tag & TAG_MASK) {
                            case 2:{
                                // Throws if the string with this index has not been read yet.
                                String className = (String)strings.elementAt(indexOrType);
                                if (includeReferences || !className.startsWith("java/lang/ref/")) {
                                    // Flags are always 0 for versions 2 and 3.
                                    listener.objectDump(id, indexOrType, 0, size, refs);
                                }
                                break;
                            }
                            case 3:{
                                listener.classDump(id, indexOrType, 0, size, refs);
                                break;
                            }
                            case 4:{
                                listener.objectArrayDump(id, indexOrType, 0, size, refs);
                                break;
                            }
                            case 5:
                                listener.primitiveArrayDump(id, indexOrType, 0, size);
                                break;
                            default:
                                Assert(false);
                        }
                        break;
                    }
                    case 6: { // totals
                        // A totals record inside the stream replaces the totals read from the
                        // header.
                        readTotals(dis);
                        break;
                    }
                    default:
                        throw new Error("unknown type " + tag);
                }
            }
        } catch (EOFException e) {
            // end of the dump
        }
    }

    // reads refCount references, growing the array only as the data arrives
    private int[] readRefs(int tag, int id, int refCount, int[] refs) throws IOException {
        // Starts at no more than 1024 entries and grows by doubling up to refCount, so a corrupt
        // count does not allocate everything at once. For example, 3000 refs grow 1024, then 2048,
        // then 3000. The returned length always equals refCount, so a cached array never needs to
        // grow.
        int[] result = (refs != null) ? refs : new int[Math.min(refCount, 1024)];
        for (int i = 0; i < refCount; i++) {
            if (i == result.length) {
                int[] bigger = new int[(int)Math.min((long)refCount, 2L * result.length)];
                System.arraycopy(result, 0, bigger, 0, i);
                result = bigger;
            }
            if ((tag & Heapdump.USE_SHORT_REFS) == 0) {
                result[i] = dis.readInt();
            } else {
                // use compressed references
                int ref = dis.readShort();
                // Short references are offsets from this record's id: id 5000 with -200 stored
                // gives 4800.
                result[i] = ref + id;
            }
        }
        return result;
    }

    /**
     * The index a string gets on reading is the order of these calls, counting only string
     * records.
     */
    public void stringDump(String string) {
        try {
            dos.writeByte(1);
            dos.writeUTF(string);
        } catch (IOException e) {
            throw new Error("unexpected error " + e);
        }
    }

    /*
     * Writes an instance record. The id, size and reference count are
     * written as bytes when they all fit, else as shorts when they all fit,
     * else as ints. References are written as short offsets from the id
     * when all of them fit, else as ints. Records without references omit
     * the reference count.
     */
    void instanceDump(int id, int tag, int indexOrType, int size, int[] refs) {
        // These totals are written into the header by close().
        totalObjects++;
        totalSize += size;
        if (refs != null) totalRefs += refs.length;
        try {
            int refCount = (refs == null) ? 0 : refs.length;
            // only the lower 32 bits count
            id = (int)(id & 0xffffffffL);

            if (refCount == 0) {
                tag |= Heapdump.IS_LEAF;
            } else {
                // use short reference offsets if every ref is close enough to the id
                boolean useShortRefs = true;
                for (int i = 0; i < refCount; i++) {
                    int ref = refs[i];
                    // A single reference farther than 32767 from the id forces int references for
                    // the whole record. For example, id 1000 and ref 40000 differ by 39000, so int
                    // references are used.
                    if (Math.abs(ref - id) > Short.MAX_VALUE) {
                        useShortRefs = false;
                    }
                }
                if (useShortRefs) {
                    tag |= Heapdump.USE_SHORT_REFS;
                }
            }
            // The first record is measured against zero.
            int idGap = id - lastId;
            // Class records and the first record are left out of the gap statistics.
            if ((tag & TAG_MASK) != 3 && idGap > biggestGap && totalObjects > 1) {
                where = lastId;
                biggestGap = idGap;
            }
            if ((tag & TAG_MASK) != 3 && totalObjects > 1) {
                totalGap += idGap;
            }
            // All three values must fit for the byte form. For example, gap 16, size 24 and 3 refs
            // give four bytes before the index.
            if (Math.abs(idGap) < 128 && size < 256 && refCount < 256) {
                // use a compressed version for for all the fields
                tag |= Heapdump.USE_BYTE_SIZES;
                dos.writeByte(tag);
                counts[tag]++;
                dos.writeByte(idGap);
                dos.writeByte(size);
                if ((tag & Heapdump.IS_LEAF) == 0) {
                    dos.writeByte(refCount);
                }
            } else if (Math.abs(idGap) < 32768 && size < 0x10000 && refCount < 0x10000) {
                // use short fields
                tag |= Heapdump.USE_SHORT_SIZES;
                dos.writeByte(tag);
                counts[tag]++;
                dos.writeShort(idGap);
                dos.writeShort(size);
                if ((tag & Heapdump.IS_LEAF) == 0) {
                    dos.writeShort(refCount);
                }
            } else {
                // Writes the absolute id; the reader takes it as is and does not add lastId.
                dos.writeByte(tag);
                counts[tag]++;
                dos.writeInt(id);
                dos.writeInt(size);
                if ((tag & Heapdump.IS_LEAF) == 0) {
                    dos.writeInt(refCount);
                }
            }

            // Must mirror the reader: one byte for a primitive array type, two bytes for an index.
            if ((tag & TAG_MASK) == 5) {
                dos.writeByte(indexOrType);
            } else {
                dos.writeShort(indexOrType);
            }
            for (int i = 0; i < refCount; i++) {
                if ((tag & Heapdump.USE_SHORT_REFS) == 0) {
                    dos.writeInt(refs[i]);
                } else {
                    // use compressed references
                    int ref = refs[i];
                    ref -= id;
                    // writeShort keeps the low 16 bits, which the reader sign-extends with
                    // readShort.
                    dos.writeShort(ref);
                }
            }
            // Must follow every record, classes included, or the reader's relative ids drift.
            lastId = id;
        } catch (IOException e) {
            throw new Error("unexpected error " + e);
        }
    }

    public void objectDump(int id, int classStringIndex, int flags, int size, int[] refs) {
        // Tags 2 to 5 pick the record kind; the flags argument is not written.
        instanceDump(id, 2, classStringIndex, size, refs);
    }

    public void classDump(int id, int nameIndex, int flags, int size, int[] refs) {
        instanceDump(id, 3, nameIndex, size, refs);
    }

    public void objectArrayDump(int id, int classStringIndex, int flags, int size, int[] refs) {
        instanceDump(id, 4, classStringIndex, size, refs);
    }

    public void primitiveArrayDump(int id, int type, int flags, int size) {
        instanceDump(id, 5, type, size, null);
    }
    
    /**
     * Indexed by the primitive array type code 0..7.
     */
    static String[] primitiveArrayName = {
        "array of boolean",
        "array of char",
        "array of float",
        "array of double",
        "array of byte",
        "array of short",
        "array of int",
        "array of long",
    };

    /**
     * A type outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    public static String primitiveArrayName(int type) {
        return primitiveArrayName[type];
    }

    /**
     * Rounds up to a multiple of 8: 13 becomes 16, and 16 stays 16.
     */
    int roundup(int size) {
        return (size + 7) & ~7;
    }

    // bit of a kludge to convert any longs to 32-bit offsets, but not sure
    // what else can be done cheaply
    int[] convertRefs(long[] refs) {
        // 64-bit refs become offsets from the base: base 0x7f0000000000 and ref 0x7f0000001000
        // give 0x1000. 32-bit refs are simply truncated.
        int[] irefs = new int[refs.length];
        for (int i = 0; i < refs.length; i++) {
            // 64-bit addresses are made relative to the base address
            irefs[i] = is64Bit ? (int)(refs[i] - baseAddress) : (int)refs[i];
        }
        return irefs;
    }

    boolean warned; // only warn once

    /**
     * First pass over a version 4+ file, run at most once per instance. It counts objects and
     * refs, finds the lowest address, and fills the static class table, adding placeholders for
     * classes that objects use but whose metadata is absent. totalSize is not changed here.
     */
    void parseWind() throws Exception {
        if (gotTotals) {
            return;
        }

        HeapdumpReader reader = new HeapdumpReader(filename);
        is64Bit = reader.is64Bit();
        if (dbg) System.out.println("// Version: " + reader.full_version());

        // Starts at the maximum so the first address becomes the base.
        baseAddress = Long.MAX_VALUE;

        reader.parse(new PortableHeapDumpListener() {
            // Compares each address with the lowest address seen so far, and warns once if the
            // span exceeds 0xffffffff, beyond which int offsets cannot all stay distinct.
            void check(long address) {
                if (address < baseAddress) {
                    baseAddress = address;
                } else {
                    if (address - baseAddress > ((long)Integer.MAX_VALUE * 2) + 1 && !warned) {
                        System.err.println("Warning! found address range greater than 32 bits");
                        System.err.println("         address      = "+Long.toHexString(address));
                        System.err.println("         base address = "+Long.toHexString(baseAddress));
                        System.err.println("Results may be inaccurate and addresses should be taken with a pinch of salt");
                        warned = true;
                    }
                }
            }
            public void objectDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
                check(address);
                totalObjects++;
                totalRefs += refs.length;
                DumpClass.foundClass(classAddress);
            }
            public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs, int length) {
                check(address);
                totalObjects++;
                totalRefs += refs.length;
                DumpClass.foundClass(classAddress);
            }
            public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
                // Array records from the reader are expected to come through the overload with a
                // length.
                throw new Error("impossible");
            }
            public void classDump(long address, long superAddress, String name, int instanceSize, int flags, int hashCode, long[] refs) {
                check(address);
                totalObjects++;
                totalRefs += refs.length;
                // Replaces any placeholder already stored for this address.
                DumpClass.put(address, superAddress, name, instanceSize);
            }
            public void primitiveArrayDump(long address, int type, int length, int flags, int hashCode) {
                check(address);
                totalObjects++;
            }
        });

        gotTotals = true;
    } // parseWind

    ////////////////////////////////////
    // support for version 4 dumps
    ////////////////////////////////////
    void parseNewFormat() throws Exception {
        // we now need to pass through the wind
        // and build up a table of classes. During this
        // process we also get total count
        parseWind();
        // first populate the string table with all the class names
        DumpClass[] classes = (DumpClass[])DumpClass.classes.values().toArray(new DumpClass[0]);
        // Indexes follow the order of the stringDump calls, which is the position the reader gives
        // each string. A name that is already indexed in this parse is not sent again.
        DumpClass.strings.clear();
        // Each distinct class name gets the next index and one stringDump call, so the listener's
        // string order matches these indexes. Two classes with the same name share an index.
        int index = 0;
        for (int i = 0; i < classes.length; i++) {
            if (DumpClass.strings.get(classes[i].name) == null) {
                listener.stringDump(classes[i].name);
                DumpClass.strings.put(classes[i].name, new Integer(index++));
            }
        }
        // Second pass: every record's class is already in the table from parseWind, so the lookups
        // below find an entry.
        HeapdumpReader reader = new HeapdumpReader(filename);
        reader.parse(new PortableHeapDumpListener() {
            public void objectDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
                DumpClass cl = DumpClass.get(classAddress);
                if (!includeReferences && cl.isReference()) {
                    return;
                }
                // Instance size plus a 12 or 24 byte header, rounded up: 32-bit with instanceSize
                // 10 gives 22, then 24; 64-bit gives 34, then 40.
                int size = cl.instanceSize + (is64Bit ? 24 : 12);
                size = roundup(size);
                Integer idx = (Integer)DumpClass.strings.get(cl.name);
                if (is64Bit) address -= baseAddress;
                listener.objectDump((int)address, idx, 0, size, convertRefs(refs));
            }

            public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs, int length) {
                DumpClass cl = DumpClass.get(classAddress);
                // Slots of 4 or 8 bytes for the length plus 4: 32-bit with length 5 gives 36, then
                // 40.
                int size = (length+4)<<(is64Bit ? 3 : 2);
                size = roundup(size);
                Integer idx = (Integer)DumpClass.strings.get(cl.name);
                if (is64Bit) address -= baseAddress;
                listener.objectArrayDump((int)address, idx, 0, size, convertRefs(refs));
            }
            public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
                throw new Error("impossible");
            }
            public void classDump(long address, long superAddress, String name, int instanceSize, int flags, int hashCode, long[] refs) {
                DumpClass cl = DumpClass.get(address);
                Integer idx = (Integer)DumpClass.strings.get(cl.name); 
                if (is64Bit) address -= baseAddress;
                // Each class is reported with a fixed size that depends only on pointer width.
                listener.classDump((int)address, idx, 0, is64Bit ? 552 : 304, convertRefs(refs));
            }
            public void primitiveArrayDump(long address, int type, int length, int flags, int hashCode) {
                // The element size is 1 << (type & 3) bytes: type 6 with length 10 on 32-bit gives
                // 40 + 12 = 52, then 56.
                int size = (length<<(type & 3))+ (is64Bit ? 24 : 12);
                size = roundup(size);
                if (is64Bit) address -= baseAddress;
                listener.primitiveArrayDump((int)address, type, 0, size);
            }
        });
    }

    /**
     * Class metadata keyed by the low 32 bits of the class address. Both maps are static, so they
     * are shared by every Heapdump instance; classes is never cleared here.
     */
    static class DumpClass {
        int address;
        int superAddress;
        String name;
        int instanceSize;
        static HashMap classes = new HashMap();
        /**
         * Maps a class name to the string index assigned in parseNewFormat; it is cleared at the
         * start of each such parse.
         */
        static HashMap strings = new HashMap();
        
        DumpClass(int address, int superAddress, String name, int instanceSize) {
            this.address = address;
            this.superAddress = superAddress;
            this.name = name;
            this.instanceSize = instanceSize;
        }

        static void put(long address, long superAddress, String name, int instanceSize) {
            classes.put(new Integer((int)address), new DumpClass((int)address, (int)superAddress, name, instanceSize));
        }

        /**
         * A placeholder has superAddress 0, so isReference returns false for it.
         */
        static void foundClass(long address) {
            DumpClass cl = (DumpClass)classes.get(new Integer((int)address));
            if (cl == null) {
                // if we didnt find this class before then this is
                // because we dont have any metadata
                cl = new DumpClass((int)address, 0, "unknown class 0x"+Integer.toHexString((int)address), 0);
                classes.put(new Integer((int)address), cl);
            }
        }

        static DumpClass get(long address) {
            return (DumpClass)classes.get(new Integer((int)address));
        }

        DumpClass superClass;

        /**
         * Walks the superclass chain by address and returns true once a class named
         * java/lang/ref/Reference is reached with a known superclass. A class with no superclass,
         * or whose superclass is not in the table, gives false.
         */
        boolean isReference() {
            if (superClass == null && superAddress != 0) {
                // cache the superclass lookup
                superClass = DumpClass.get(superAddress);
            }
            if (superClass == null) return false;
            else if (name.equals("java/lang/ref/Reference")) {
                return true;
            } else {
                return superClass.isReference();
            }
                    
        }
    }    
}
