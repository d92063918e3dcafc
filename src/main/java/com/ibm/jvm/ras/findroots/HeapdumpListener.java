/*
 * Receives heap dump records in file order; string indexes count stringDump calls, and ids are
 * 32-bit.
 */
package com.ibm.jvm.ras.findroots;

public interface HeapdumpListener {
    void stringDump(String string);
    void objectDump(int id, int classStringIndex, int flags, int size, int[] refs);
    void classDump(int id, int nameIndex, int flags, int size, int[] refs);
    void primitiveArrayDump(int id, int type, int flags, int size);
    void objectArrayDump(int id, int classStringIndex, int flags, int size, int[] refs);
}
