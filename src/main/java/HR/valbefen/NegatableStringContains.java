/*
 * A contains-filter whose pattern, when it begins with '!', is inverted, so "!str" matches text
 * without "str". After the superclass sets the pattern, the constructor strips the '!' from both
 * the match and display text. A negated filter never reports itself as identity, so AND filters
 * keep it.
 */
package HR.valbefen;

/**
  StringContains where filter is prefixed with '!' to 
  mean that the not-contains semantics is applied.
 */
public class NegatableStringContains extends StringContains {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	private boolean negated = false;
	
	public NegatableStringContains(String pattern) {
		this(pattern, false, "");
	}

	public NegatableStringContains(String pattern, boolean ignoreCase, String keyname) {
		
		super(pattern, ignoreCase, keyname);

		if (filter!=null && filter.startsWith("!")) {
			negated = true;
			filter = filter.substring(1);
			display = display.substring(1);			
		}
	}

	public boolean isIdentity() {
		return negated ? false : super.isIdentity();
	}

	public boolean match(String data) {
		return negated ? !super.match(data) : super.match(data);
	}

	public String toString() {
		return new StringBuffer()
			.append(keyname)
			.append(negated ? "doesn't contain" : "contains")
			.append(" '").append(display).append("'")
			.toString();
	}
}
