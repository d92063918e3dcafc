package HR.cyrilor;

/**
 * The name and instance size of a class read from a version 4 or 5 .phd file. NPHDParserImpl
 * keeps these keyed by the class address.
 */
class DumpClass {
  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

  String name;
  int instanceSize;

  DumpClass (long address, String name, int instanceSize) {
    this.name = name;
    this.instanceSize = instanceSize;
  }
}
