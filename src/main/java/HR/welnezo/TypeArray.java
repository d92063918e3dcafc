/*
 * Wraps a Java array of any component type, primitive or not, created and accessed through
 * reflection, with size as the capacity and used as the count of leading slots in use. Subclasses
 * call set before a write to check the index, grow the array when autoresize is on and extend
 * used; checkBounds guards reads against size. Sorting goes through Sorting.quickSort with a
 * swapper over the backing array. copy and resize replace that array with a new one of the length
 * they need.
 */
package HR.welnezo;

import HR.valbefen.ObjectFilter;
import HR.beldelix.Dots;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Objects;

public class TypeArray extends TypeWrapper  implements Cloneable, Serializable {
	private boolean autoresize = false;

	protected int size, used=0;
	protected Class componentType;
	protected Object arr;
		
	protected final static int DEFSIZE = 32;

	TypeArray(int size, Class type)
	{
		init(size, type);
	}
	// ----------- constructors
	private void init(int size, Class type){
		this.size = size;
		componentType = type;		
		arr = Array.newInstance(type, size); 
	}
	// ------------- properties
	public Class getType() {
		return componentType;
	}
	public void setAutoResize(boolean value){
		autoresize = value;
	}
	public boolean getAutoResize(){
		return autoresize;
	}
	public int getUsed(){
		return used;
	}
	public int getSize(){
		return size;
	}
	 public void resizeToUsed(){
		resize(used);
    }
	
	public boolean isArray(){
		return true;
	}
	//------------ array access
	void setAll(Object o){
		for(int i=0; i<size; i++){			
			Array.set(arr, i, o);
		}
		used = size;
	}

	protected void set(int index)
		throws IllegalArgumentException
		{	
		final String BEYOND_SIZE_ERROR = "Attempt to set index ";
		if(index >= size || index < 0){
			if(autoresize){
				if(index < 0){
					throw new IllegalArgumentException(BEYOND_SIZE_ERROR + index + " in " + this);
				}
				do{
				// Each round the capacity becomes Util.greatest of size*3/2 and size+1; the second
				// term matters for sizes 0 and 1, where size*3/2 does not grow. The loop repeats
				// until index fits.
				resize(Util.greatest((size*3)/2, size+1));
				}while(index >= size);
			}
			else {
				throw new IllegalArgumentException(BEYOND_SIZE_ERROR + index + " in " + this);
			}
		}
		// Writing past used leaves any skipped slots at the array's default value, null or zero,
		// and counts them as used.
		if(index >= used){
			used = index+1;
		}
	}

	protected void checkBounds(int index)
		throws IllegalArgumentException
	{	
		final String BEYOND_SIZE_ERROR = "Attempt to access index ";
		// Checks against size rather than used, so slots between used and size pass.
		if(index < 0 || index >= size){
			throw new IllegalArgumentException(BEYOND_SIZE_ERROR + index + " in " +this);
		}
	}
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	// --------------- sort
	public Sorting.Swapper getSwapper(){
		final TypeArray a = this;
		Sorting.Swapper s = new Sorting.Swapper() {
			public void swap(int i1, int i2){
					Object fst = Array.get(a.arr, i1);
					Object sec = Array.get(a.arr, i2);
					Array.set(a.arr, i1, sec);
					Array.set(a.arr, i2, fst);				
			}
		};
		return s;
	}
	public void swap(int i1, int i2)
	throws IllegalArgumentException
	{
		checkBounds(i1);
		checkBounds(i2);
		getSwapper().swap(i1, i2);
	}
	/**
	 * indexOf gives -1 for an absent object, which checkBounds then rejects with
	 * IllegalArgumentException.
	 */
	public void swap(Object o1, int i2)
	throws IllegalArgumentException
	{		
		swap(indexOf(o1), i2);
	}
	public void swap(Object o1, Object o2)
	throws IllegalArgumentException
	{		
		swap(indexOf(o1), indexOf(o2));
	}
	public void swap(int i1, Object o2)
	throws IllegalArgumentException
	{		
		swap(i1, indexOf(o2));
	}
	public void sort(Sorting.Comparitor relation){
		sort(relation, 0, used, false, null);
	}
	public void sort(Sorting.Comparitor relation, boolean verbose, String prompt){
		sort(relation, 0, used, verbose, prompt);
	}
	public void sort(Sorting.Comparitor relation, int lower, int upper){
		sort(relation, lower, upper, false, null);
	}
	/**
	 * When verbose, the prompt goes to System.out through Dots.reset here, but quickSort resets
	 * Dots again for System.err, so the dots go there.
	 */
	public void sort(Sorting.Comparitor relation, int lower, int upper, boolean verbose, String prompt){
		if(verbose){
			Dots.reset(upper-lower, prompt);
		}
		Sorting.quickSort(lower, upper, relation, getSwapper(), verbose);	
		if(verbose){
			Util.err();
		}
	}
	public TypeWrapper copy(){	
		try {
			TypeArray copy = (TypeArray)clone();
			// The clone shares every field, so a new backing array of length used is made and size
			// is set to match; object elements are copied by reference.
			copy.arr = Array.newInstance(componentType, used);
			System.arraycopy(arr, 0, copy.arr, 0, used);
			copy.size = used;
			return copy;
		} catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return null;
	}
	public TypeArray copy(ObjectFilter filter){	
		int newUsed = 0;
		TypeArray copy = (TypeArray)copy();
		// Matches are packed to the front of the copy, then resize trims it; with used 5 and
		// matches at 1 and 3, they land at 0 and 1 and the size becomes 2.
		for(int i=0; i<copy.used; i++){
			Object specimen = Array.get(arr, i);
			if(filter.match(specimen)){
				Array.set(copy.arr, newUsed++ ,specimen);
			}
		}
		copy.resize(newUsed);
		return copy;
	}
	public void resize(int newsize){
		Object tmp = Array.newInstance(componentType, newsize); 
		used = Util.least(used, newsize); 
		System.arraycopy(arr, 0, tmp, 0, used);
		size = newsize;
		arr = tmp;
	}

public String toString(){
	StringBuffer sb = new StringBuffer();
	sb.append(autoresize ?  "resizable" : "fixed");
	sb.append(" "+getClass().getName()+"("+componentType.getName()+") Used:"+used+"/"+size+" : ");
	final int LIM=10;
	for(int i=0; i<used; i++){
		// Shows the first and last ten used elements; with used 25 it prints indices 0 to 9, a "
		// ... ," marker, then 15 to 24.
		if(i < LIM || i >= used-LIM){
			sb.append(getAt(i)+(i<used-1 ? "," : ""));
		} else if (i==LIM){
			sb.append(" ... ,");
		}
	}
	return new String(sb);
}
/** param sep is put between elements, finalSep between second lastt and last */
public String toStringContents(String sep, String finalSep){	
	return toStringContents(sep, finalSep, "");
}
public String toStringContents(String sep, String finalSep, String quote){	
	StringBuffer sb = new StringBuffer();
	for(int i=0; i<used; i++){
		Object o = getAt(i);
		sb.append(quote);
		sb.append(o == null ? "null" : o.toString());
		sb.append(quote);
		// sep goes after every element except the last two, and finalSep after the second last, so
		// a, b, c with ", " and " and " give "a, b and c".
		if(i<used-2)sb.append(sep);
		if(i==used-2)sb.append(finalSep);
	}
	return new String(sb);
}

	public void push(TypeArray another){
		int newSize = used+another.used;
		// Grows to exactly the combined count when needed, whatever autoresize says.
		if(newSize > size) resize(newSize);
		for(int i=0; i<another.used; i++){
			Array.set(arr, i+used, Array.get(another.arr, i));
		}
		used=newSize;
	}
	public String toStringLines(){
		return toStringContents("\n", "\n", "");
	}
	public String toStringContents(String sep){
		return toStringContents(sep, sep, "");
	}
	public Object getObject(){
		return arr;
	}
	// returns false if object is not found
	public boolean contains(Object target){
		for(int i=0; i<used; i++){
			// Each element's own equals is used; a null slot matches only a null target.
			if(Objects.equals(getAt(i), target)){
				return true;
			}
		}
		return false;
	}
	// returns -1 if object in not found
	public int indexOf(Object target){
		for(int i=0; i<used; i++){
			if(Objects.equals(getAt(i), target)){
				return i;
			}
		}
		return -1;
	}
	protected Object getAt(int index){	
		return Array.get(arr, index);
	}
	public Sorting.Comparitor getCompareLess()
		throws IllegalStateException
	{	
		throw new IllegalStateException("not implemented");
	}
	public Sorting.Comparitor getCompareMore()
		throws IllegalStateException
	{	
		throw new IllegalStateException("not implemented");
	}
}
