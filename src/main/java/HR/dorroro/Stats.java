/*
 * Prints a statistics table covering dump comments, object and ref counts, heap usage, processing
 * figures once available, and the tool's own memory use. keys and values are built in parallel,
 * row for row. Colons are added next to non-empty keys, and the three columns are joined at fixed
 * offsets. An optional numeric argument caps how many comments are shown.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.welnezo.StringArray;
import HR.beldelix.Util;

public class Stats extends Feature
{
	private static final String copyright = 
		"Copyright (c) IBM Corporation 2003. All rights reserved.";

	int limit;
	
	final String CMD = "stats";
	
	void runImpl() throws Exception {
	    // A non-numeric argument makes Integer.parseInt throw NumberFormatException; with no
	    // argument, zero means no limit.
	    limit = arg==null ? 0 : Integer.parseInt(arg);
		
	    StringArray keys = new StringArray(true);
	    StringArray values = new StringArray(true);
		
		int keysWidth = 20; 		
		int valuesStart = keysWidth+3;
		
		int valuesWidth = HRManager.LW() - valuesStart;
		// Falls back to 20 columns when the line width leaves no room after the key column.
		if (valuesWidth<1) valuesWidth = 20;
		
	    StringArray comments = state.getComments();
	    
	    // With limit 3 and 5 comments, the array is cut to 4 entries and the fourth becomes a
	    // notice, so 3 comments are shown.
	    if (limit>0 && comments.getUsed()>limit) {
	    	comments.resize(limit+1);
	    	comments.set(limit, "Only showing "+limit+" comments, run '"+CMD+"' to see all");
	    }
	    
	    if (comments.getUsed()>0) {
	    	values.push(comments.wordWrapIntoLines(valuesWidth));
	    } else {
	    	values.push("none");
	    }
	    keys.push("Dump comments");
	    	    
	    // Pads the keys with blanks so that multi-line wrapped comments stay aligned with the next
	    // key row.
	    for (int i=0; i<values.getUsed()-1;i++) keys.push("");
	    
		keys.push(new String[] { "Dump has flags",
			"# Objects", 
			"# Refs", 
			"# Unresolved refs", 
			"Heap usage",
			"Total object range",
			""});
		
		values.push(new String[] { ""+state.hasFlags(),
			Util.comma(state.numObjs()), 
			Util.comma(state.numRefs()), 
			Util.comma(state.numUnresolvedRefs()), 
			Util.comma(state.getTotalHeapUsage()), 
			Util.comma(state.getTotalObjectExpanse()),			
			""}); 
		
		if (process == null) {
			keys.push("Extra stats");
			values.push("unavailable before processing");
		} else {        
			keys.push(new String[] {		
					"Pure roots",	
					"... which reach",
					"Artificial roots",	
					"Softlinks followed"});	
			
			values.push(new String[] {
					Util.comma(process.numPureRoots()),
					Util.comma(process.numReachableFromPureRoots()),
					Util.comma(process.numArtificialRoots()),
					Util.comma(process.numSoftLinksFollowed())			        	
			});
		}
		
		keys.push("");
		values.push("");
		
		keys.push("HR Memory Usage");
		values.push(Util.getUsedAndTotalMem());
		
		// One colon entry per key, left blank where the key is blank, so spacer and continuation
		// rows show no colon.
		StringArray colons = new StringArray(keys.getUsed());
		
		for (int i=0; i<colons.getSize(); i++) {
			colons.push(keys.get(i).equals("") ? "" : ":");			
		}
		
		/************ Print stats ************/		        	
		out.println(
			 (keys.addToRightSide(colons, keysWidth+1).addToRightSide(values, valuesStart)).toStringLines()
		);	
	
	}
	
	public int getOrder() {
		return Integer.MAX_VALUE-2;
	}
	
	public StringArray getCommands() {
		return new StringArray(CMD);
	}

	public String getPrompt() {
		return null;
	}

	public String toString() {
		return "Statistics";
	}

	public String getDescription() {
		return "Shows statistics on dump, application & processed data.";
	}
	
}
