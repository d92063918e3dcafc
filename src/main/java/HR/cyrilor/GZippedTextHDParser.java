/*
 * Reads a gzip-compressed text heap dump by giving the parent text parser a decompressing stream;
 * priority 10 ranks it below the .phd (80) and saved-state (100) inputs.
 */
package HR.cyrilor;

import HR.welnezo.StringArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Read a text heapdump file compressed in GNU-zip format.
 */
   
public class GZippedTextHDParser extends TextHDParser {

  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

  public int getPriority () {
    return 10;
  }  
 
  public String getFileType () {
    return "Compresed Heapdump text file";
  }

  
  InputStream getInputStream () throws IOException {
      InputStream in = super.getInputStream();
      try {
        // The GZIP constructor reads the header at once, so non-gzip input fails here and the
        // opened stream is closed before rethrowing.
        return new GZIPInputStream (in);
      } catch (IOException e) {
        in.close();
        throw e;
      }
  }

  /**
   * The longer suffix comes first, so "heap.txt.gz" matches ".txt.gz" and reduces to basis "heap".
   */
  public StringArray getSupportedExtensions () {
    return new StringArray(new String[]{".txt.gz", ".gz"});
  }  
     
}
