package HR.valbefen;

import HR.welnezo.ObjectArray;

/**
  Intersected conjuction of multiple filters.
 */
public class FilterAnd extends Filter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	ObjectArray filters = new ObjectArray();
	int num=0;
	
	public FilterAnd(Filter f1, Filter f2) {
		addFilter(f1);
		addFilter(f2);
	}

	/**
	 * Identity filters are not stored, so num counts only filters that actually apply.
	 */
	void addFilter(Filter f) {
		if (f.isIdentity()) {
			return;
		}
		filters.push(f);
		num++;
	}

	/**
	 * Every stored filter must be an IndexFilter, or the cast fails.
	 */
	public boolean match(int index) {
		for (int i=0; i<num; i++) {
			if (!((IndexFilter)filters.get(i)).match(index)) {
				return false;
			}
		}
		return true;
	}

	/**
      if only one, return name of that
	  if two, return A + " and " + B
	  else return A, B, ... Y and Z
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<num; i++) {
			Filter f = (Filter)filters.get(i);
			sb.append(f);
			if (i<num-2) {
				sb.append(", ");
			}
			if (i==num-2) {
				sb.append(" and ");
			}
		}
		return new String(sb);
	}

	public boolean isIdentity() {
		if (num==0) {
			return true;
		} else {
			return false;
		}
	}

}
