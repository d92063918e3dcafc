package HR.norrilor;

import HR.welnezo.IntArray;

/**
 * This interface should be implemented by controllers which need to control
 * exploration of the object graph, for example to limit to only objects 
 * belonging to a certain sub-graph, or objects which satisfy certain 
 * selection criteria. The reason for this is that these are often more efficient if
 * two-pass:
 * 
 * Pass 1 = selecting (nodes of) the subgraph 
 * (by doing appropriate traversal of the object graph - skipping irrelevant
 * nodes, haveing access to parent, etc.)
 *
 * Pass 2 = reporting on this subgraph (doing efficient traversal by traversing 
 * the subgraph rather than remembering which nodes are in the subgraph and 
 * 'skipping' any others). 
 */
public interface ExploreController {
	
	/**
	 * The objects traversal starts from.
	 */
	public IntArray objectsToExploreFrom();
	
	/**
	 * The returned array decides which children are explored next, which is how pass 1 skips nodes
	 * outside the subgraph.
	 */
	public IntArray visitObjectStart(int object, int depth, int parent, int index);
	public void visitObjectEnd(int object, int depth, int parent, int index, IntArray children);
	
	public void finished();
}
