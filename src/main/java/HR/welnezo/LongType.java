package HR.welnezo;

/** Wrapper for a long value */
public class LongType extends TypeScalar
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	/**
	 * toString appends an L, so 42 prints as 42L, unlike IntType.
	 */
	private long dat;

	/** Converts the long value to a string **/
	public String toString() { return (new StringBuffer(Long.
											toString(dat)+"L")).toString(); }

	public Class getType() { return TypeWrapper.LONG; }
	public LongType(long val) { set(val); }
	public void set(long val) { dat=val; }
	public long get() { return dat; }
}
