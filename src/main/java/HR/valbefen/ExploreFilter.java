package HR.valbefen;

/**
  Companion to the IndexFilter, matching on the exploration level,
  root, parent and object index.
 */
public abstract class ExploreFilter extends Filter { 

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	public abstract boolean match(int dist, int root, int parent, int obj);

	/**
	 * Adapts an IndexFilter by checking only the object index. Distance, root and parent are
	 * ignored.
	 */
	public static ExploreFilter constructFrom(final IndexFilter f) {
		return new ExploreFilter() {
			public boolean match(int d, int r, int p, int o) {
				return f.match(o);
			}
			public String toString() {
				return f.toString();
			}
			public boolean isIdentity() {
				return f.isIdentity();
			}
		};
	}

}
