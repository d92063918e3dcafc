/*
 * Stores ints in fixed blocks of 16384, each an IntArray kept in an ObjectArray, so growth adds
 * blocks and never copies existing elements. Index i lives in block i/16384 at offset i%16384.
 * set(int) adds blocks up to the one needed and raises used, while get and the apply methods check
 * bounds and then work inside one block. The swapper exchanges values directly between block
 * arrays.
 */
package HR.welnezo;

import HR.valbefen.ObjectFilter;
import HR.beldelix.Debug;
import HR.beldelix.Sorting;

public class ChunkIntArray extends IntArray {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    // number of elements per chunk
    private static final int CHUNK = 16384; // 16K of ints == 64K mem

    public ChunkIntArray() {
	this(DEFSIZE);
    }

    public ChunkIntArray(int size) {
	init(size);
    }

    /**
     * Negative indexes throw; an index past size adds blocks. used becomes index+1, so with used
     * 3, set(10) makes used 11 and counts 3..9 as used too.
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

    /**
     * Adds only the missing blocks up to the one holding index and leaves existing blocks in
     * place. For example, with one block and index 20000, block 1 is needed, one block is added
     * and size becomes 32768.
     */
    private void allocateChunks(int index) {
	int existing=((ObjectArray)arr).getUsed();
	int newChunks=getChunkNumber(index)+1;
	for (int i=existing;i<newChunks;i++) {
	    ((ObjectArray)arr).set(i,new IntArray(CHUNK));
	}
	size = (newChunks*CHUNK);
    }

    private void init(int size) {
	arr = new ObjectArray(true);
	// Reserves room for indexes 0..size-1: size 16385 gives two blocks, and size 0 gives one block
	// because -1/16384 truncates to 0.
	allocateChunks(size-1);
    }

    private int getChunkNumber(int index) {
	return index/CHUNK;
    }

    private int[] getChunkArray(int index) {
        // Reads the ObjectArray's backing array directly; this relies on allocateChunks having
        // filled every block below size.
        Object[] chunks=(Object[])((ObjectArray)arr).arr;
        IntArray chunk=(IntArray)chunks[getChunkNumber(index)];
	return (int[])chunk.arr;
    }

    private IntArray getChunk(int index) {
        Object[] chunks=(Object[])((ObjectArray)arr).arr;
        return (IntArray)chunks[getChunkNumber(index)];
    }

    private int getChunkOffset(int index) {
	return index % CHUNK;
    }

    public void set(int index,int value)
	throws IllegalArgumentException {
	set(index);
	getChunkArray(index)[getChunkOffset(index)]=value;
    }

    public int get(int index)
	throws IllegalArgumentException {
	checkBounds(index);
	return getChunkArray(index)[getChunkOffset(index)];
    }

    protected Object getAt(int i) {
	return new Integer(get(i));
    }

    public void applyAdd(int index,int operand) 
	throws IllegalArgumentException {

	checkBounds(index);
	// The offset within the block is passed on, so the block's own applyAdd does the update.
	getChunk(index).applyAdd(getChunkOffset(index),operand);
    }

    public void applyMax(int index,int operand) 
	throws IllegalArgumentException {

	checkBounds(index);
	getChunk(index).applyMax(getChunkOffset(index),operand);
    }

    /** Swapper working directly on the chunk arrays (see Sorting.Swapper).
     */
    public Sorting.Swapper getSwapper() {
	Debug.out("Using ChunkIntArray Swapper for efficiency");
	// Each call looks up the blocks again, so the two indexes may lie in different blocks.
	return new Sorting.Swapper() {
	    public void swap(int i1,int i2) {
		int[] a1=getChunkArray(i1);
		int[] a2=getChunkArray(i2);
		int o1=getChunkOffset(i1);
		int o2=getChunkOffset(i2);
		    int tmp=a1[o1];
		    a1[o1]=a2[o2];
		    a2[o2]=tmp;
	    }
	};
    }

    public void resize(int newsize) {
	if (newsize<used) {
	    throw new Error("Not implemented");
	} else {
	    // nothing for chunks
	}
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
