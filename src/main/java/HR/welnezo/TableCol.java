package HR.welnezo;

import HR.beldelix.Sorting;
import HR.beldelix.Util;

/**
 * <P> A column may switchable, which determines whether a user may switch it on or off. It may be On (as opposed to Off), which determines whether it will be visible or not.
 * <P> A column may be sortable, with a {@link Sorting.Comparitor Comparitor}.
 */
public class TableCol implements Cloneable {
  private static final String copyright="Copyright (c) Sample Vendor 2003. All rights reserved.";


  private String name, header; //header is to be the equivalent of title
  private int id; //identifies the column within the Table
  private boolean visible; //whether the column will be part of an outputted table - depends on negotiation only
  private boolean on; //whether the user wants it turned on
  private boolean switchable;
  private String sname;
  private int width; //how wide to space the elements. If negative then auto

  private TypeWrapper data; //the array (or normal type) of the column (i.e. the list/table might not actually contain them)
  private Sorting.Comparitor comp;
  private boolean sortable;
	/**
	 * match is package-private, so filters can only be defined inside this package. invert() tests
	 * the negation of this filter at call time.
	 */
	public static abstract class ColumnFilter {
		abstract boolean match(TableCol c);
		public ColumnFilter invert() {
	    return new ColumnFilter() {
    		public boolean match(TableCol c) {
    			return !ColumnFilter.this.match(c);
    		}
	    };
		}
	}
  public static ColumnFilter getFilterSwitchedOn() {
    return new ColumnFilter() {
    	public boolean match(TableCol c) {
    		return c.getSwitchedOn();
    	}
    };
  }
  public static ColumnFilter getFilterSwitchable() {
    return new ColumnFilter() {
    	public boolean match(TableCol c) {
    		return c.getSwitchable();
    	}
    };
  }
  public static ColumnFilter getFilterSortable() {
    return new ColumnFilter() {
    	public boolean match(TableCol c) {
    		return c.getSortable();
    	}
    };
  }
  
  

  public static final int WIDTH_UNLIM=-1; //unlimited width
  public static final int WIDTH_REMAIN=-2; //use the remaining width of the line
  public TableCol(String name,
                  String header,
                  int id,
                  String sname,
                  int width,
                  boolean on,
                  TypeWrapper data
                  ) {
    this.name = name;
    // The header defaults to the name when not given.
    if (header==null) header=name;
    this.header = header;
    this.id = id;
    this.sname = sname;
    this.width=width;
    this.on = on;
    // New columns are visible and switchable, and they are not sortable and have no comparator.
    this.visible = true; //by default
    this.switchable = true;
    this.sortable = false;
    this.data = data;
    
    // The constructor accepts WIDTH_UNLIM but rejects WIDTH_REMAIN; only setWidth(int) accepts
    // WIDTH_REMAIN.
    if (width < 0 && width != WIDTH_UNLIM) {
    	throw new IllegalArgumentException("Invalid width : "+width);
    }
  }
  
  
  
  
  /**
   * clone() is shallow, so only the data is copied separately. The comparator is shared between
   * the original and the copy.
   */
  public TableCol copy() {
  	try {
		  TableCol theCopy = (TableCol) clone();
		  if (data != null) theCopy.data= data.copy();
		  return theCopy;
  	}
  	catch (CloneNotSupportedException e) {
  		throw new Error(e.toString()); //cannot happen, this class is Cloneable
  	}
  }

  public String getName() { return new String(name.toCharArray()); } //need copies
  /**
   * The header is stored as given and capitalised only when read.
   */
  public String getHeader() { return new String(Util.capitalise(header).toCharArray()); } //need copies
  /** Since columns may move around, their ID must be unique. */
  public int getID() { return id; }
  public boolean getSwitchable() { return switchable; }
  public boolean getSwitchedOn() { return on; }
  public boolean getVisible() { return visible; }
  public String getShortName() { return sname==null ? null : new String(sname.toCharArray()); } //need copies
  /** Suggested width of the column in chars. */
  public int getWidth() { return width; }
  public Sorting.Comparitor getComparitor() { return comp; }
  public boolean getSortable() { return sortable; }

  public TypeWrapper getData() { return data; }
  
  public void setData(TypeWrapper data) {
  	this.data = data;
  }

  public void setShortName(String value) { sname=value; }
  public void setHeader(String value) { header=value; }
  public void setSwitchable(boolean value) { switchable=value; }
  public void setSwitchedOn(boolean value) { on=value; }
  public void setVisible(boolean value) { visible=value; }
  /** Sets the visibility by a boolean AND with the current value. */
  public void setVisibleAnd(boolean operand) {visible &= operand; }
  /**
   * The width is taken from the example's length, e.g. "00:00" gives 5.
   */
  public void setWidth(String example) {setWidth(example.length());} //convenience method
  public void setWidth(int width) {
  	if (width < 0 && width != WIDTH_UNLIM && width != WIDTH_REMAIN) {
    	throw new IllegalArgumentException("Invalid width : "+width);
    }
  	this.width=width;
	}
	
	/**
	 * This sorts only this column's own data. Other columns of a table are not reordered, so their
	 * rows no longer line up with it.
	 */
	public void sort(boolean verbose) throws IllegalArgumentException {
		if (comp == null || data == null || !data.isArray())
			throw new IllegalArgumentException("Column not sortable : "+this);
		//not passing in a swapper - the array swaps itself
		((TypeArray) data).sort(comp, verbose, null);
	}
	
  /** Be warned, doesn't do much since the table relies on comparitor. */
  public void setSortable(boolean value) { sortable=value; }
  public void setComparitor(Sorting.Comparitor comparitor) { comp=comparitor; }

  public String toString() { //part debugging
    // The flags are V for visible, O for on, S for switchable, C for has comparator and R for
    // sortable, and a space when false.
    return ""+(visible?"V":" ")+(on?"O":" ")+(switchable?"S":" ")+(comp!=null?"C":" ")+(sortable?"R":" ")+" "+id+": "+name+"("+sname+") <"+data+">";
  }

}
