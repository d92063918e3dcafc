/*
 * Groups heap objects by display name, counting the objects and summing the true size of each
 * name, and prints the groups as a sortable table. reset builds the three columns and parameters
 * and sets numTypes to -1. notifyProcessChanged sets it to -1 as well, and so does
 * promptForParameters when the root-owner changes. While numTypes is -1, the next runImpl rebuilds
 * the columns through constructTypesHT before sorting. Otherwise the cached columns are reused, so
 * a new name filter or display range only reprints. showTypes applies the name filter and display
 * range at print time and totals every matching row.
 */
package HR.dorroro;

import HR.valbefen.FilterAnd;
import HR.valbefen.IndexFilter;
import HR.valbefen.StringFilter;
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
  Displays name and statistics of all 'types' of objects.
 */
public class TypesDump extends SortableFeature {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

    static final int ID_NAME = 11;
    static final int ID_TOTAL = 7;
    static final int ID_COUNT = 12;
	
	static final int NUL_REF = -1;
	
	/**
	 * Number of distinct names held in the columns, or -1 when the next run must rebuild them.
	 */
	int numTypes;
	TableCol count, size, name;

	public String getDescription() {
		return "Tabulates the various names of objects.";
	}

	public String toString() {
		return "Types Analysis";
	}
	
    public StringArray getHelpTop() {
		return new StringArray("I define a type by grouping together 'objects' with "
			+"identical names. Use the types display to see what types of objects use "
			+"the most heap space.\n\n"
			+"If you don't give any arguments you will be prompted to specify a name, "
			+"root-owner (if processed), and a display range. If you specify an argument, "
			+"then other parameters remain untouched.");
    }

	public StringArray getHelpExamples(int splitwidth, int linewidth) {
		StringArray left = new StringArray(new String[] {
			"t", "t 0xaddr", "t 1-50", "t str" });
		StringArray right = new StringArray(new String[] {
			"Prompts for parameters, then shows table.",
			"Shows previous table, but only include objects owned by 0xaddr.",
			"Shows lines 1 to 50 of previous types table.",
			"Filter types for objects containing 'str' in their name." });
		return left.addToRightSideWrap(right, splitwidth, linewidth);
	}

    protected String getCmdPrefix() {
		return "t";
    }

	protected int defaultSortID() {
		return ID_TOTAL;
	}

    public void reset() throws Exception {
		super.reset();
		data = HRManager.getColumns(new int[] {
			ID_COUNT, ID_TOTAL, ID_NAME });
		data.setColumnsSortable(data.getAllIDs(), true);
		count = data.getColumnByID(ID_COUNT);
		size = data.getColumnByID(ID_TOTAL);
		name = data.getColumnByID(ID_NAME);

        size.setShortName("s");
		name.setHeader("Type Name");

		count.setWidth("1,000,000 ");
		
		// display range, filter name, root-owner, filter name
		params = new HRParams(new int[] { 
			HRParams.DIS_RNG, 
			HRParams.NAME_FTR, 
			HRParams.ROOT_OWN, 
			HRParams.NAME_FTR });
		// The defaults are copied into the freshly built parameter set, so every prompt starts
		// from the manager's values.
		params.copyValues(manager.getDefaults());

		// -1 makes the first runImpl build the types table.
		numTypes = -1;
    }

    public void notifyProcessChanged() throws Exception {
		super.notifyProcessChanged();
		numTypes = -1;
    }

    /**
      Override superclass method, and provide special handling of the
      filter name, root-owner and display range parameters.
     */
    protected boolean promptForParameters() {

        // remember current root-owner
		String ro = null;
		// ro is read only when a process exists, and the comparison at the end is guarded by the
		// same test, so it is never used while null.
		if (process!=null) {
			ro = params.getString(HRParams.ROOT_OWN);
		}

		// The argument is tested in a fixed order. No argument prompts for everything. A "0x"
		// prefix gives a root-owner address. Text containing '-' gives a display range, such as
		// "1-50". Any other non-empty text becomes the name filter. An empty argument changes
		// nothing.
		if (arg==null) {
			// prompt for everything
			params.promptFilterName();
			params.promptDisplayRange();
			
			if (process!=null) {
				params.promptRootOwner();
			}

			// print extra new-line
			out.println();
		} else 
		if (arg.startsWith("0x")) {
			if (process==null) {
				Util.err("Need to process to be able to filter on root-owner.");
				return false;
			}
			params.setString(HRParams.ROOT_OWN, arg);
		} else 
		if (arg.indexOf('-')!=-1) {
			params.getIntRange(HRParams.DIS_RNG).set(arg);
		} else 
		if (arg.length()>0) {
			params.setString(HRParams.NAME_FTR, arg);
		}

		// Only a new root-owner forces a recount, because the root-owner filter is applied while
		// building the table. The name filter and display range are applied only when printing.
		if (process!=null && !ro.equals(params.getString(HRParams.ROOT_OWN))) {
			// have to recalc
			numTypes = -1;
		}
		
		// everything fine
		return true;

    }

    void runImpl() {
		if (numTypes==-1) {
			// need to calculate 'types'
			Hashtable ht = constructTypesHT(state);
			numTypes = ht.size();

			// construct columns and set to data
			data.setDatas(new TypeWrapper[] { 
				new IntArray(numTypes), 
				new LongArray(numTypes),
				new StringArray(numTypes) });

			if (Debug.isOn()) Util.showMem();

			// move data into columns
			Dots.reset(numTypes, 
				new StringBuffer()
					.append("Organising types data (").append(numTypes)
					.append(" types) ...").toString(), 
				out);
			
			// Entries are copied into three parallel columns, so row i holds the count, size and
			// name of one type. The rows stay in hash order until sorted.
			Iterator it = ht.entrySet().iterator();
			for (int i=0; i<numTypes; i++) {

				// count dots
				Dots.done(i);
			
				Map.Entry e = (Map.Entry) it.next();
				HeapType t = (HeapType) e.getValue();				
				((IntArray)count.getData()).set(i, t.count);
				((LongArray)size.getData()).set(i, t.size);
				((StringArray)name.getData()).set(i, (String)e.getKey());
				
			}
			Dots.finished();
			
			// Comparators are attached only now, because they come from the newly created column
			// arrays.
			count.setComparitor(((IntArray)count.getData()).getCompareMore());
			size.setComparitor(((LongArray)size.getData()).getCompareMore());
			name.setComparitor(((StringArray)name.getData()).getCompareLessIgnoreCase());

			// The recorded sort key is cleared because the new columns are in hash order and must
			// be sorted again.
			sortKey = ID_NULL;

		}

		// sort
		sort(cmd);
		
		// print results
		showTypes();
	}
	
    /**
     * Running totals for one name while objects are scanned: the number of objects and the sum of
     * their true sizes.
     */
    private class HeapType {
		int count = 0;
		long size = 0;
    }

	private void printObj(int index) {
		tr.clearRow();
		tr.addData(ID_COUNT, Util.comma(((IntArray)count.getData()).get(index)));
		tr.addData(ID_TOTAL, Util.comma(((LongArray)size.getData()).get(index)));
		tr.addData(ID_NAME, (((StringArray)name.getData()).get(index)));
		tr.printRow();
	}
	
    private void showTypes() {

		// The raw filter text is compared with every type name, so that an exactly equal name can
		// be reported on its own after the table.
		String exact = params.getString(HRParams.NAME_FTR);
		StringFilter filter = params.getStringFilter(HRParams.NAME_FTR, true, "name");
		// The combined filter only words the heading here; the root-owner part was already applied
		// when the table was built.
		FilterAnd combined = new FilterAnd(filter, getRootOwnerFilter());
		out.println("Tabulating "
			+ (combined.isIdentity() ? "all objects"
					: "objects whose " + combined )
			+", sorted by "+getSortName(sortKey));

		int found = 0;
		long tsize = 0;
		int tcount = 0;
		IntRange range = params.getIntRange(HRParams.DIS_RNG);
		int exactInd = -1;
		
		
		out.println();
		tr = new TableRowBuilder(data, HRManager.LW(), out);
		tr.printHeaderRow();
		// found numbers the matching rows from 1 in sorted order, and the range is tested against
		// it, so "1-50" prints the first fifty matches. The totals still add every match,
		// including rows outside the range.
		for (int i=0; i<numTypes; i++) {			
			String typename = ((StringArray)name.getData()).get(i);
			if (exact.equals(typename)) {
				exactInd = i;
			}
			if (filter.match(typename)) {
				tsize += ((LongArray)size.getData()).get(i);
				tcount += ((IntArray)count.getData()).get(i);			
				found++;
				if (range.inRange(found)) {
					printObj(i);
				}
			}
		}

		// The exact-match report appears only when a name filter is active.
		if (!filter.isIdentity()) {
			if (exactInd==-1) {
				out.println("\nNo exact match for '"+exact+"'.");
			} else {
				out.println("\nExact match for '"+exact+"'.\n");
				tr.printHeaderRow();
				printObj(exactInd);
			}
		}

		// The range line is left out when both found and 1 lie in the range. For example, with
		// range 1-50 and 30 matches it is omitted, but with 80 matches it is printed. Each
		// denominator covers all types, all objects or the whole heap.
		out.println( (range.inRange(found) && range.inRange(1) ? "" 
				: "\nDisplayed results : "+range )
			+"\nMatched types     : "+Util.comma(found)+" / "+Util.comma(numTypes)
			+"\nUsage count       : "+Util.comma(tcount)+" / "+Util.comma(state.numObjs())
			+"\nTotal size        : "+Util.comma(tsize)+" / "+Util.comma(state.getTotalHeapUsage()) );
		
    }

    /**
      Checks if there is a 'root-owner' applied to the current process,
      and if so constructs an IndexFilter to check for that. Otherwise
      returnes identity filter;
     */
    private IndexFilter getRootOwnerFilter() {
		// Without a process there is no root-owner, so every object passes.
		if (process==null) {
			return IndexFilter.getIdentity();
		} else {
			return process.getFilterRootOwner(params.getString(HRParams.ROOT_OWN));
		}
    }
	
    /**
      Method to construct datastructure to hold Types data.
      It maps each displayed name to the count and total size of its objects.
     */
    private Hashtable constructTypesHT(HRState s) {
		
		if (Debug.isOn()) Util.showMem();
		
		IndexFilter f = getRootOwnerFilter();
		Hashtable ht = new Hashtable();

        // scan through objects
		Dots.reset(s.numObjs(), "Constructing types table ...", out);
		
		for (int i=0; i<s.numObjs(); i++) {
			Dots.done(i);
			
			String name = s.disNameAt(i);
			if (f.match(i)) {
				// A name seen for the first time gets a new HeapType. For example, three objects
				// named X with sizes 16, 24 and 8 end as count 3 and size 48.
				HeapType type = (HeapType)ht.get(name);
				if (type==null) {
					type = new HeapType();
				}
				type.count++;
				type.size += s.getSizeTrueAt(i);
				ht.put(name,type);
			}
		}
		Dots.finished();

        if (Debug.isOn()) Util.showMem();
		
		return ht;
		
    }
	
}
