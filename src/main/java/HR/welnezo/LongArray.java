package HR.welnezo;

import HR.beldelix.Sorting;

/**
 * arr is created by TypeArray with the LONG type, so every access here casts it to long[].
 */
public class LongArray extends TypeArray
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	public LongArray(int size) { super(size,TypeWrapper.LONG); }
	public LongArray() { this(DEFSIZE); }

	/** Constructor that fills up the array with the specified value */
	public LongArray(int size, long val)
	{
		super(size,TypeWrapper.LONG);
		// val is boxed because setAll takes an object.
		setAll(new Long(val));
	}

	/**
	 * Does this:
	 *   this[index] += val;
	 * @param index Index that is to be changed
	 * @param val Value to apply to the indexed value
	 **/
	public void applyAdd(int index, long val)
		throws IllegalArgumentException
	{
		// Bounds are checked before the add, so a bad index leaves the array unchanged.
		checkBounds(index);
		((long[])arr)[index]+=val;
	}

	/**
	 * if val > this[index] 
	 *   this[index] = val 
	 * @param index Index that is to be changed
	 * @param val Value to apply to the indexed value
	 **/
	public void applyMax(int index, long val)
		throws IllegalArgumentException
	{
		checkBounds(index);

		long prev=((long[])arr)[index];

		// Only raises the stored value; an equal or smaller val leaves it as is.
		if (val>prev)
			((long[])arr)[index]=val;
	}

	public long get(int index) 
		throws IllegalArgumentException 
	{ 
		checkBounds(index);
		return ((long[])arr)[index]; 
	}

	/** Stores value into nth position of the array */
	public void set(int index, long val) 
	throws IllegalArgumentException 
	{ 
		set(index); 
		((long[])arr)[index]=val; 
	}

	/** Insert at the next free position of the array */
	public void push(long val) throws IllegalArgumentException 
	{ set(used,val); }

	/** Interface for comparing elements, returns true if i1 < i2 */
	public Sorting.Comparitor getCompareLess()
	throws IllegalStateException 
	{
		// Reads go through get, so both indices are bounds-checked on every comparison.
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				if (get(i1)<get(i2)) return true;
				return false;
			}
		};
	}

	/** Interface for comparing elements, returns true if i1 > i2 */
	public Sorting.Comparitor getCompareMore()
	throws IllegalStateException 
	{
		// less() here answers "greater", so sorting by it yields descending order.
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				if (get(i1)>get(i2)) return true;
				return false;
			}
		};
	}
}
