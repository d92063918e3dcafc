// Stand-in for the callback interface of the outside dump library (svcdump.jar), which cannot be
// had here. HeapdumpReader calls it once for each record of a version 4 or 5 portable heap dump.
package com.ibm.jvm.ras.findroots;

public interface PortableHeapDumpListener {
    void objectDump(long address, long classAddress, int flags, int hashCode, long[] refs);
    void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs, int length);
    void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs);
    void classDump(long address, long superAddress, String name, int instanceSize, int flags, int hashCode, long[] refs);
    void primitiveArrayDump(long address, int type, int length, int flags, int hashCode);
}
