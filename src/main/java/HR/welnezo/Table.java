package HR.welnezo;

import HR.beldelix.Debug;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A collection of {@link TableCol columns}.
 * <P>
 * <STRONG> Its arrays may not be resized or otherwise replaced by complete arrays if they contain  data which is used elsewhere (because only changes to the elements of the arrays are allowed, not replacement of the arrays).
 * <UL>
 * <LI> Data (although it is an array of objects) should not be manually set to point to different objects.
 * <LI> A column's data, if used by another object, must remain the same length as that of the table.
 * <LI> Temporary tables are allowed, which may contain longer columns. They may be tied by the <CODE>setDatas</CODE> methods.
 * <LI> {@link #getDataSwapper} creates a data swapper which swaps based on the table data - this is used when the table wishes to change the order of data as well.
 * </UL>
 * </STRONG>
 */
public class Table {
  private static final String copyright="Copyright (c) Sample Vendor 2003. All rights reserved.";

  private ObjectArray cols; // just an object array, because we cannot have one to hold the TableCols
  private int colCount; //number of columns
  /**
   * Maps column ID to its current position in cols. Every reorder of cols must update this map
   * too, or ID lookups return the wrong column. With duplicate IDs the later position overwrites
   * the earlier one, leaving the earlier column unreachable by ID.
   */
  private HashMap orderLookup; // to map column IDs onto their orders, i.e. current places in the TableCol array
  
  static final int ID_NULL = 0;

  /**
   * colCount is fixed at the used count here. Columns pushed into the array later are not counted
   * or looked up.
   */
  private void init(ObjectArray columns) {
    cols = columns;
    colCount = cols.getUsed();
    orderLookup = new HashMap(colCount);
    for (int i=0; i<colCount; i++) {
    	int ID = get(i).getID();
    	orderLookup.put(new Integer(ID), new Integer(i));
    }
  }
  
  /**
   * Throws on the first unknown ID before anything is returned. Each column is copied, including
   * its data. A repeated ID gives the new table duplicate IDs.
   */
  public Table copy(int[] IDsRequired) {
  	//copy in the given order
  	ObjectArray newCols = new ObjectArray(IDsRequired.length);
  	for (int i=0; i<IDsRequired.length; i++) {
  		int ID = IDsRequired[i];
  		if (!validColumnID(ID)) throw new IllegalArgumentException("No column with ID "+ID);
  		
  		TableCol c = getColumnByID(ID).copy();
  		newCols.push(c);
  	}
  	return new Table(newCols);
  }
  public Table copy() {
  	//copy in the order they exist in the table
  	return copy(getAllIDs());
  }

	public int[] getAllIDs() {
		int[] IDs = new int[colCount];
		for (int i=0; i<colCount; i++)
			IDs[i] = get(i).getID();
		return IDs;
	}

	Table(int[] ids) {
		this(ids, null, null, null, null, null, null);
	}
	Table(int[] ids, TypeWrapper[] data) {	
		this(ids, null, null, null, null, null, data);
	}

	public Table(int[] ids, String[] names, String[] shortnames, String[] headers, int[] widths) {
		this(ids, names, shortnames, headers, widths, null, null);
	}

	public Table(int[] ids, String[] names, String[] shortnames, boolean[] on) {
		this(ids, names, shortnames, null, null, on, null);
	}

   Table(ObjectArray columns) {
   	init(columns);
   }


  	public Table(int[] ids,
  						String[] names,
							String[] shortnames,
							String[] headers,
							int[] widths,
							boolean[] on,
							TypeWrapper[] data
						 ) {

  	int n = ids.length;

  	//null for default
  	if (names==null) names= new String[n];
  	if (shortnames==null) shortnames= new String[n];
  	if (headers==null) headers= new String[n];
  	if (data==null) data= new TypeWrapper[n];
  	if (widths==null) {
  		widths= new int[n];
  		Arrays.fill(widths, TableCol.WIDTH_UNLIM);
  	}
  	if (on==null) {
  		on= new boolean[n];
  		Arrays.fill(on, true);
  	}





  	// All arrays must have the same length as ids. The defaults built above always satisfy this.
  	if (headers.length!=n || names.length!=n || shortnames.length!=n || widths.length!=n || on.length!=n || data.length!=n)
  	  throw new IllegalArgumentException("Inconsistent arrays : IDs "+n+" rest: "+headers.length+","+names.length+","+shortnames.length+","+widths.length+","+on.length+","+data.length);

		ObjectArray cs = new ObjectArray(n);
  	for (int i =0; i<n; i++) 
  		cs.push( new TableCol(names[i], headers[i], ids[i], shortnames[i], widths[i], on[i], data[i]) );
  	init(cs);
  }


  
  private TableCol get(int index) {
  	return ((TableCol) cols.get(index));
  }
  public int getCount() { return colCount; }
	
	/**
	 * This is a swap, not an insert. The column at dstOrder ends up at srcOrder. Both map entries
	 * are written before cols.swap because get() must still read the pre-swap positions. After the
	 * swap, get(srcOrder) would return the other column and both IDs would map to the same slot.
	 */
	private void moveColumn(int srcOrder, int dstOrder) {		
  	orderLookup.put(new Integer(get(srcOrder).getID()), new Integer(dstOrder));
  	orderLookup.put(new Integer(get(dstOrder).getID()), new Integer(srcOrder));
		cols.swap(srcOrder, dstOrder);
	}
	
  
  
  
  /** Get the column at a position in the array. */
  public TableCol getColumn(int order) {
    if (order<0 || order>=colCount) 
      throw new IllegalArgumentException("Invalid column number "+order+" for "+colCount+" columns");
    return (TableCol) cols.get(order);
  }
	public boolean validColumnID(int colID) {
    if (orderLookup.get(new Integer(colID)) != null) return true;
    return false;
	}
  public TableCol getColumnByID(int colID) {
  	return get(getColumnOrderFromID(colID));
  }

  public int getColumnOrderFromID(int colID) {
  	Integer val = (Integer) orderLookup.get(new Integer(colID));
  	if (val == null) throw new IllegalArgumentException("No column with ID : "+colID);
  	return val.intValue();
  }
  
  
  /** Get a column with a supplied short name. */
  public int getColumnIDFromShortName(String sname) {
    sname = sname.toUpperCase();
    for (int i=0; i<colCount; i++) {
      String colname = get(i).getShortName();
      if (colname != null && sname.equals(colname.toUpperCase()))
        return get(i).getID();
    }
    return ID_NULL; //return 0 if we couldnt find it
  }
  
  
  
  /** Get a concatenated string of the full names of a given set on columns */
  public String getConcatenatedFullNames(int[] IDs) {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<IDs.length; i++) {
      TableCol c = getColumnByID(IDs[i]);
      sb.append(c.getName());
      sb.append("(");
      // Throws NullPointerException if a column has no short name.
      sb.append(c.getShortName().toUpperCase());
      sb.append(")");
      if (i<IDs.length-1)
        sb.append(", ");
    }
    return new String(sb);
  }
  
  
  /** Get a concatenated string of the short names of a given set on columns */
  public String getConcatenatedShortNames(int[] IDs) {
    StringBuffer sb = new StringBuffer();
    for (int i=0; i<IDs.length; i++)
      sb.append(getColumnByID(IDs[i]).getShortName().toUpperCase());
    return new String(sb);
  }

  /** Get columns which are both on and switchable. */
  private int[] getSwitchedOnAndSwitchable() {
    int[] curr = getAllIDs();
    // Filtering keeps the order of the IDs passed in.
    curr = getColumnsFiltered(curr, TableCol.getFilterSwitchable());
    curr = getColumnsFiltered(curr, TableCol.getFilterSwitchedOn());
    return curr;
  }
  
  public void promptForConfiguration(String prompt) {
    String current = getConcatenatedShortNames(getSwitchedOnAndSwitchable());
    Debug.out(this);
    String all = getConcatenatedFullNames( getColumnsFiltered(getAllIDs(), TableCol.getFilterSwitchable()) );
    setColumnsSwitchedOn(Util.promptFor(prompt, current, "\n"+all));  // "\n" to ensure that we start the list on a new line
  }

  
  /**
   * Throws on an unknown ID. The result keeps the order of the input IDs, not the table order.
   */
  public int[] getColumnsFiltered(int[] IDs, TableCol.ColumnFilter f) {
    IntArray filtered = new IntArray(colCount);
    for (int i=0; i<IDs.length; i++) {
      if (f.match(getColumnByID(IDs[i])))
        filtered.push(IDs[i]);
    }
    filtered.resizeToUsed();
   	return (int[]) filtered.arr;
  }
  public void setColumnsSwitchedOn(int[] IDs, boolean val) {
    for (int i=0; i<IDs.length; i++)
      getColumnByID(IDs[i]).setSwitchedOn(val);
  }
  public void setColumnsSwitchable(int[] IDs, boolean val) {
    for (int i=0; i<IDs.length; i++)
      getColumnByID(IDs[i]).setSwitchable(val);
  }
  public void setColumnsVisible(int[] IDs, boolean val) {
    for (int i=0; i<IDs.length; i++)
      getColumnByID(IDs[i]).setVisible(val);
  }
  public void setColumnsSortable(int[] IDs, boolean val) {
    for (int i=0; i<IDs.length; i++)
      getColumnByID(IDs[i]).setSortable(val);
  }

  /** Take input in the form of a string and switch on (and reorder) the columns. All columns are switched off first.
      The user supplies the short forms of the column names, one character per column. This method ensures that columns are visited in order
      and that the only columns which are on are switchable ones whose short names were supplied; unknown characters are ignored. */
  public void setColumnsSwitchedOn(String name) {
  	int colTarget =0;
  	
  	//switch all off first
    setColumnsSwitchedOn(getAllIDs(), false);
    
    
    //visit in order
    for (int i = 0; i<name.length(); i++) {
      
      //expecting 1 char per col (switchable ones only)
      int colID = getColumnIDFromShortName(name.substring(i,i+1));
      if (colID != ID_NULL) {
      	
      	//switch on 
      	int colOrder = getColumnOrderFromID(colID); //current pos in collection
        TableCol c = get(colOrder);
        if (c.getSwitchable()) {
        	
        	c.setSwitchedOn(true);
        	// Columns already placed before colTarget are left where they are. The swap only moves
        	// columns; the rows of data inside them are not reordered.
        	if (colOrder > colTarget) moveColumn(colOrder, colTarget);
        	colTarget++;
        }
      }
    }
    Debug.outVerbose("New config : "+getConcatenatedShortNames(getSwitchedOnAndSwitchable()));
  }

  /**
   * The compound swapper applies the same swap to every array column's data, so rows stay aligned
   * across columns. The set of swappers is collected now, so call this again after setDatas.
   */
  public Sorting.Swapper getDataSwapper() {
  	//get the swappers
  	//and use them
  	
  	ObjectArray list = new ObjectArray(true);
  	for (int i=0; i<colCount; i++) {
  		
  		TypeWrapper data = get(i).getData();
  		// Columns with null or non-array data are not reordered by the swapper.
  		if (data != null && data.isArray()) 
  			list.push(((TypeArray) data).getSwapper());
  	}
  	list.resizeToUsed(); //trim to the used entries
  	Object[] swappers = (Object[]) list.getObject(); 



		Debug.out("Table has "+swappers.length+ " swappers");
		//return the compound swapper
    return new Sorting.Swapper() {
    	public void swap(int i1, int i2) {
    		for (int i=0; i<swappers.length; i++)
    			((Sorting.Swapper) swappers[i]).swap(i1, i2);
    	}
    };	
 	}

	/** Sort the table by column {@link TableCol#getID ID}. */
	public void sort(int keyID, PrintStream out) throws IllegalArgumentException {
		sort(get(getColumnOrderFromID(keyID)), out);
	}
	/** Sort the table by a specified column. The column must have data with a correct index. */
	public void sort(TableCol key, PrintStream out) throws IllegalArgumentException {
  	if (key.getComparitor() == null) throw new IllegalArgumentException("Column "+key+" has no comparitor : "+key);
  	// The key's data must be a TypeArray, or this throws ClassCastException. Its used count sets
  	// the sort range, so every other array column needs at least that many entries.
  	int length = ((TypeArray) key.getData()).getUsed();
  	if (out != null) out.println("Sorting by "+key.getName()+" ...");
  	Sorting.quickSort(0, length, key.getComparitor(), getDataSwapper(), out);				
	}
	
	/**
	 * The caller supplies the row count, and nothing is printed.
	 */
	public void sort2(Sorting.Comparitor comp, int length) throws IllegalArgumentException {
  	Sorting.quickSort(0, length, comp, getDataSwapper(), null);				
	}

	/** Gets a copy, as the ObjectArray is not structural. */
	public ObjectArray getColumns() { return(ObjectArray) cols.copy(); }

  /** Sets the comparitors of each column. */
  public void setComparitors(Sorting.Comparitor[] comparitors) throws IllegalArgumentException {
    // Comparators are matched by position, not by ID, and the count must be exact.
    if (colCount != comparitors.length) throw new IllegalArgumentException("comparitors: "+comparitors.length+" for table:"+this);
    for (int i=0; i<comparitors.length; i++) get(i).setComparitor(comparitors[i]);
  }


  /** Sets the sortabilities of each column. */
  public void setSortables(boolean[] values) throws IllegalArgumentException {
    // A shorter array is allowed; only the first values.length positions are set.
    if (colCount < values.length) throw new IllegalArgumentException("values: "+values.length+" for table:"+this);
    for (int i=0; i<values.length; i++) get(i).setSortable(values[i]);
  }


  /** Sets the data array of each column. All must have same length as columns of the table. */
  public void setDatas(TypeWrapper[] values) throws IllegalArgumentException {
    // Data is assigned by current position, so a reorder by setColumnsSwitchedOn changes which
    // column gets which entry.
    if (values.length != colCount) throw new IllegalArgumentException("Input has "+values.length+" entries : "+this);
    
    for (int i=0; i<colCount; i++) get(i).setData(values[i]);
  }


  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i<colCount; i++) {
      sb.append(get(i));
      sb.append("\n");
    }
    return new String(sb);
  }

}
