/*
 * Declares what every wrapper provides, namely its component type, whether it is an array, a copy
 * and a toString, plus Class constants for common component types.
 */
package HR.welnezo;

public abstract  class TypeWrapper {

	/**
	 * Component types for reflective array creation.
	 */
	public static final Class	INT = int.class,
					LONG = long.class,
					BOOL = boolean.class,
					BYTE = byte.class,
					STRING = String.class,
					OBJECT = Object.class;

	public abstract Class getType();

	abstract boolean isArray();
	
	abstract TypeWrapper copy();

	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	// dependent on state
	public abstract String toString();	
}
