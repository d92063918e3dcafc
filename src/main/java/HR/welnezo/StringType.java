package HR.welnezo;

/** Wrapper for an string value */
public class StringType extends TypeScalar
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";
	
	private String dat;
	
  /** Converts the String to a string (duh!) **/
	public String toString() { return dat; }

	public Class getType() { return TypeWrapper.STRING; }

	/** Provide a default no-args string constructor */
	public StringType() { this(""); }

	/**
	 * A null value is stored as is, and toString then returns null rather than text.
	 */
	public StringType(String val) { set(val); }
	public void set(String val) { dat=val; }

  /** Return the string assigned **/
	public String get()
	{	return dat; }
}
