/*
 * Formats and parses ranges written as lower-upper text, with subclasses supplying the two bounds
 * as strings; a missing bound prints as nothing and parses as null.
 */
package HR.welnezo;

abstract class TypeRange extends TypeScalar {
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	public String toString(){
		return toString(getLower(), getUpper());
	}
	public String toString(String l, String r){
		return	new StringBuffer().
			append((l==null ? "" : l)).
			append("-").
			append((r==null ? "" : r)).
			toString();
	}
	
	// turns <n>- into n-null and -<n> into null-n
	String rangeLower(String range){
		// Splits at the first hyphen, and text without one is both bounds, so "7" gives 7 and 7
		// while " 3 - 9 " gives 3 and 9.
		int hyphen = range.indexOf('-');	
		if(hyphen == -1){
			return range.trim();
		} else {
			range = range.substring(0, hyphen).trim();
			return (range.length()>0 ? range : null);
		}
	}
	
	String rangeUpper(String range){
		int hyphen = range.indexOf('-');	
		if(hyphen == -1){
			return range.trim();
		} else {
			range = range.substring(hyphen+1).trim();
			return (range.length()>0 ? range : null);
		}
	}
	abstract String getLower();
	abstract String getUpper();

}
