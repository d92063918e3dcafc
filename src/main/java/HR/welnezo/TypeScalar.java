/*
 * Base for non-array wrappers: isArray reports false and copy returns a shallow Object.clone, so
 * fields holding objects are shared with the original.
 */
package HR.welnezo;

abstract class TypeScalar extends TypeWrapper implements Cloneable {
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	boolean isArray(){
		return false;
	} 	
	TypeWrapper copy(){
		try {
			TypeWrapper copy = (TypeWrapper)clone();
			return copy;
		} catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return null;
	} 	

}
