package HR.welnezo;

/** 
 * A collection of run-time parameters for a shape or workflow,
 * ie indentLevel (an int) or extraVertical (a real).
**/
public class Params implements Cloneable
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";
	
	// Data handled by this class, a kind of lookup table
	private Table params;
	
	/** Creates new set of params with the IDs and matching values specified */
	public Params (int [] ID, TypeWrapper[]initdat)
	{ 
		params = new Table(ID,initdat);
	}

	/** Creates new set of params with the IDs specified */
	public Params (int [] ID)
	{ 
		params=new Table(ID);
	}

  /** Copies the values of the other Params provided in the param list
	 *  into this one. Only values whose IDs are also found within
	 *  this are copied.
	 *  @param other Params to copy the values from
	 **/
	public void copyValues(Params other)
	{
		// Only IDs present in both are copied: IDs only in other are skipped, and IDs only here
		// keep their values.
		for(int i=0; i<other.params.getCount(); i++)
			{
				// Columns are walked by position, independent of their IDs.
				TableCol src=other.params.getColumn(i);
				int id=src.getID();

				// If ID match was found!
				if (params.validColumnID(id))
					{
						// Reached only after validColumnID confirmed the ID exists here.
						TableCol tgt=params.getColumnByID(id);
						// The result of copy() is stored, not the source's own value object.
						tgt.setData(src.getData().copy());
					}
			}
	}

	/** How many parameters are there in total? **/
	public int getCount() { return params.getCount();  }
		
	/** Does this Param have an entry with the specifized ID */
	public boolean hasID(int ID) { return params.validColumnID(ID); }

	/** Fetch the ID of the entry at position order in the underlying array **/
	public int getID(int order) { return params.getColumn(order).getID(); }
	
	/**
	 * Fetch the expected type of matching value
	 * @param ID The ID of the parameter to retrieve the type
	 * @return The class of the parameters associated with the ID
	**/
	public Class getType(int ID) 
	{ return params.getColumnByID(ID).getData().getType(); }

	/**
	 * Retrieve the param associated with a specific ID
	 * @param ID The ID of the parameter to retrieve
	 * @return The parameter associated with the specified ID
	 */
	public TypeWrapper get(int ID)
	{ return params.getColumnByID(ID).getData(); }

	/**
	 * Retrieve the param associated with a specific ID and cast it
	 * to an integer
	 * @param ID The ID of the parameter to retrieve
	 * @return The parameter associated with the specified ID
	 */
	public int getInt(int ID)
	{ return ((IntType)params.getColumnByID(ID).getData()).get(); }

  /** Return the string assigned to the parameter with that ID */
	public String getString(int ID)
	{ return ((StringType)params.getColumnByID(ID).getData()).get(); }

	/** Return the boolean assigned to the parameter with that ID */
	public boolean getBool(int ID)
	{	return ((BoolType)params.getColumnByID(ID).getData()).get(); }

	/** Return the IntRange assigned to the parameter with that ID */
	public IntRange getIntRange(int ID)
	{ return (IntRange)params.getColumnByID(ID).getData(); }

	/** Return the StringRange assigned to the parameter with that ID */
	public StringRange getStringRange(int ID)
	{ return (StringRange)params.getColumnByID(ID).getData(); }
	
	/** Return the TypeArray assigned to the parameter with that ID */
	public TypeArray getArray(int ID)
	{ return (TypeArray)params.getColumnByID(ID).getData(); }

	/**
	 * Assign the parameter with the ID and value provided
	 * @param ID The ID of the parameter to store
	 * @param val The value of the parameter to store
	 */
	public void set(int ID, TypeWrapper val)
	{ params.getColumnByID(ID).setData(val); }

	/** Set the integer assigned to the parameter with that ID */
	public void setInt(int ID, int val)
	{ ((IntType)params.getColumnByID(ID).getData()).set(val); }

	/** Set the string assigned to the parameter with that ID */
	public void setString(int ID, String val)
	{ ((StringType)params.getColumnByID(ID).getData()).set(val); }

	/** Set the boolean assigned to the parameter with that ID */
	public void setBool(int ID, boolean val)
	{ ((BoolType)params.getColumnByID(ID).getData()).set(val); }

	/**
	 * Return a string representation of the params
	 * @return Textual representation of the parameters in this instance
	 */
	public String toString() 
	{
		// One line per parameter, such as "0\tID:7\tValue:5", using each value's toString.
		StringBuffer ss=new StringBuffer();
		
		for (int i=0; i<params.getCount(); i++)  
			{
				TableCol c=params.getColumn(i);
				ss.append((new StringBuffer(i+"\tID:"+c.getID()+"\tValue:"+
																					c.getData()+"\n")).toString());
			}

		return (new String(ss));
	}
}
