// Stand-in for the version 4 and 5 portable heap dump reader of the outside dump library
// (svcdump.jar), which cannot be had here. It reads the publicly documented layout: a header,
// then tagged records whose addresses are gaps, in 4-byte units, from the record before.
package com.ibm.jvm.ras.findroots;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class HeapdumpReader {

    static final int IS_64_BIT = 1, ALL_HASHED = 2;

    String file;
    int flags;
    String fullVersion;
    DataInputStream in;
    long address;
    long[] classCache = new long[4];
    int nextCacheSlot;

    public HeapdumpReader(String file) throws IOException {
        this.file = file;
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (!in.readUTF().equals("portable heap dump")) {
                throw new IOException("not a portable heap dump: " + file);
            }
            int version = in.readInt();
            if (version < 4) {
                throw new IOException("version " + version + " is not read here: " + file);
            }
            flags = in.readInt();
            expect(1, "start of header");
            for (int tag = in.readByte(); tag != 2; tag = in.readByte()) {
                if (tag != 4) {
                    throw new IOException("unknown header record " + tag);
                }
                fullVersion = in.readUTF();
            }
            expect(2, "start of dump");
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    void expect(int tag, String what) throws IOException {
        int got = in.readByte();
        if (got != tag) {
            throw new IOException("expected " + what + " but found " + got);
        }
    }

    public boolean is64Bit() {
        return (flags & IS_64_BIT) != 0;
    }

    public String full_version() {
        return fullVersion;
    }

    boolean allHashed() {
        return (flags & ALL_HASHED) != 0;
    }

    // 0, 1, 2, 3: a signed byte, short, int or long
    long readNumber(int sizeCode) throws IOException {
        switch (sizeCode) {
            case 0: return in.readByte();
            case 1: return in.readShort();
            case 2: return in.readInt();
            default: return in.readLong();
        }
    }

    long readWord() throws IOException {
        return is64Bit() ? in.readLong() : in.readInt() & 0xffffffffL;
    }

    long nextAddress(long gap) {
        address += gap << 2;
        return address;
    }

    long[] readRefs(int count, int sizeCode) throws IOException {
        long[] refs = new long[count];
        for (int i = 0; i < count; i++) {
            refs[i] = address + (readNumber(sizeCode) << 2);
        }
        return refs;
    }

    int readShortHash() throws IOException {
        return allHashed() ? in.readShort() : 0;
    }

    // the hash of a long record: a short when every object is hashed, else an int if its flag is set
    int readHash(boolean intHash) throws IOException {
        if (allHashed()) return in.readShort();
        return intHash ? in.readInt() : 0;
    }

    void cacheClass(long classAddress) {
        classCache[nextCacheSlot] = classAddress;
        nextCacheSlot = (nextCacheSlot + 1) % classCache.length;
    }

    public void parse(PortableHeapDumpListener listener) throws Exception {
        try {
            for (int tag = in.readUnsignedByte(); tag != 3; tag = in.readUnsignedByte()) {
                if ((tag & 0x80) != 0) {
                    long at = nextAddress(readNumber((tag & 0x04) != 0 ? 1 : 0));
                    int hash = readShortHash();
                    long[] refs = readRefs((tag >> 3) & 3, tag & 3);
                    listener.objectDump(at, classCache[(tag >> 5) & 3], tag, hash, refs);
                } else if ((tag & 0x40) != 0) {
                    long at = nextAddress(readNumber((tag & 0x04) != 0 ? 1 : 0));
                    long classAddress = readWord();
                    cacheClass(classAddress);
                    int hash = readShortHash();
                    long[] refs = readRefs((tag >> 3) & 7, tag & 3);
                    listener.objectDump(at, classAddress, tag, hash, refs);
                } else if ((tag & 0x20) != 0) {
                    long at = nextAddress(readNumber(tag & 3));
                    int length = (int)readNumber(tag & 3);
                    int hash = readShortHash();
                    in.readInt(); // size on the heap
                    listener.primitiveArrayDump(at, (tag >> 2) & 7, length, tag, hash);
                } else {
                    parseLongRecord(tag, in.readUnsignedByte(), listener);
                }
            }
        } finally {
            in.close();
        }
    }

    void parseLongRecord(int tag, int recordFlags, PortableHeapDumpListener listener) throws Exception {
        switch (tag) {
            case 4: {
                long at = nextAddress(readNumber(recordFlags >> 6));
                long classAddress = readWord();
                cacheClass(classAddress);
                int hash = readHash((recordFlags & 0x02) != 0);
                long[] refs = readRefs(in.readInt(), (recordFlags >> 4) & 3);
                listener.objectDump(at, classAddress, recordFlags, hash, refs);
                break;
            }
            case 6: {
                long at = nextAddress(readNumber(recordFlags >> 6));
                int instanceSize = in.readInt();
                int hash = readHash((recordFlags & 0x08) != 0);
                long superAddress = readWord();
                String name = in.readUTF();
                long[] refs = readRefs(in.readInt(), (recordFlags >> 4) & 3);
                listener.classDump(at, superAddress, name, instanceSize, recordFlags, hash, refs);
                break;
            }
            case 7: {
                int sizeCode = (recordFlags & 0x10) != 0 ? (is64Bit() ? 3 : 2) : 0;
                long at = nextAddress(readNumber(sizeCode));
                int length = (int)readNumber(sizeCode);
                int hash = readHash((recordFlags & 0x02) != 0);
                in.readInt(); // size on the heap
                listener.primitiveArrayDump(at, recordFlags >> 5, length, recordFlags, hash);
                break;
            }
            case 8: {
                long at = nextAddress(readNumber(recordFlags >> 6));
                long classAddress = readWord();
                int hash = readHash((recordFlags & 0x02) != 0);
                long[] refs = readRefs(in.readInt(), (recordFlags >> 4) & 3);
                in.readInt(); // size on the heap
                int length = in.readInt();
                listener.objectArrayDump(at, classAddress, recordFlags, hash, refs, length);
                break;
            }
            default:
                throw new IOException("unknown record tag " + tag + " in " + file);
        }
    }
}
