package HR.cyrilor;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRState;
import HR.welnezo.StringArray;
import HR.beldelix.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

public class CompressedStateInput extends DumpInput {

  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

  
  public int getPriority () {
    return 100;
  }

  public String getFileType() {
    return "Compressed saved state file";
  }
  
  public StringArray getSupportedExtensions () {
    return new StringArray(".sgz");
  }  

  public HRState getState () throws IOException, InvalidFormatException {
    if (is == null && file == null) {
      return null;
    }
  
    try {
      return loadState(getInputStream());
      
    } catch (Exception e) {      
      Util.err("Could not load file " + (file==null?"":("'" + file + "'")) + "state :" + e.toString());
      
      if (e instanceof InvalidClassException ) {
        Util.err("Possible cause is mismatch of HeapRoots versions.");
      } 
      
      if (HRManager.verbose()) {
        e.printStackTrace();
      }
      
      if (file != null) {
        if (!HRManager.getSettings().getBool(HRParams.BATCH)) {
            promptToDeleteStateFile (file);
        }
      }
      
      return null;
    }
  }
  

  public boolean canOpenFromStream () {
    return true;
  }  

  
  /**
   * Load a saved state from an inputstream. 
   * @throws Exception
   */
  
  private HRState loadState (InputStream is) throws Exception {
    ObjectInputStream in = null;
    try {
      
      // The streams are closed once the state is read, and on failure before rethrowing.
      
      in = new ObjectInputStream (new GZIPInputStream(is));
      HRState state = (HRState)in.readObject();
      in.close();
      return state;
      
    } catch (Exception e) {
      try {
        if (in != null) in.close();
        if (is != null) is.close();
        
      } catch (IOException i) {
        i.printStackTrace();
      }
      
      in = null;
      throw e;
    }
  }
  
  /**
   * The state file (*.sgz) cannot be loaded.
   * If the user wishes, delete the state file so that the
   * original dumps can be used to create a new one.
   */    
  private void promptToDeleteStateFile (String statefile) {
    
    if (Util.promptForYesNo("\nDelete statefile?", false)) {
      boolean done = false;
      File f = new File(statefile);
      done = f.delete();
      Util.err("The statefile was " + (done?"":"un") + "successfully deleted\n");
    }
  }  
}
