/*
 * Loads an older-version portable heap dump into a heap state. The Heapdump built in the
 * constructor supplies object and reference totals for presizing. getState then parses the file
 * with this object as listener, collecting the string table and passing each object and its
 * references to the populator.
 */
package HR.cyrilor;

import HR.norrilor.HRState;
import HR.norrilor.HRStatePopulator;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.Util;

import com.ibm.jvm.ras.findroots.Heapdump;
import com.ibm.jvm.ras.findroots.HeapdumpListener;

import java.io.IOException;

public class PHDParserImpl
implements HeapdumpListener {
  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

  Heapdump dump;
  /**
   * Holds the string table in dump order. The object and class callbacks look names up by index,
   * so strings must arrive before the records that index them.
   */
  StringArray strings = new StringArray(true);
  HRStatePopulator pop = new HRStatePopulator();
  String file;
  
  static {
    Debug.out("PHDParserImpl.static");
  }

  public PHDParserImpl (String file) throws IOException  {
    this.file = file;
    Debug.out("PHDParserImpl()");
    try {
      dump = new Heapdump(file, false);
    } catch (Exception e) {
      // Any construction failure is turned into an unchecked Error.
      throw new Error ("Unexpected exception: " + e);
    }
  }

  HRState getState () throws InvalidFormatException,  IOException {
      // Version 0 marks an older layout that this path cannot read.
      if (dump.version == 0) {
        throw new InvalidFormatException ("old style .phd file found, please run Convert again");
      }
      
      Util.timeStart();
      pop.initKnownSize(dump.totalObjects, dump.totalRefs, 1, false);      
      pop.begin();
      try {
        dump.parse(file, this);
      } catch (Exception e) {
        throw new Error ("Unexpected exception: " + e);
      }
      pop.end();
      Util.timeEnd("TIME LOADING");
      return pop.finished();
    }

  public void stringDump(String string) {
    strings.push(string);
  }

  /**
   * Each reference becomes a child edge of addr; primitive arrays pass null refs and get none.
   */
  void handle(int addr, String name, int size, int refs[]) {
    pop.handle (addr, size, name, null);
    
    if (refs != null)
    {
      for (int i = 0; i < refs.length; i++)
      {
        pop.handleChild (addr, refs[i]);
      }
    }
  }

  public void objectDump(int id, int classStringIndex, int flags, int size, int refs[]) {
    handle(id, strings.get(classStringIndex), size, refs);
  }

  public void classDump(int id, int nameIndex, int flags, int size, int refs[]) {
    handle(id, "class " + strings.get(nameIndex), size, refs);
  }

  public void primitiveArrayDump(int id, int type, int flags, int size) {
    handle(id, Heapdump.primitiveArrayName(type), size, null);
  }

  public void objectArrayDump(int id, int classStringIndex, int flags, int size, int refs[]) {
    handle(id, "array of " + strings.get(classStringIndex), size, refs);
  }
}
