/*
 * Base for string filters: it holds the pattern used for matching, lowercased when ignoreCase is
 * set, and the unchanged pattern kept for display. A null or empty pattern counts as identity.
 */
package HR.valbefen;

public abstract class StringFilter extends Filter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	String filter;
	String display;
	boolean ignoreCase;
	
	public StringFilter(String pattern, boolean ignoreCase) {
		filter = pattern;
		display = pattern;
		this.ignoreCase = ignoreCase;
		if (ignoreCase && filter != null) {
			filter = filter.toLowerCase();
		}
	}

	public StringFilter(String pattern) {
		this(pattern, false);
	}
	
	public abstract boolean match(String data);

	public boolean isIdentity() {
		if (filter==null || filter.length()==0) {
			return true;
		} else {
			return false;
		}		
	}
	
}
