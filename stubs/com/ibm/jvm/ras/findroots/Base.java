// Stand-in for the base class of the outside dump library (svcdump.jar), which cannot be had
// here. It holds only the member that Heapdump calls.
package com.ibm.jvm.ras.findroots;

public class Base {

    public static void Assert(boolean condition) {
        if (!condition) {
            throw new Error("assertion failed");
        }
    }
}
