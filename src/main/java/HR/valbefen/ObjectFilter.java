package HR.valbefen;

/**
  Filter applied to arbitrary objects.
 */
public abstract class ObjectFilter extends Filter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	/**
	 * Matches on arbitrary objects, unlike the index- and string-based filters.
	 */
	public abstract boolean match(Object obj);
	
}
