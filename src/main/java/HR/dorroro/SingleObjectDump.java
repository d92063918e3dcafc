/*
 * Shows one object: its name, the objects that refer to it, the objects it refers to, and a
 * summary. reset builds parameters for a display range and a single address, seeded from the
 * manager's defaults. promptForParameters fills one or both of them, and runImpl resolves the
 * address to an object index. runImpl then scans every object's child refs for parents and walks
 * the object's own child refs. Parents and children share one running counter, so the display
 * range selects across both lists in order. Rows for both lists go through printObj using the tr
 * field.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.welnezo.IntRange;
import HR.welnezo.StringArray;
import HR.welnezo.Table;
import HR.welnezo.TableRowBuilder;
import HR.beldelix.Util;

public class SingleObjectDump extends Feature
{
	private static final String copyright = 
		"Copyright (c) IBM Corporation 2003. All rights reserved.";

	/**
	 * runImpl compares both the resolved index and each child ref against these values to detect
	 * null and unresolved entries, which have no object row.
	 */
	private static final int NUL_REF = -1;
	private static final int BAD_REF = -2;

    /**
     * Column IDs used in runImpl to build the table and in printObj to fill the cells; printObj
     * fills exactly the four columns that runImpl requests.
     */
    static final int ID_ADDR     = 2;
    static final int ID_SIZE     = 4;
    static final int ID_NAME     = 11;
    static final int ID_REFS     = 10;
	
    public String toString() {
        return "Single Object Dump";
    }
    
    public String getDescription() {
        return "Shows information about a single object.";
    }
    
    public StringArray getHelpDesc(int splitwidth, int linewidth) 
    {
		return new StringArray(
			"This command shows various information about an object, including its references."+
			"\n\nA selected range of references is shown. The parent refs are shown and then below the child refs. "+
			"The given range includes both of these lists in order, so if there are 8 parents and 7 children, "+
			"then a range of '1-10' will show all of the 8 parents but only 2 children. "+
			"In this case, specify a range of '9-' to see just the children (skipping the 8 parents)."+
			"\n\nYou can specify either an object or range on the command line as an argument. If you don't give any arguments you will be prompted for both an address and a range."
			).wordWrapIntoLines(linewidth);
    }
    
    public StringArray getHelpExamples(int splitwidth, int linewidth) 
    {
		StringArray left = new StringArray(new String[] {
			"i", "i 0xaddr","i 1-50",
		});

		StringArray right = new StringArray(new String[] {
				"Prompts for an address and a range.",
				"Shows info on the object at given address using default range.",
				"Shows refs 1 to 50 of previous object displayed."
		});
		
		return left.addToRightSideWrap(right, splitwidth, linewidth);	
    }
    
    public StringArray getCommands() {
    	return new StringArray(getPrompt() + " {0xaddr}");
    } 
    
    public String getPrompt() {
    	return "i";
    }
    
	public void reset() throws Exception {
		super.reset();
		// Copying the manager defaults gives the range a starting value, which is what "i 0xaddr"
		// shows.
		params = new HRParams(new int[] {HRParams.DIS_RNG, HRParams.ADR_SINGLE});
		params.copyValues(manager.getDefaults());
	}
	
	protected boolean promptForParameters()
	{
		if (arg==null) 
		{
			params.promptSingleAddress("Enter 0x<addr> for object to show info on");
			params.promptDisplayRange();
			out.println();
			
		} else if (arg.startsWith("0x")) {
			params.setString(HRParams.ADR_SINGLE, arg);
		} else {
			params.getIntRange(HRParams.DIS_RNG).set(arg);
		} 
		
		// Always returns true, so the command runs even when the prompts were used.
		return true;
	}
	
	/**
	 * Recreated at the start of each runImpl; printObj depends on it being set first.
	 */
	TableRowBuilder tr;
 	
	private void printObj(int index)
    {  
    	tr.clearRow(); 
    	tr.addData(ID_SIZE, state.disSizeAt(index));
    	tr.addData(ID_ADDR, state.disAddrAt(index));
    	tr.addData(ID_NAME, state.disNameAt(index));
    	tr.addData(ID_REFS, state.disNumRefsAt(index));
    	tr.printRow();
    }
	
	public void runImpl()
	{   
		int found = 0;
		int refsFrom = 0;
		int refsTo = 0;		
		Table t = HRManager.getColumns(new int[] {ID_ADDR, ID_SIZE, ID_REFS, ID_NAME });

		tr = new TableRowBuilder(t, HRManager.LW(), out);
    
		IntRange range = params.getIntRange(HRParams.DIS_RNG);
		String addr = params.getString(HRParams.ADR_SINGLE);

		// Catches a range given before any object has been selected.
		if (!params.isAddress(HRParams.ADR_SINGLE)) {
			Util.err("No object specified");
			return;
		}			

		int index = state.getIntIndex(params.getAddress(HRParams.ADR_SINGLE));

		// An address that resolves to no object comes back as one of the sentinel codes.
		if (index==NUL_REF || index==BAD_REF) {
			Util.err("No such object at " + addr);
			return;
		}
		
		out.println("Name : " + state.disNameAt(index)+"\n");
		out.println("REFERENCES TO / PARENTS of " + addr+ "\n");
		tr.printHeaderRow();
        	
        
		int parent;
		// Finding parents scans every object's child refs, so the cost grows with the total ref
		// count. A parent holding two refs to the target is counted, and may be printed, twice.
		for (parent=0; parent<state.numObjs(); parent++) 
		{
			int start = state.childRefsStartAt(parent);
			int end = state.childRefsEndAt(parent);
			for (int r=start;r<end;r++) 
			{
				int ref = state.getRefAt(r);
				if (ref == index) 
				{
					found++;
					refsTo++;
					if (range.inRange(found)) printObj(parent);
				}
			}
		}
		
		out.println("\n\nREFERENCES FROM / CHILDREN of " + addr+ "\n");		
		tr.printHeaderRow();
        	
		int start = state.childRefsStartAt(index);
		int end = state.childRefsEndAt(index);
		for (int r=start;r<end;r++) 
		{
			int ref = state.getRefAt(r);
			// The counter continues from the parent count. With 8 parents, a range of "9-" starts
			// exactly at the first child.
			found++;
			refsFrom++;
			if (range.inRange(found)) {
				// Null and unresolved refs are printed through disRef, because there is no object
				// index to build a row from.
				if (ref==BAD_REF || ref==NUL_REF) {
					out.println(state.disRef(ref));
				} else { 
					printObj(ref);
				}				
			}			
		}		
		// The "Displayed results" line appears only when the range excludes the first or the last
		// counted ref. For example, a range of 1-10 with 15 refs fails inRange(15), so the line is
		// shown.
		out.println( ((!range.inRange(found) || !range.inRange(1)) ? ("\nDisplayed results : "+range) : "")
			+ "\nTotal refs        : " + Util.comma(found)
			+ "\nParents, Children : " + Util.comma(refsTo) + " , " + Util.comma(refsFrom)
			+ ((process == null) ? "" :
			("\nRoot Type         : " + process.disTypeAt(index) +		
			"\nRoot-Owner        : " + process.disRootOwnerAt(index) +
			"\nParent-Owner      : " + process.disParentAt(index) +	
			"\nTotal size        : " + process.disTotalSizeAt(index) +	
			"\nDescendants       : " + process.disDescAt(index) +
			"\nMax Depth         : " + process.disDepthAt(index))
			) +
			"\nSize              : " + state.disSizeAt(index) +
			" / " + Util.comma(state.getTotalHeapUsage())
		);			
  }
}
