package HR.welnezo;

import HR.beldelix.Debug;

/**
 * Growable int stack. maxtop records the largest depth reached until clear is called.
 */
public class IndexStack {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    private int ind[];
    private int top,size,maxtop;

    public IndexStack() {
	clear();
	size=32;
	ind=new int[size];
    }

    public void clear() {
	top=maxtop=0;
    }

    public void push(int i) {
	// Doubles the capacity, e.g. 32 to 64 to 128, and copies all existing entries.
	if (top>=size) {
	    int[] newind;
	    int newsize = size*2;

	    newind=new int[newsize];

	    System.arraycopy(ind,0,newind,0,size);
	    Debug.outVerbose("Growing stack from "+size+" to "+newsize);

	    size=newsize;
	    ind=newind;
	}
	ind[top++]=i;
	if (top>maxtop) maxtop=top;
    }

    /**
     * Pushes in reverse so data[0] ends on top; a later pop(int[]) returns the elements in their
     * original order.
     */
    public void push(int[] data) {
	int len=data.length;
	for (int i=0;i<len;i++) push(data[len-i-1]);
    }

    public void push(IntArray data) {
	int len=data.getUsed();
	for (int i=0;i<len;i++) push(data.get(len-i-1));
    }

    /** discard number objects 
     * @exception IllegalArgumentException if stack is empty.
     */
    public void discard(int number) throws IllegalArgumentException {
	// If the stack runs out, pop throws with the elements already removed.
	for (int i = 0; i < number; i++) pop();
    }

    /** pops enough (int) elements to fill array.
     * @exception IllegalArgumentException if stack is too small.
     */
    public void pop(int[] data) throws IllegalArgumentException {
	for (int i=0;i<data.length;i++) data[i]=pop();
    }

    /** pops count (int) elements into a new IntArray.
     * @exception IllegalArgumentException if stack is too small.
     */
    public IntArray pop(int count) throws IllegalArgumentException {
	// Element 0 of the result is the former top of the stack.
	IntArray data = new IntArray(count);
	for (int i=0;i<count;i++) data.set(i,pop());
	return data;
    }

    /** peeks at (not pops) enough (int) elements to fill array.
     * @exception IllegalArgumentException if stack is too small.
     */
    public void top(int[] data)
    throws IllegalArgumentException {
	// Copies without popping, with data[0] taking the top element. Asking for more elements than
	// the stack holds throws.
	if (data.length> top) {
	    throw new IllegalArgumentException(
	    "top - length,top,size:" + data.length + "," + top + "," + size);
	}
	for (int i=0;i<data.length;i++) {
	    data[i]=ind[top-1-i];
	}
    }

    public int maxSize() { return maxtop; }

    public boolean empty() {
	if (top==0) return true;
	return false;
    }

    public int pop()
    throws IllegalArgumentException {
	if (empty()) {
	    throw new IllegalArgumentException(
	    "pop - top,size:"+top+","+size);
	}
	return ind[--top];
    }

    public int get(int index)
    throws IllegalArgumentException {

	// Indexes from the bottom, so 0 is the oldest element still on the stack.
	if (index <0 || index >=top) {
	    throw new IllegalArgumentException(
	    "get - index,top,size:" + index + "," + top + "," + size);
	}
	return ind[index];
    }

    public int top()
    throws IllegalArgumentException {

	if (empty()) {
	    throw new IllegalArgumentException(
	    "top - top,size:"+top+","+size);
	}
	return ind[top-1];
    }

    public int size() {
	return top;
    }
}
