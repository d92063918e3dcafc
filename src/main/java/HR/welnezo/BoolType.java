/*
 * Holds one mutable boolean as a TypeScalar, false by default, reports TypeWrapper.BOOL as its
 * type and prints as "true" or "false".
 */
package HR.welnezo;

public class BoolType extends TypeScalar {
    
    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    public String toString() {
        return new Boolean(dat).toString();
    }

    private boolean dat;

    public Class getType() { return TypeWrapper.BOOL; }

    public BoolType (boolean value) {
        set(value);
    }

    public BoolType () {
        this(false);
    }

    public void set(boolean value) { dat=value; }

    public boolean get() { return dat; }
}
