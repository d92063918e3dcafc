/*
 * Writes the loaded state object, using Java serialization with gzip compression, to a file named
 * after the dump with ".sgz" added. runImpl saves only when the command has no argument, and
 * saveState reports success or the IOException on out, printing a stack trace only when verbose.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.welnezo.StringArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Saves the loaded dump state as a .sgz file.
 */
public class Save extends Feature
{
    private static final String copyright = "Copyright (c) Example Org 2003. All rights reserved.";

    void runImpl()
    {
            // With any argument nothing is written.
            if (arg == null) saveState(state.getFilename()+".sgz");
    } 
    private void saveState(String statefile)
    {
        try { 
                out.println("Attempting to save state ...");
                saveStateHelper(statefile);
                out.println("Saved the saved state '"+statefile+"' successfully.");
            } 
            catch (IOException e) { 
              out.println("Could not save file '"+statefile+"' :"+e.toString()); 
              if (HRManager.verbose()) e.printStackTrace();
            }
     }
    
    /** Writes the state as a gzip-compressed serialized object */
    private void saveStateHelper(String fn) throws IOException
    {
      // The local stream hides the feature's out field, so within this method out is the file
      // stream.
      ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream (new FileOutputStream (fn)));
            try {
                out.writeObject(state);
            } finally {
                // Closing the object stream also closes the gzip and file streams it wraps, which
                // finishes the gzip data; finally makes this happen even when writeObject fails.
                out.close();
            }
    }
     
    
    
    public int getOrder() { return Integer.MAX_VALUE-2; }
   
    public  StringArray getCommands() { return new StringArray("save");}
    public  String getPrompt() {return null;}
    public String toString() { return "Save";}
    public String getDescription(){return "Save dump as .sgz file for efficient storage and quick retrieval.";}
}
