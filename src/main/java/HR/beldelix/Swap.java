/*
 * Exchanges two elements in place, with one overload each for int, long, Object and byte arrays.
 * Both indices are read before any write, so a bad index throws ArrayIndexOutOfBoundsException and
 * leaves the array unchanged.
 */
package HR.beldelix;

public class Swap {

	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";
	public static void swap(int[] ints, int i1, int i2){
		int tmp = ints[i1];
		ints[i1] = ints[i2];
		ints[i2] = tmp;
	}
	public static void swap(long[] longs, int i1, int i2){
		long tmp = longs[i1];
		longs[i1] = longs[i2];
		longs[i2] = tmp;
	}
	public static void swap(Object[] objs, int i1, int i2){
		Object tmp = objs[i1];
		objs[i1] = objs[i2];
		objs[i2] = tmp;
	}
	public static void swap(byte[] bytes, int i1, int i2){
		byte tmp = bytes[i1];
		bytes[i1] = bytes[i2];
		bytes[i2] = tmp;
	}
}
