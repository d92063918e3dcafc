package HR.valbefen;

import HR.welnezo.ObjectArray;

/**
  Conjuction of multiple filters applied with AND.
 */
public class IndexFilterAnd extends IndexFilter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	private ObjectArray filters = new ObjectArray();
	private int num = 0;
	
	public IndexFilterAnd(IndexFilter f1, IndexFilter f2) {
		addFilter(f1);
		addFilter(f2);
	}

	public IndexFilterAnd() {

	}
	
	/**
	 * Accepts any Filter, but match casts each one to IndexFilter, so only index filters should be
	 * added.
	 */
	public void addFilter(Filter f) {
		if (f==null || f.isIdentity()) {
			return;
		}
		filters.push(f);
		num++;
	}

	public boolean match(int index) {
		for (int i=0; i<num; i++) {
			if (!((IndexFilter)filters.get(i)).match(index)) {
				return false;
			} 
		}
		return true;
	}

 	/*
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
