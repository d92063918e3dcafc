/*
 * Matches an exploration step only when every added explore-filter matches, checking them in order
 * and stopping at the first failure. Null and identity filters are dropped when added, so an empty
 * instance is the identity and matches everything.
 */
package HR.valbefen;

/**
  Intersected conjuction of multiple explore-filters.
 */
public class ExploreFilterAnd extends ExploreFilter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	FilterCollection filters = new FilterCollection();
	
	public ExploreFilterAnd(ExploreFilter f1, ExploreFilter f2) {
		addFilter(f1);
		addFilter(f2);
	}

	public ExploreFilterAnd() {

	}
	
	public void addFilter(ExploreFilter f) {

		if (f==null || f.isIdentity()) {
			return;
		}
		filters.addFilter(f);
		
	}

	public boolean match(int dist, int rootSet, int parent, int index) {
		for (int i=0; i<filters.count(); i++) {
			if (! ((ExploreFilter)filters.get(i)).match(dist, rootSet, parent, index) ) {
				return false;
			} 
		}
		return true;
	}

	public String toString() {
		return filters.nameAnd();
	}

	public boolean isIdentity() {
		if (filters.count()==0) {
			return true;
		} else {
			return false;
		}
	}

}
