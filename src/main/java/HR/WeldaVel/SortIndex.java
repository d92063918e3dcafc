package HR.WeldaVel;

import HR.norrilor.HRProcess;
import HR.norrilor.HRState;
import HR.welnezo.IntArray;
import HR.beldelix.Sorting;

/**
Specialised class to enable indirect indexing of the indices of 
objects using an already constructed (size comparitor) base comparitor.
*/
public class SortIndex extends IntArray
{
	private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

	/**
	autoresize tells the IntArray whether it will grow or not
	*/
	public SortIndex(boolean autoresize)
	{
		super(autoresize);
	}

	public SortIndex(int size)
	{
		super(size);
	}

	/**
	Contructs a default order into the sort array, in the order 0,1,2,3,4.. etc
	Object count is notionally the maximum object number.
	*/
	public static SortIndex constructWithDefaultOrder(int objects)
	{
		// Slot i holds object number i, so the index starts as the identity order until a
		// comparitor reorders it.
		SortIndex n = new SortIndex(objects);
		for (int i=0;i<objects;i++)
		{
			n.set(i,i);
		}
		return n;
	}
	

	/**
	Obtains comparitor via specified ID based first on heap comparitors
	*/
	public Sorting.Comparitor getComparitor(HRState s,HRProcess p,int ID) 
	throws IllegalArgumentException
	{
		Sorting.Comparitor comp = null;
		comp = s.getComparitor(ID);
		// State comparitors are tried first. The process table is consulted only when the state
		// has none for this ID.
		if (comp == null) comp = p.getComparitor(ID);
		if (comp == null) throw new IllegalArgumentException("No comparitor for ID "+ID);
		// The comparitor found is wrapped so that callers compare positions in this array, not
		// object numbers.
		return getComparitorUsingIndex(comp);
	}

	// private helper for comparitor indexed to peform actual sorting
	// on cached object number index array
	private Sorting.Comparitor getComparitorUsingIndex(final Sorting.Comparitor basis)
	{
		return new Sorting.Comparitor()
			{
				public boolean less(int i1, int i2)
				{
					// Positions are translated through this array before the basis comparitor sees
					// them, so sorting permutes the stored object numbers.
					return basis.less(get(i1), get(i2));
				}
			};
	}
	
	/**
	sort entire sort array by comparitor specified by special ID.
	sorting is performed by comparing the heap comparitors of the indexed
	objects
	@param s - specifies heap state for comparitors/heap data
	@param p - process table also used for heap comparitors
	@param ID - ID must be a valid comparitor ID, 0 leaves the order unchanged
	@exception IllegalArgumentException must specify valid comparitor ID
	*/
	public void sort(HRState s,HRProcess p,int ID) 
	{
		// ID 0 returns before the lookup, so it never throws for a missing comparitor.
		if (ID == 0) return;
		sort(getComparitor(s,p,ID));
	}

	/**
	sort sub-range of sort array by comparitor specified by special ID.
	sorting is performed by comparing the heap comparitors of the indexed
	objects
	@param s - specifies heap state for comparitors/heap data
	@param p - process table also used for heap comparitors
	@param ID - ID must be a valid comparitor ID, 0 leaves the order unchanged
	@param lower, upper the range of indices to sort using the given comparitor
	@exception IllegalArgumentException must specify valid comparitor ID
	*/
	public void sort(HRState s,HRProcess p,int ID, int lower, int upper)
	{
		if (ID == 0) return;
		sort(getComparitor(s,p,ID),lower,upper);
	}
}
