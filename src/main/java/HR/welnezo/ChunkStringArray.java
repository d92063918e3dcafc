/*
 * Stores Strings in fixed blocks of 16384, each a StringArray kept in an ObjectArray, so growing
 * adds blocks and never copies existing entries. Index i is found in block i/16384 at offset
 * i%16384. set(int) allocates the blocks an index needs and raises used, get checks bounds first,
 * and the swapper exchanges references directly between block arrays.
 */
package HR.welnezo;

import HR.valbefen.ObjectFilter;
import HR.beldelix.Debug;
import HR.beldelix.Sorting;

public class ChunkStringArray extends StringArray {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    // number of elements per chunk
    private static final int CHUNK = 16384;

    public ChunkStringArray() {
	this(DEFSIZE);
    }

    public ChunkStringArray(int size) {
	init(size);
    }

    /**
     * Negative indexes throw; an index at or past size allocates blocks first, and used rises to
     * index+1.
     */
    protected void set(int index) 
	throws IllegalArgumentException {

	if (index >= size || index <0) {
	    if (index<0) {
		throw new IllegalArgumentException(
		    "Attempt to set index " + index
		    + " in " + this
	    	);
	    }
	    allocateChunks(index);
	}
	if (index >= used) used=(index+1);
    }

    public void set(int index,String s) 
	throws IllegalArgumentException {
	set(index);
	// Positions that were never written but lie below used read back as null.
	getChunkArray(index)[getChunkOffset(index)]=s;
    }

    public String get(int index)
	throws IllegalArgumentException {
	checkBounds(index);
	return getChunkArray(index)[getChunkOffset(index)];
    }

    protected Object getAt(int i) {
	return get(i);
    }

    /**
     * Creates only the blocks missing between the existing count and the block for index. For
     * example, with two blocks and index 50000, block 3 is needed, two blocks are added and size
     * becomes 65536.
     */
    private void allocateChunks(int index) {
	int existing=((ObjectArray)arr).getUsed();
	int newChunks=getChunkNumber(index)+1;
	for (int i=existing;i<newChunks;i++) {
	    ((ObjectArray)arr).set(i,new StringArray(CHUNK));
	}
	size = (newChunks*CHUNK);
    }

    private void init(int size) {
	arr = new ObjectArray(true);
	// size 0 still yields one block, since -1/16384 truncates to 0.
	allocateChunks(size-1);
    }

    private int getChunkNumber(int index) {
	return index/CHUNK;
    }

    private String[] getChunkArray(int index) {
        Object[] chunks=(Object[])((ObjectArray)arr).arr;
        StringArray chunk=(StringArray)chunks[getChunkNumber(index)];
	return (String[])chunk.arr;
    }

    private StringArray getChunk(int index) {
        Object[] chunks=(Object[])((ObjectArray)arr).arr;
        return (StringArray)chunks[getChunkNumber(index)];
    }

    private int getChunkOffset(int index) {
	return index % CHUNK;
    }

    public Sorting.Swapper getSwapper() {
	Debug.out("Using ChunkStringArray Swapper for efficiency");
	return new Sorting.Swapper() {
	    public void swap(int i1,int i2) {
		String[] a1=getChunkArray(i1);
		String[] a2=getChunkArray(i2);
		int o1=getChunkOffset(i1);
		int o2=getChunkOffset(i2);

		    String tmp=a1[o1];
		    a1[o1]=a2[o2];
		    a2[o2]=tmp;
	    }
	};
    }

    /**
     * Blocks are only ever added on demand by set, so this leaves storage as it is whatever
     * newsize is.
     */
    public void resize(int newsize) {
    }

    void setAll(Object o) {
	throw new Error("Not implemented");
    }

    public TypeArray copy(ObjectFilter f) {
	throw new Error("Not implemented");
    }
    public void push(TypeArray o) {
	throw new Error("Not implemented");
    }
}
