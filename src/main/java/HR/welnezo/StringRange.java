package HR.welnezo;

/**
 * Wrapper for Ranges of Strings. Same as Integer Ranges,
 * except uses Strings instead.
 **/
public class StringRange extends TypeRange
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";
	
	// Lower and Upper inclusive bounds of the range
	private String l, u;
	
	/** Textual form of this range **/
	public String toString() { return toString(l,u); }
	
	/** Fetch the class of this **/
	public Class getType() { return StringRange.class; }
	
	/**
	 * Bounds are stored as given; nothing checks their order or nullness.
	 */
	public StringRange(String lower, String upper)
	{ l = lower; u = upper; }
	
	public StringRange(String range)
	{ set(range); }

	/**
	 * Set the StringRange using a string
	 * @param range String that is to be used to set the range as
	 **/
	public void set(String range)
	{
		// No parsing takes place, so unlike IntRange no exception is wrapped.
		l=rangeLower(range);
		u=rangeUpper(range);
	}

	/**
	 * Each bound can be changed independently, and nothing keeps l ordered before u.
	 */
	public void setLower(String lower) { l = lower; }

	public void setUpper(String upper) { u = upper; }	

	/** 
	 * Get the lower bound of the StringRange object 
	 * @return String representing the lower bound of the range
	 **/
	public String getLower() { return l; }
	
	/**
	 * Get the upper bound of the StringRange object
	 * @return String representing the upper bound of the range
	 **/
	public String getUpper() { return u; }
}
