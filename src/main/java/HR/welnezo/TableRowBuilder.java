package HR.welnezo;

import HR.beldelix.Util;

import java.io.PrintStream;

/**
 * Essentially a class that builds a row of text for use with {@link java.io.PrintStream}. Provide it with a Table, and use the methods in order:
 * <OL>
 * <LI> {@link #addData addData()} for each column at least
 * <LI> {@link #printRow printRow()}
 * <LI> Optionally {@link #clearRow clearRow}
 * <LI> Optionally {@link #printHeaderRow printHeaderRow}
 * </OL>
 * {@link #printHeaderRow printHeaderRow} prints the header names followed by a row of dashes.
 */
public class TableRowBuilder {
  private static final String copyright="Copyright (c) Sample Vendor 2003. All rights reserved.";

  private Table tf = null;
  private int cols = 0;
  /**
   * Cells are indexed by column position at the time of addData. Reordering the table before
   * printRow misaligns them, and cols is fixed at construction.
   */
  private String[] rowdata=null;
  private int lw;
  private PrintStream out;


  public TableRowBuilder(Table tf, int linewidth, PrintStream out) {
    this.tf=tf;
    cols=tf.getCount();
    this.out=out;
    lw=linewidth;
    rowdata = new String[cols];
  }
  
  
  /** Do this for every column. */
  public void addData(int columnID, String data) {
    rowdata[tf.getColumnOrderFromID(columnID)] = data;
  }
  /** Clear the data. */
  public void clearRow() {
    for (int i=0; i<cols; i++)
      rowdata[i]=null;
  }
  
  
  /** Prints data lined up with the column headers. Called every row. */
  public void printRow() {
    out.println(printRow(false));
  }



  private StringBuffer printRow(boolean header) {
    StringBuffer s = new StringBuffer();
    boolean needSpace=false;
    for (int c=0; c<cols; c++) {
      TableCol col = tf.getColumn(c);
      if (!col.getVisible()) continue;
      int width = col.getWidth();
      String append = (header? col.getHeader() : rowdata[c]);
      
      // A separating space is added only after an unlimited-width column. Fixed and
      // remaining-width cells rely on their width alone.
      if (needSpace) {needSpace=false;s.append(" ");}
      
      if (width == TableCol.WIDTH_UNLIM) {
      	// A cell never set by addData is appended as "null".
      	s.append(append);
      	needSpace=true;
      }
      else if (width == TableCol.WIDTH_REMAIN) {
      	// Example: with lw 80 and 70 chars already written, left is 10, so a 15-char cell is cut
      	// to 10. Shorter text is appended unpadded.
      	int left = Util.greatest(0, lw-s.length()); //available space
        if (left < append.length())
           append = Util.padString(append, left);
        s.append(append);
      }
      else
        s.append(Util.padString(append, width));
    }
    return s;
  }
  
  public void printHeaderRow() {
    printHeaderRow(lw);
  }

  /** Prints a header. data headers are lined up with data.
      @param headerwidth the length of line - can be shorter than the length of a data line. */
  private void printHeaderRow(int headerwidth) {
    StringBuffer s = printRow(true); //The headers
    
    // The header is cut to headerwidth, and the dash line below it is exactly headerwidth long.
    if (s.length() > headerwidth) s.setLength(headerwidth); //cut them off
    
    //now the extra line of dashes
    s.append("\n");
    s.append(Util.repeatChar('-',headerwidth));
    out.println(s);
  }

}
