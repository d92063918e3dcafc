package HR.valbefen;

/**
  Abstract base class of the filters used by HR features.
 */
public abstract class Filter {
	
	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";
		
    /**
     * The default description is empty.
     */
    public String toString() {
    	return "";
	}

	/**
	  Is this filter an identity filter, ie OK and non-applying?
	  For example, this is useful in building 'AND' filters, which
	  can leave out identity sub filters.
	 */
	public boolean isIdentity() {
		// Defaults to false, so a subclass must override this to be left out of AND filters.
		return false;
	}
}
