package HR.welnezo;

/** Wrapper for an integer value */
public class IntType extends TypeScalar
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	private int dat;

	/** Converts the integer value to a string **/
	public String toString() { return Integer.toString(dat); }

	/**
	 * Returns the shared TypeWrapper.INT constant rather than looking up its own class.
	 */
	public Class getType() { return TypeWrapper.INT; }
	public IntType(int val) { set(val); }
	public void set(int val) { dat=val; }
    public int get() { return dat; }
}
