/*
 * Byte-valued TypeArray whose elements sit in a byte[] in the inherited arr field. Reads and the
 * bitwise updates first check the index, while set calls the inherited set(int) before it stores,
 * so the store happens only after that call has prepared the index.
 */
package HR.welnezo;

public class ByteArray extends TypeArray {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    public ByteArray() {
	this(DEFSIZE);
    }

    public ByteArray(int size) {
	super(size,TypeWrapper.BYTE);
    }

    public ByteArray(int size,byte value) {
	super(size,TypeWrapper.BYTE);
	setAll(new Byte(value));
    }

    public void applyAnd(int index,byte operand) 
	throws IllegalArgumentException {
	checkBounds(index);
	((byte[])arr)[index] &= operand;
    }

    public void applyOr(int index,byte operand) 
	throws IllegalArgumentException {
	checkBounds(index);
	((byte[])arr)[index] |= operand;
    }


    public byte get(int index) throws IllegalArgumentException {
	checkBounds(index);
	return ((byte[])arr)[index];
    }

    public void set(int index,byte value) 
	throws IllegalArgumentException {
	set(index);
	((byte[])arr)[index] = value;
    }

    /**
     * Appends by writing at index used, just past the last used element.
     */
    public void push(byte value) 
	throws IllegalArgumentException {
	set(used,value);
    }
}
