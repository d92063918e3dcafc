/*
 * Base for commands that show a table sorted by a column, where one letter after the command
 * prefix picks the column. A subclass supplies getCmdPrefix and fills data. The command list,
 * prompt and help lines are generated from the short names of the table's sortable columns.
 * sort(String) maps the letter to a column ID, falling back to the current key or the first
 * column. sortKey remembers the order already applied until reset clears it.
 */
package HR.dorroro;

import HR.welnezo.ObjectArray;
import HR.welnezo.StringArray;
import HR.welnezo.Table;
import HR.welnezo.TableCol;
import HR.welnezo.TableRowBuilder;

abstract class SortableFeature extends Feature {
	private static final String copyright = 
		"Copyright (c) IBM Corporation 2003. All rights reserved.";

	Table data;
	TableRowBuilder tr;
	/**
	 * Holds ID_NULL until the first sort, meaning the table has not been sorted.
	 */
	int sortKey;

	protected static final int ID_NULL = 0;

	public void reset() throws Exception {
		super.reset();		
		tr = null;
		data = null;
		sortKey = ID_NULL;
	}

	public int getOrder() {
		return -1;
	}

	protected ObjectArray getSortableColumns() {
		// Only columns that pass the sortable filter take part, so only they get commands and help
		// lines.
		int IDs[] = data.getColumnsFiltered(data.getAllIDs(), TableCol.getFilterSortable());
		return data.copy(IDs).getColumns();
	}

	protected StringArray generateCommands(String prefix, String postfix) {
		ObjectArray columns = getSortableColumns();
		StringArray commands = new StringArray(true);

		for (int i = 0; i < columns.getUsed(); i++) {
			commands.push(prefix + ((TableCol) columns.get(i)).getShortName() + postfix);
		}

		return commands;
	}

	protected void sort(String cmd) {
		sort(getSortKeyIDFromName(getSortNameFromCmd(cmd)));
	}

	protected int defaultSortID() {
		return data.getColumn(0).getID();
	}
	
	protected void sort(int keyID) {
		// Repeating a sort with the same key does no work; the table keeps its order until reset
		// sets sortKey back to ID_NULL.
		if (keyID == sortKey) return;

		sortKey = keyID;

		data.sort(keyID, out);
	}

	protected String getSortName(int keyID) {
		if (keyID == ID_NULL)
			return "'none'";
		return data.getColumnByID(keyID).getName();
	}

	protected int getSortKeyIDFromName(String sortname) {
		int ID = data.getColumnIDFromShortName(sortname);
		// When the letter matches no column, the current key is kept, or the first column is used
		// if nothing has been sorted yet; a bare prefix command therefore repeats or starts the
		// default order.
		if (ID == ID_NULL) {
			if (sortKey == ID_NULL)
				return defaultSortID();
			return sortKey;
		} else
			return ID;
	}

	protected String getSortNameFromCmd(String cmd) {
		// Takes the single character after the first, so it picks the sort letter only for a
		// one-character prefix. A command "xn" yields "n", and a bare one-character command yields
		// "".
		if (cmd.length() < 2)
			return "";
		return cmd.substring(1, 2);
	}

	abstract protected String getCmdPrefix();
	
	public StringArray getCommands() {
		StringArray cmds = new StringArray(getCmdPrefix());
		cmds.push(generateCommands(getCmdPrefix(), ""));
		return cmds;
	}
	
    StringArray getHelpTop() {
		return null;    	
    }
    
	StringArray getHelpDesc(int splitwidth, int linewidth) {
		StringArray res = new StringArray(true);
        
		StringArray top = getHelpTop();
		if (top!=null) res.push(top.wordWrapIntoLines(linewidth));
		
		res.push("\nSorting examples:\n");
		res.push(generateCommandsHelp(splitwidth, linewidth));		
				
		return res; 			
	}
	
	StringArray generateCommandsHelp(int splitwidth, int linewidth) {
		String prefix = getCmdPrefix();
		String postfix = "";
		
		StringArray left = getCommands();
		// This first description pairs with the bare prefix command at the top of getCommands. The
		// following lines pair, in the same column order, with the generated sort commands.
		StringArray right = new StringArray("'"+toString()+"' with previous sorting order or default sorting ("+
				data.getColumnByID(defaultSortID()).getName()+")");
			
		ObjectArray columns = getSortableColumns();
		
		for (int i = 0; i < columns.getUsed(); i++) {
			right.push("Sort by "+((TableCol) columns.get(i)).getName()+".");
		}

		return left.addToRightSideWrap(right, splitwidth, linewidth);		
	}
	
	public String getPrompt() {
		String pre = getCmdPrefix();
		// A prefix "x" with sortable short names "a" and "b" gives the prompt "x{a,b}".
		return pre+"{"+generateCommands("","").toStringContents(",")+"}";
	}
}
