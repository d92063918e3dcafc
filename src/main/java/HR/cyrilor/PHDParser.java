/*
 * Opens a .phd file, checks its leading text header and version, and hands the file to the older
 * or newer parser; getState delegates to whichever one was created. Priority 80 places it after
 * the saved-state input (100) and before gzip text (10) in the descending sort.
 */
package HR.cyrilor;

import HR.norrilor.HRState;
import HR.welnezo.StringArray;
import HR.beldelix.Util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class PHDParser extends DumpInput {
  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";
  
  PHDParserImpl impl;
  NPHDParserImpl nImpl;
          
  public String getFileType () {
    return "Portable Heap Dump file"; 
  } 

  public void open (String file) throws IOException, InvalidFormatException {
    super.open (file);
    FileInputStream fis = new FileInputStream (file);
    BufferedInputStream bis = new BufferedInputStream (fis);
    DataInputStream dis = new DataInputStream(bis);
    
    // The probe streams are always closed in the finally; the chosen parser reopens the file by
    // name. A header that does not match leaves both parsers null, so getState then returns null.
    try {
      String header = dis.readUTF();
      if (header.equals("portable heap dump")) {
        int version = dis.readInt();
        switch (version) {
          case 1:
          case 2:
          case 3:
            // A missing library class is reported and leaves the parser null instead of failing
            // open.
            try {
              impl = new PHDParserImpl(file);
            } catch (NoClassDefFoundError ncf) {
              Util.err ("ERROR: Could not load a necessary class for .phd format - svcdump.jar in CLASSPATH ?:\n" + ncf + "\n");
              }
            break;
          case 4:
          case 5:
            // Skip a further header int.
            dis.readInt();
            try {
              nImpl = new NPHDParserImpl (file);
            } catch (NoClassDefFoundError ncf) {
              Util.err ("ERROR: Could not load a necessary class for .phd format - svcdump.jar in CLASSPATH ?:\n" + ncf + "\n");
              }
            break;
          // Versions outside 1 to 5 are rejected.
          default:
            System.err.println("Unknown version number");
            throw new InvalidFormatException();
        }
      }
    } finally {
      dis.close();
      bis.close();
      fis.close();
    }
    }

  
  public int getPriority () {
    return 80;
  }

  public HRState getState() throws IOException, InvalidFormatException {
    if (impl != null) 
      return impl.getState();
    else if (nImpl != null)
      return nImpl.getState();
    else
      return null;
    }


  public StringArray getSupportedExtensions () {
    return new StringArray (new String[]{".phd"});

  }
  
  

}
