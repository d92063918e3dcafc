/*
 * Matches when the given text occurs inside the pattern, the reverse of StringContains. For
 * example, pattern "abc" matches "bc". A null pattern matches nothing.
 */
package HR.valbefen;

public class StringContained extends StringFilter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	public StringContained(String pattern) {
		super(pattern, false);
	}

	public boolean match(String data) {
		if (filter==null) {
			return false;
		}
		
		if (filter.indexOf(data)!=-1) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return new StringBuffer().append("is in '").append(filter).append("'").toString();
	}
	
}
