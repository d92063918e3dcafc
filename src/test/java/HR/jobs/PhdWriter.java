/*
 * Builds a dump record by record into one DataOutputStream. The constructor writes the header, and
 * each record method writes its tag, its gap from the previous record, then its class, hash and
 * reference fields in order. close writes the end tag. The shared last address makes each gap
 * depend on the call before it, so records come out in call order.
 */
package HR.jobs;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes small version 4 and 5 portable heap dumps in the layout of ../shared/phd-format.md. Each
 * record's gap is counted from the record before; references are written in the smallest size
 * that holds every one of them.
 */
class PhdWriter {
    /**
     * These are bits of the header's flags word: IS_64_BIT widens words to 8 bytes, and ALL_HASHED
     * adds a short hash to every record.
     */
    static final int IS_64_BIT = 1, ALL_HASHED = 2;

    final DataOutputStream out;
    final int flags;
    /**
     * Address of the previous record, 0 before the first; every gap call reads and replaces it.
     */
    long last;

    PhdWriter(File file, int version, int flags) throws IOException {
        this.flags = flags;
        out = new DataOutputStream(new FileOutputStream(file));
        out.writeUTF("portable heap dump");
        out.writeInt(version);
        out.writeInt(flags);
        out.writeByte(1);
        out.writeByte(4);
        out.writeUTF("JRE 1.8.0 test build");
        out.writeByte(2);
        out.writeByte(2);
    }

    long gap(long address) {
        // Gaps count 4-byte units, so 0x2100 after 0x2000 gives 0x40.
        long gap = (address - last) >> 2;
        last = address;
        return gap;
    }

    /**
     * Codes 0 to 3 stand for byte, short, int and long. The result is the smallest signed size
     * that every value fits, and 0 when there are no values. For example, gaps 0x40 and 0x240000
     * give 2.
     */
    static int sizeCode(long... values) {
        int code = 0;
        for (long v : values) {
            if (v != (byte)v) code = Math.max(code, v == (short)v ? 1 : v == (int)v ? 2 : 3);
        }
        return code;
    }

    void number(int sizeCode, long value) throws IOException {
        switch (sizeCode) {
            case 0: out.writeByte((int)value); break;
            case 1: out.writeShort((int)value); break;
            case 2: out.writeInt((int)value); break;
            default: out.writeLong(value);
        }
    }

    /**
     * Class and super addresses are full words: 4 bytes, or 8 with IS_64_BIT.
     */
    void word(long value) throws IOException {
        number((flags & IS_64_BIT) != 0 ? 3 : 2, value);
    }

    void shortHash() throws IOException {
        if ((flags & ALL_HASHED) != 0) out.writeShort(0x1234);
    }

    long[] refGaps(long address, long[] refs) {
        long[] gaps = new long[refs.length];
        // Reference gaps are measured from this record's own address, not from last, and may be
        // negative: 0x2000 seen from 0x2300 is -0xc0, or -192, which needs a short.
        for (int i = 0; i < refs.length; i++) gaps[i] = (refs[i] - address) >> 2;
        return gaps;
    }

    void refs(int sizeCode, long[] gaps) throws IOException {
        for (long g : gaps) number(sizeCode, g);
    }

    /** A short object names its class by a slot of the class cache. */
    void shortObject(long address, int cacheSlot, long... refs) throws IOException {
        long gap = gap(address);
        long[] gaps = refGaps(address, refs);
        int code = sizeCode(gaps);
        boolean shortGap = sizeCode(gap) > 0;
        // One byte packs the short-object bit 0x80, the slot in bits 5-6, the reference count in
        // bits 3-4, bit 2 for a two-byte gap and the reference size code in bits 0-1. Slot and
        // count must therefore each stay below 4.
        out.writeByte(0x80 | cacheSlot << 5 | refs.length << 3 | (shortGap ? 4 : 0) | code);
        number(shortGap ? 1 : 0, gap);
        shortHash();
        refs(code, gaps);
    }

    void mediumObject(long address, long classAddress, long... refs) throws IOException {
        long gap = gap(address);
        long[] gaps = refGaps(address, refs);
        int code = sizeCode(gaps);
        boolean shortGap = sizeCode(gap) > 0;
        // Same layout as a short object but with 0x40 and no slot; the class follows as a full
        // word.
        out.writeByte(0x40 | refs.length << 3 | (shortGap ? 4 : 0) | code);
        number(shortGap ? 1 : 0, gap);
        word(classAddress);
        shortHash();
        refs(code, gaps);
    }

    /**
     * Starts a class, long object or object array record: the tag, a flag byte with the gap and
     * reference size codes, then the gap. Returns the reference gaps.
     */
    long[] startRecordWithRefs(int tag, long address, int flagBits, long[] refs) throws IOException {
        long gap = gap(address);
        long[] gaps = refGaps(address, refs);
        out.writeByte(tag);
        // The gap size code goes in bits 6-7 and the reference size code in bits 4-5, with the
        // caller's bits below.
        out.writeByte(sizeCode(gap) << 6 | sizeCode(gaps) << 4 | flagBits);
        number(sizeCode(gap), gap);
        return gaps;
    }

    /** A long object record; hash, when not 0 in a dump that is not all hashed, is an int. */
    void longObject(long address, long classAddress, int hash, long... refs) throws IOException {
        // Flag bits 3 are set only for a nonzero hash, matching longHash, which writes an int hash
        // only then in a dump that is not all hashed.
        long[] gaps = startRecordWithRefs(4, address, hash != 0 ? 3 : 0, refs);
        word(classAddress);
        longHash(hash);
        out.writeInt(refs.length);
        refs(sizeCode(gaps), gaps);
    }

    void longHash(int hash) throws IOException {
        // An all-hashed dump always gets a short hash, even for 0.
        if ((flags & ALL_HASHED) != 0) out.writeShort(hash);
        else if (hash != 0) out.writeInt(hash);
    }

    void classRecord(long address, int instanceSize, long superAddress, String name, long... refs) throws IOException {
        long[] gaps = startRecordWithRefs(6, address, 0, refs);
        out.writeInt(instanceSize);
        shortHash();
        word(superAddress);
        out.writeUTF(name);
        out.writeInt(refs.length);
        refs(sizeCode(gaps), gaps);
    }

    void primitiveArray(long address, int type, int length) throws IOException {
        long gap = gap(address);
        // Gap and length share one size code; for example, gap 0x40 and length 5 both fit a byte,
        // giving code 0.
        int code = sizeCode(gap, length);
        out.writeByte(0x20 | type << 2 | code);
        number(code, gap);
        number(code, length);
        shortHash();
        out.writeInt(4);
    }

    void longPrimitiveArray(long address, int type, int length, int hash) throws IOException {
        long gap = gap(address);
        // Once the gap or length passes a byte, both are written as full words, and flag 0x10
        // marks that.
        boolean words = sizeCode(gap, length) > 0;
        out.writeByte(7);
        out.writeByte(type << 5 | (words ? 0x10 : 0) | (hash != 0 ? 3 : 0));
        int code = words ? ((flags & IS_64_BIT) != 0 ? 3 : 2) : 0;
        number(code, gap);
        number(code, length);
        longHash(hash);
        out.writeInt(4);
    }

    void objectArray(long address, long classAddress, int length, long... refs) throws IOException {
        long[] gaps = startRecordWithRefs(8, address, 0, refs);
        word(classAddress);
        // With hash 0, this writes a short only in all-hashed dumps and nothing otherwise.
        longHash(0);
        out.writeInt(refs.length);
        refs(sizeCode(gaps), gaps);
        out.writeInt(4);
        // The length is written apart from the reference count, so it can exceed the references
        // given, as with length 3 and two references.
        out.writeInt(length);
    }

    void close() throws IOException {
        out.writeByte(3);
        out.close();
    }
}
