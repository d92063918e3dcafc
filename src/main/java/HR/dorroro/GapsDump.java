/*
 * Builds a table of the distinct gap sizes between neighbouring objects in the heap state. For
 * each size it gives how many gaps have that size and an example object just before one of them.
 * The table is built on the first run after reset, when numGaps is -1, and reused after that.
 * Every run sorts the table by the command and prints the rows inside the display range, followed
 * by the count of sizes and the total gap size.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRState;
import HR.welnezo.IntArray;
import HR.welnezo.IntRange;
import HR.welnezo.LongArray;
import HR.welnezo.StringArray;
import HR.welnezo.TableCol;
import HR.welnezo.TableRowBuilder;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Dots;
import HR.beldelix.Util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
For a given command string, will show all gaps between objects (address wise) and
display them in a table.
*/
public class GapsDump extends SortableFeature {
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    /**
     * Column IDs used to fetch columns in reset and to fill row cells in printObj.
     */
    final static int ID_SIZE = 4;
    final static int ID_COUNT = 12;
    final static int ID_ADDR = 2;
    final static int NUL_REF = -1;


    /**
     * Per gap size: how many gaps have it, and the index of the object before the first one found.
     */
    private class HeapGap {
		int count;
		int addrExampleIndex;
    }

    /**
     * gapBefore(i) is paired with object i-1, so the loop starts at 1, and n objects give n-1
     * gaps.
     */
    private Hashtable constructGapsHT(HRState s) {
		if (Debug.isOn())
			Util.showMem();
		Hashtable ht = new Hashtable();
		Dots.reset(s.numObjs(), "Constructing gaps table ...", out);
		int negGaps = 0;
		for (int i = 1; i < s.numObjs(); i++) {
			Dots.done(i);
			long rawGapSize = s.gapBefore(i);
	
			// gap size rounding disabled, linear sizes are used
			Long gap = gapSizeRounded(rawGapSize, false); // linear
	
			// A negative gap gives null from gapSizeRounded, so its raw value becomes the key and
			// it is counted.
			if (gap == null) {
			    gap = new Long(rawGapSize); // keep negative gaps
			    negGaps++;
			    if (HRManager.verbose()) {
					System.err.println("Error: i is " + i + " and size,addr i-1:" + s.disSizeAt(i - 1) + "," + s.disAddrAt(i - 1) + " addr i:" + s.disAddrAt(i) + " gapSize=" + rawGapSize);
			    }
			}

			HeapGap g = (HeapGap)ht.get(gap);
			if (g == null) {
			    g = new HeapGap();
		    	g.count = 0;
		    	// The example is set only when a size is first seen, so it is the lowest-indexed
		    	// object before a gap of that size.
		    	g.addrExampleIndex = i - 1;
			}
		
			g.count++;
			// The put stores new entries; for sizes already present it stores the same object
			// again.
			ht.put(gap, g);
			}
			Dots.finished();

			// Only a summary is printed here, because verbose mode has already reported each case.
			if (!HRManager.verbose() && negGaps > 0) {
			    System.err.println("Found " + negGaps + " negative heap gaps or unsorted addresses. " + " Rerun with verbose option to view");
			}

			if (Debug.isOn())
				Util.showMem();
			return ht;
    }

    public String getDescription() {
	return "Tabulates the sizes of gaps between objects.";
    }

	public String toString() {
	return "Gaps Analysis";
    }

    public StringArray getHelpTop() {
	return new StringArray("A gap is the free space in the heap between objects, " + "calculated using object addresses and sizes. Use the gaps display to " + "analyse heap fragmentation or compaction.\n\n" + "If you don't give any arguments you will be prompted to " + "specify a display range. You can specify a display range as " + "an argument.");
    }

    public StringArray getHelpExamples(int splitwidth,int linewidth) {
	StringArray left = new StringArray(new String[] { "g", "g 1-50" });
	StringArray right = new StringArray(new String[] { "Prompts for a display range, then shows table.", "Shows lines 1 to 50 of previous gaps table." });
	return left.addToRightSideWrap(right, splitwidth, linewidth);
    }

    protected String getCmdPrefix() {
	return "g";
    }

    public void reset() throws Exception {
	super.reset();
	this.data = HRManager.getColumns(new int[] { ID_COUNT, ID_SIZE, ID_ADDR });
	// Count and size can be sorted, but the example-address column cannot.
	this.data.setSortables(new boolean[] { true, true, false });

	count = this.data.getColumnByID(ID_COUNT);
	size = this.data.getColumnByID(ID_SIZE);
	addr = this.data.getColumnByID(ID_ADDR);
	size.setHeader("Gap Size");
	size.setWidth("1,000,000,000 ");
	count.setWidth("10,000,000 ");
	addr.setWidth(-2);
	addr.setHeader("Example of an object before gap");

	params = new HRParams(new int[] { HRParams.DIS_RNG });
	params.copyValues(manager.getDefaults());
	// -1 makes the next runImpl rebuild the table, so a run after resetAll recalculates.
	numGaps = -1; // flag to recalculate
	totalSize = 0;
    }

    /**
     * prompt for results display range
     */
    protected boolean promptForParameters() {
	// With no argument the user is prompted; otherwise the argument, such as "1-50", sets the
	// range.
	if (arg == null) {
	    params.promptDisplayRange();
	} else {
	    params.getIntRange(HRParams.DIS_RNG).set(arg);
	}
	return true;
    }

    // total number of gap sizes
    int numGaps;
    long totalSize;

    TableCol count, size, addr;

    void runImpl() {
	if (numGaps == -1) {
	    Hashtable ht = constructGapsHT(state);
	    numGaps = ht.size();
	    // Rows follow Hashtable iteration order, so they have no set order until sorted.
	    data.setDatas(new TypeWrapper[] { new IntArray(numGaps), new LongArray(numGaps), new IntArray(numGaps) });
	    if (Debug.isOn())
			Util.showMem();

	    Dots.reset(numGaps, "Organising gaps data (" + numGaps + " sizes of gap) ...", out);

	    Iterator it = ht.entrySet().iterator();

	    for (int i = 0; i < numGaps; i++) {
		Dots.done(i);
		Map.Entry e = (Map.Entry)it.next();
		HeapGap g = (HeapGap)e.getValue();
		long gapsize = ((Long)e.getKey()).longValue();
	
		((LongArray)size.getData()).set(i, gapsize);
		((IntArray)count.getData()).set(i, g.count);
		((IntArray)addr.getData()).set(i, g.addrExampleIndex);
	
		// Adds size times count, so for example 3 gaps of 16 add 48.
		totalSize += gapsize * g.count;
	    }
	    Dots.finished();
	    // The comparitors are attached only once the data arrays are filled.
	    size.setComparitor(((LongArray)size.getData()).getCompareMore());
	    count.setComparitor(((IntArray)count.getData()).getCompareMore());
	}

	// Sorting is redone on every run from the command string, even when the table is reused.
	sort(cmd);
	showGaps();
    }

    private void printObj(int index) {
	tr.clearRow();
	tr.addData(ID_SIZE, Util.comma(((LongArray)size.getData()).get(index)));
	tr.addData(ID_COUNT, Util.comma(((IntArray)count.getData()).get(index)));

	// address and name of an object lying just before the gap
	int example = ((IntArray)addr.getData()).get(index);
	tr.addData(ID_ADDR, state.disAddrAt(example) + " - " + state.disNameAt(example));
	tr.printRow();
    }

    public void showGaps() {
	IntRange range = params.getIntRange(HRParams.DIS_RNG);

	out.println();

	// A new row builder is made for each display, and printObj writes through it.
	tr = new TableRowBuilder(data, HRManager.LW(), out);
	tr.printHeaderRow();
	for (int i = 0; i < numGaps; i++) {
	    // The range is 1-based, so row i prints when i+1 is in range; "g 1-50" prints indices 0 to
	    // 49.
	    if (range.inRange(i + 1))
		printObj(i);
	}
	// The displayed-results line is left out when the range covers both 1 and numGaps.
	out.println(
		((range.inRange(numGaps) && range.inRange(1))?"":"\nDisplayed results    : "+range) +
		"\nNumber of gap sizes  : " + Util.comma(numGaps) +
		"\nTotal gap size       : " + Util.comma(totalSize));

    }

    /**
     * returns the gap size unrounded. null is returned if the gap size is
     * negative or if logarithmic rounding is requested.
     */
    private static Long gapSizeRounded(long gapsize, boolean logarithmic) {
	// Both a negative size and the logarithmic flag give null; the caller passes false, so there
	// null means negative.
	if (gapsize < 0)
	    return null;

	if (logarithmic)
	    return null;

	return new Long(gapsize);
    }

}
