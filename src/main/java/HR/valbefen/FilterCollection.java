package HR.valbefen;

import HR.welnezo.ObjectArray;

/**
 * Represents a list of filters connected by ANDs.
 */
public class FilterCollection {
	
	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";
	
	private ObjectArray list = new ObjectArray();
	private int num = 0;

	int count() {
		return num;
	}

	/**
	 * Insertion order is kept and decides the order in nameAnd. For example, A, B, C gives "A, B
	 * and C".
	 */
	void addFilter(Filter f) {
		list.push(f);
		num++;
	}

	Filter get(int index) {
		return (Filter) list.get(index);
	}

	/**
	  if only one, return name of that
	  if two, return A + " and " + B
	  else return A, B, ... Y and Z
	 */
	String nameAnd() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<num; i++) {
			Filter f = (Filter)list.get(i);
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

}
