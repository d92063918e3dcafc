package HR.welnezo;

import HR.beldelix.Util;

/**
 * Wrapper for Ranges of Integers.
 *
 * NOTE: The range is inclusive of both endpoints (which is consistent 
 * with being able to define a range of only one element)
 **/
public class IntRange extends TypeRange
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	// Lower and Upper inclusive bounds of the range
	Integer l, u;

	final int MIN = 1;

	/** Fetch the class of this **/
	public Class getType() { return IntRange.class; }

	public IntRange(int lower, int upper) { set(lower,upper); }

	/**
	 * Set the IntRange using a string
	 * @param range String that is to be used to set the range as
	 **/
	public void set(String range)
	{
		try
			{
				// NumberFormatException is an IllegalArgumentException, so a bad bound is rethrown
				// with the whole range text.
				l=stringToInteger(rangeLower(range));
				u=stringToInteger(rangeUpper(range));
			} 
		catch(IllegalArgumentException e) 
			{	throw new IllegalArgumentException
					("Problem with string '"+range+"'"); }

	}

	/**
	 * Creates an integer range from two integers
	 * @param lower The lower end of the range
	 * @param upper The upper end of the range
	 **/
	public void set(int lower, int upper)
	{ l = new Integer(lower); u = new Integer(upper); }
	
	/**
	 * Does the integer pass into this method lie within the integer range?
	 * @param num The number to check to see if it lies within the range
	 * @return Whether or not num lies in the range
	 **/
	public boolean inRange(int num)
	{
		// Is it below lower, if lower exists?
		if (l!=null&&l.intValue()>num) return false; 
				
		// Is it above the upper, if upper exists?
		if (u!=null&&u.intValue()<num) return false; 
		
		// Must be in the range then
		return true;

	}

	/** Fetch the lower bound of this range as an Integer wrapped object **/
	public Integer getLowerInteger() {return l; }

	/** Fetch the upper bound of this range as an Integer wrapped object **/	
	public Integer getUpperInteger() {return u; }

	/** Fetch the lower bound of this range as a String wrapped object **/
	public String getLower() { return integerToString(l); }

	/** Fetch the upper bound of this range as a String wrapped object **/
	public String getUpper() { return integerToString(u); }
	
	/**
	 * Coverts an Integer into the String format stored by this class
	 * @param val Value to convert to a String
	 **/
	private String integerToString(Integer val)
	{
		// An open bound is returned as null rather than the text "null".
		if (val==null) return null;
		return val.toString();
	}

	/**
	 * Coverts a String into an Integer wrapped object
	 * @param val String to be converted to an Integer
	 **/
	private Integer stringToInteger(String val)
	{
		// A null bound stays null, meaning that side is open; non-numeric text throws
		// NumberFormatException.
		return (val==null ? null : new Integer(val));
	}

	/**
	 * Get the size/range of the IntRange, ie 1-5 has a size 5
	 * @return How many possible integer values within the range (incl bounds)
	 **/
	public int rangeSize()
	{
		// An open-ended range reports 0. For example, 1-5 gives 5-1+1=5 and 4-4 gives 1; if u is
		// below l the result is zero or negative.
		if (l==null || u==null) return 0;
		return u.intValue()-l.intValue()+1;
	}

	/**
	 * Shifts the range either left or right by the specified value.
	 * Negative means left, positive is right.
	 * @param val How much the range should be shifted by
	 * @param minus Should the value be negated?
	 **/
	public void shiftRange(int val, boolean minus)
	{
		// If we want to go left, -ve
		if (minus) val=-val;

		// Limit the maximum shift so that it doesn't go
		// below 1.
		val=getMaxShift(val);

		// Both bounds move by the same amount, so rangeSize is unchanged; a null bound stays null.
		if (l!=null) l=new Integer(l.intValue()+val);
		if (u!=null) u=new Integer(u.intValue()+val);
	}

	/**
	 * Limit the maximum value of the shift so that it won't go 
	 * beyond the appropriate range
	 * @param val The value that is to be shifted by
	 * @return The value that should be shifted by to prevent
	 * spilling past the minimum limit
	 **/
	private int getMaxShift(int val)
	{
		// Find the maximum we can shift lower bound by
		if (l!=null) val=Util.greatest(1,l.intValue()+val)-l.intValue();

		// Find the maximum we can shift upper bound by
		if (u!=null) val=Util.greatest(1,u.intValue()+val)-u.intValue();
	
		// Each bound clamps the shift in turn, so the upper check sees the shift already limited
		// by the lower bound. For example, 3-7 shifted by -5 can only move by -2 and ends as 1-5.
		// Positive shifts pass through unchanged.
		return val;
	}
}
