/*
 * Builds a heap state from a newer portable heap dump in two passes over the file. The
 * constructor's pass counts objects and references and records each class's name and instance size
 * by address. getState then parses again with this object as listener, sizing every object from
 * those records and feeding nodes and reference edges to the populator. The constructor therefore
 * has to finish before getState, and the file has to stay the same between the passes.
 */
package HR.cyrilor;

import HR.norrilor.HRState;
import HR.norrilor.HRStatePopulator;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.Util;

import com.ibm.jvm.ras.findroots.Heapdump;
import com.ibm.jvm.ras.findroots.HeapdumpReader;
import com.ibm.jvm.ras.findroots.PortableHeapDumpListener;

import java.io.IOException;
import java.util.Hashtable;

public class NPHDParserImpl
implements PortableHeapDumpListener
{
  StringArray strings = new StringArray(true);
  /**
   * Maps a class address, boxed as Long, to its DumpClass; it is filled only in the first pass and
   * read in the second to name and size instances.
   */
  Hashtable classes = new Hashtable();
  HRStatePopulator pop = new HRStatePopulator();  
  HeapdumpReader reader;
  int objects = 0;
  int totalRefs = 0;
  boolean is64Bit;
  String file;

  
  static {
    Debug.out("PHDParserImpl.static");
  }

  public NPHDParserImpl (String file) throws IOException {
    this.file = file;
    Debug.out("NPHDParserImpl()");
    reader = new HeapdumpReader(file);

    // First pass: count objects and references and collect the class info,
    // so the file has to be read twice.
    
    try {
      reader.parse(new PortableHeapDumpListener() {

        public void objectDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
          objects++;
          totalRefs += refs.length;          
        }

        /* (non-Javadoc)
         * @see com.ibm.jvm.ras.findroots.PortableHeapDumpListener#objectArrayDump(long, long, int, int, long[], int)
         */
        public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs, int length) {
          objects++;
          totalRefs += refs.length;          
        }

        /* (non-Javadoc)
         * @see com.ibm.jvm.ras.findroots.PortableHeapDumpListener#objectArrayDump(long, long, int, int, long[])
         */
        public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
          throw new Error ("should never be called");
          
        }

        /* (non-Javadoc)
         * @see com.ibm.jvm.ras.findroots.PortableHeapDumpListener#classDump(long, long, java.lang.String, int, int, int, long[])
         */
        public void classDump(long address, long superAddress, String name, int instanceSize, int flags, int hashCode,
          long[] refs) {
          
          classes.put (new Long(address), new DumpClass (address, name, instanceSize));
          objects++;
          totalRefs += refs.length;
        }

        /* (non-Javadoc)
         * @see com.ibm.jvm.ras.findroots.PortableHeapDumpListener#primitiveArrayDump(long, int, int, int, int)
         */
        public void primitiveArrayDump(long address, int type, int length, int flags, int hashCode) {
          // Primitive arrays count as objects but add no references, which matches the null refs
          // passed to handle in the second pass.
          objects++;
        }
      
      });
    } catch (Exception e) {
        // Any parse failure is turned into an unchecked Error instead of an IOException.
        throw new Error ("Unexpected error: " + e);
    }
    System.out.println ("Class count done");
  }

  HRState getState () throws InvalidFormatException, IOException {
      Util.timeStart();
      // Presizes the populator from the first-pass totals, which is why the constructor's counting
      // pass is needed.
      pop.initKnownSize(objects, totalRefs, 1, false);      
      pop.begin();
      // A fresh reader is needed because the first one has already been parsed through. is64Bit
      // must be read before parse because every size computed below depends on it.
      reader = new HeapdumpReader (file);
      is64Bit = reader.is64Bit();
      try {
        reader.parse (this);
      } catch (Exception e) {
        throw new Error ("Unexpected error: " + e);
      }
      pop.end();
      Util.timeEnd("TIME LOADING");
      return pop.finished();
    }
  
  public void objectDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
    DumpClass klass = (DumpClass)classes.get (new Long(classAddress));
    int size = 0;
    String className;
    // An unknown class address is named "NULL" and given a fixed 256 bytes. Otherwise the header
    // is added, e.g. instanceSize 20 on 32-bit gives 32, which rounding leaves at 32.
    if (klass == null) {
      className = "NULL";
      size =  256;
      }
    else {
      className = klass.name;      
      size = klass.instanceSize + (is64Bit ? 24 : 12);
    }
    size = roundup(size);
    handle (address, className, size, refs);
  }

  /* (non-Javadoc)
   * @see com.ibm.jvm.ras.findroots.PortableHeapDumpListener#objectArrayDump(long, long, int, int, long[])
   */
  public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs) {
    throw new Error ("should never be called");
  }


  public void objectArrayDump(long address, long classAddress, int flags, int hashCode, long[] refs, int length) {

    DumpClass klass = (DumpClass)classes.get (new Long(classAddress));
    String className;
    if (klass == null) {
      className = "NULL";
      }
    else {
      className = klass.name;
    }
    // Shift binds looser than +, so this is (length + 4) slots of 4 or 8 bytes: length 10 on
    // 32-bit gives 14 << 2 = 56.
    int size = length + 4 << (is64Bit ? 3 : 2);
    size = roundup(size);
    handle (address, "array of " + className, size, refs);
  }

  /**
   * Classes get a fixed size per pointer width; the dump's instanceSize and superAddress do not
   * enter it.
   */
  public void classDump(long address, long superAddress, String name, int instanceSize, int flags, int hashCode, long[] refs) {
    // need to do something about new fields for these...
    int size = is64Bit ? 552 : 304;
    handle (address, "class " + name, size, refs);
  }

  public void primitiveArrayDump(long address, int type, int length, int flags, int hashCode) {
    // type & 3 is used as the shift for element width: length 10 with type & 3 == 2 gives 40 + 12
    // = 52, rounded to 56.
    long size = (length << (type & 3)) + (is64Bit ? 24 : 12);
    size = roundup(size);
    handle (address, Heapdump.primitiveArrayName(type), size, null);
  }

  /**
   * Records the node with a null comment, then one child edge per reference; refs is null only for
   * primitive arrays.
   */
  void handle(long addr, String name, long size, long refs[]) {
    pop.handle (addr, size, name, null);
    
    if (refs != null)
    {
      for (int i = 0; i < refs.length; i++)
      {
        pop.handleChild (addr, refs[i]);
      }
    }
  }
  /**
   * Rounds up to a multiple of 8: 52 + 7 = 59, masked to 56, while 56 stays 56.
   */
  int roundup(int size) {
    return (size + 7) & 0xFFFFFFF8;
  }

  /**
   * The same rounding in long arithmetic, used for primitive-array sizes.
   */
  long roundup(long size) {
    return (size + 7) & ~7L;
  }
}
