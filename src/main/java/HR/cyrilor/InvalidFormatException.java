/*
 * Checked exception the dump inputs throw when a file's header, version or layout cannot be read.
 */
package HR.cyrilor;

public class InvalidFormatException extends Exception {
  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";


  public InvalidFormatException () {
    super();
  }

  public InvalidFormatException (String message) {
    super (message);
  }
}
