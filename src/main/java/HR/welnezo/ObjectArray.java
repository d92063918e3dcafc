package HR.welnezo;

import HR.beldelix.Sorting;

public class ObjectArray extends TypeArray
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	public ObjectArray() { this(DEFSIZE); }
	public ObjectArray(int size) { super(size,TypeWrapper.OBJECT); }

	public ObjectArray(boolean autoresize) 
	{ this(DEFSIZE); setAutoResize(autoresize); }

	public Object get(int index) 
	throws IllegalArgumentException 
	{ 
		checkBounds(index);
		return ((Object[])arr)[index]; 
	}

	/** Stores value into nth position of the array */
	public void set(int index, Object val) 
	throws IllegalArgumentException 
	{ 
		set(index); 
		((Object[])arr)[index]=val; 
	}
	
	/** Insert at the next free position of the array */
	public void push(Object val) throws IllegalArgumentException 
	{ set(used,val); }

	/** Interface for comparing elements, returns true if i1 < i2 */
	public Sorting.Comparitor getCompareLess()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2) 
			{
				try
					{	
						// A non-Comparable element, or one whose compareTo rejects the other's
						// type, throws ClassCastException; a null first element throws
						// NullPointerException, which is not caught.
						if (((Comparable)get(i1)).compareTo(get(i2)) < 0) 
							return true;
						else
							return false;
					}
				catch(ClassCastException e)
					{
						// Reports both elements so the failing pair can be identified.
						throw new IllegalStateException
							("Objects not comparble : "+
							 get(i1)+","+get(i2));
					}
			}
		};
	}

	/** Interface for comparing elements, returns true if i1 > i2 */
	public Sorting.Comparitor getCompareMore()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2) 
			{
				try
					{	
						// less() here answers "greater", so sorting by it yields descending order.
						if (((Comparable)get(i1)).compareTo(get(i2)) > 0) 
							return true;
						else
							return false;
					}
				catch(ClassCastException e)
					{
						throw new IllegalStateException
							("Objects not comparble : "+
							 get(i1)+","+get(i2));
					}
			}
		};
	}
}
