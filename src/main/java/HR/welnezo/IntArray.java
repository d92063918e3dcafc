/*
 * Int-valued TypeArray backed by an int[] in the inherited arr field. get and the apply methods
 * check bounds first, while set and push go through the inherited set(int) before storing. The
 * comparators read through get, and the swapper works on arr directly.
 */
package HR.welnezo;

import HR.beldelix.Debug;
import HR.beldelix.Sorting;

public class IntArray extends TypeArray {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    public IntArray() {
	this(DEFSIZE);
    }

    public IntArray(boolean autoresize) {
	this(DEFSIZE);
	setAutoResize(autoresize);
    }

    public IntArray(int size) {
	super(size,TypeWrapper.INT);
    }

    public IntArray(int size,int value) {
	super(size,TypeWrapper.INT);
	setAll(new Integer(value));
    }

    public void applyAdd(int index,int operand) 
	throws IllegalArgumentException {
	checkBounds(index);
	((int[])arr)[index]+=operand;
    }

    /**
     * Keeps the larger value: with 5 stored, operand 3 leaves 5 and operand 9 stores 9.
     */
    public void applyMax(int index,int operand)
	throws IllegalArgumentException {
	checkBounds(index);
        int prev = ((int[])arr)[index];
	if (operand > prev) ((int[])arr)[index] = operand;
    }


    public int get(int index) throws IllegalArgumentException {
	checkBounds(index);
	return ((int[])arr)[index];
    }

    public Sorting.Swapper getSwapper() {
	Debug.out("Using IntArray Swapper for efficiency");
	// Reads arr afresh on each call, so the swapper still works on the current array if arr is
	// later replaced.
	return new Sorting.Swapper() {
	    public void swap(int i1,int i2) {
		int tmp = ((int[])arr)[i1];
		((int[])arr)[i1] = ((int[])arr)[i2];
		((int[])arr)[i2] = tmp;
	    }
	};
    }

    public void set(int index,int value) 
	throws IllegalArgumentException {
	set(index);
	((int[])arr)[index] = value;
    }

    /**
     * Appends at index used, just past the current last element.
     */
    public void push(int value) 
	throws IllegalArgumentException {
	set(used,value);
    }

    public Sorting.Comparitor getCompareLess()
	throws IllegalStateException {
	return new Sorting.Comparitor() {
	    public boolean less(int i1,int i2) {
		if (get(i1) < get(i2)) return true;
		return false;
	    }
	};
    }

    /**
     * less() here is true when the first element is greater, so sorting with this comparator gives
     * descending order.
     */
    public Sorting.Comparitor getCompareMore()
	throws IllegalStateException {
	return new Sorting.Comparitor() {
	    public boolean less(int i1,int i2) {
		if (get(i1) > get(i2)) return true;
		return false;
	    }
	};
    }
}
