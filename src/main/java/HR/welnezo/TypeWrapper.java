package HR.welnezo;

public abstract  class TypeWrapper {

	/**
	 * Component types for reflective array creation. STRING and OBJECT are String.class and
	 * Object.class.
	 */
	public static final Class	INT = int.class,
					LONG = long.class,
					BOOL = boolean.class,
					BYTE = byte.class,
					STRING = new String().getClass(),
					OBJECT = new Object().getClass();

	public abstract Class getType();

	abstract boolean isArray();
	
	abstract TypeWrapper copy();

	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	// dependent on state
	public abstract String toString();	
}
