/*
 * Matches text that contains the pattern. With ignoreCase the input is lowercased to meet the
 * pattern, which StringFilter already lowercased. A null pattern matches everything.
 */
package HR.valbefen;

public class StringContains extends StringFilter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	protected String keyname;

	public StringContains(String pattern, boolean ignoreCase, String keyname) {
		super(pattern, ignoreCase);
		// The trailing space makes toString read, for example, "name contains 'str'".
		this.keyname = keyname+" ";
	}

	public StringContains(String pattern) {
		this(pattern, false, "");
	}

	public boolean match(String data) {
		if (filter==null) {
			return true;
		}
		if (ignoreCase) {
			data = data.toLowerCase();
		}
		if (data.indexOf(filter)!=-1) {
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		return new StringBuffer()
			.append(keyname)
			.append("contains '")
			.append(display)
			.append("'").toString();
	}
	
}
