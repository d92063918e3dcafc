/*
 * Matches text exactly equal to the pattern. With ignoreCase the input is lowercased so it
 * compares against the pattern lowercased in StringFilter. A null pattern matches everything.
 */
package HR.valbefen;

public class StringEquals extends StringFilter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	public StringEquals(String pattern, boolean ignoreCase) {
		super(pattern, ignoreCase);
	}

	public StringEquals(String pattern) {
		this(pattern, false);
	}

	public boolean match(String data) {
		if (filter==null) {
			return true;
		}
		if (ignoreCase) {
			data = data.toLowerCase();
		}
		return filter.equals(data);
	}

	public String toString() {
		return new StringBuffer().append("equals '").append(filter).append("'").toString();
	}
	
}
