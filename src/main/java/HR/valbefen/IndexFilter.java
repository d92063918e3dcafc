package HR.valbefen;

/**
  Applied to objects, but implemented by indexes (as that's all
  that's required).
 */
public abstract class IndexFilter extends Filter {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	public abstract boolean match(int index);
			
	/**
	  Return filter which lets every index through.
	 */
	public static IndexFilter getIdentity() {
		// Marked identity, so AND filters drop it. Its description is the inherited empty string.
		return new IndexFilter() {
			public boolean isIdentity() {
				return true;
			}
			public boolean match(int index) {
				return true;
			}
		};
	}
	
}
