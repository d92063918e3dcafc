/*
 * Sorts any indexed data in place through two callbacks, a Comparitor that compares positions and
 * a Swapper that exchanges them, so the data itself is never touched here. quickSort skips input
 * that is already ordered, runs the iterative quicksort and checks the order again afterwards. The
 * overloads with a stream or a dots flag turn on progress output through Dots, using the static
 * fields dots and its, which every call shares.
 */
package HR.beldelix;

import HR.welnezo.IndexStack;

import java.io.PrintStream;

public class Sorting {	

	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";
	// are they equal?
	static boolean equals(int i1, int i2, Comparitor compare){
		if(!compare.less(i1, i2) && !compare.less(i2, i1)){
			return true;
		} else{
			return false;
		}
	}
	
	
	public static interface Comparitor {
		public boolean less(int i1, int i2);  
	}
	public static interface Swapper {
		public void swap(int i1, int i2);
	}
	public static void quickSort(int start, int end, Comparitor compare, Swapper swapper){
		if(unsorted(start, end, compare) >= 0){
			if(Debug.isVerbose()){
				Util.timeStart();
			}
			quickSortIter(start, end, compare, swapper);
			if(Debug.isVerbose()){
				Util.timeEnd("quickSort ["+start+","+end+")");
			}
		}
		if(unsorted(start, end, compare) >= 0){
			unsorted(start, end, compare);
			System.err.println("SORTING FAILURE");
		}
	}
	private static int unsorted(int start, int end, Comparitor compare){
		for(int i=start; i<end-1; i++){
			if(compare.less(i+1, i)){
				return i;
			}
		}
		return -1;
	}
	
	public static void quickSort(int start, int end, Comparitor compare, Swapper swapper, boolean dots){
		if(dots){
			quickSort(start, end, compare, swapper, System.err);
		} else {
			quickSort(start, end, compare, swapper);
		}
	}
	public static void quickSort(int start, int end, Comparitor compare, Swapper swapper, PrintStream out){
		if(out != null){
			dots = true;
			its = 0;
			Dots.reset(end-start, null, out);
		}
		quickSort(start, end, compare, swapper);
		Debug.out("Iterations : "+its);
		if(out != null){
			Dots.finished();	
			dots = false;
		}
		
	}
	private static boolean dots = false;	
	private static int its;

	// iterative quicksort, pending partitions are kept on a stack
	static void quickSortIter(int regionstart, int regionend, Comparitor compare, Swapper swapper){

	Debug.outVerbose("Iterative quicksort");
		IndexStack stack = new IndexStack();
		final int IND_START = 0, IND_END=1;
		// Ranges are half-open [start, end), and a range shorter than two is popped and dropped.
		int[] partitionCurrent = new int[]{regionstart, regionend};
		int[] partitionL = new int[2];
		int[] partitionR = new int[2];

		stack.push(partitionCurrent);

		while(!stack.empty()){
			stack.pop(partitionCurrent);
			int start = partitionCurrent[IND_START];
			int end   = partitionCurrent[IND_END];
			if(end - start <=1){
				continue;
			}
			if(dots){
				Dots.done(its++);
			}
			// partition
			swapper.swap((start+end)/2, start);

			int lastlow = start;

			for(int i=start+1; i<end; i++){
				if(compare.less(i, start)){
					lastlow ++;
					swapper.swap(i, lastlow);
				}
			}
			// No element was smaller than the pivot, so the run of pivot-equal elements after it
			// is already in place; for [2,2,2] start ends at 2 and both pushed ranges are empty.
			if(lastlow == start){
				// first element  was the smallest, possibly, so 
				// loop over sequence of equal items
				int startSave = start;
				while(start+1 < end && equals(startSave, start+1, compare))start++;
				lastlow = start;
			}	
			if(start<end)swapper.swap(start, lastlow);
			
			partitionL[IND_START] = start;
			partitionL[IND_END]   = lastlow;
			stack.push(partitionL);
			
			partitionR[IND_START] = lastlow + 1;
			partitionR[IND_END]   = end;
			stack.push(partitionR);
		}
	}
	
}
