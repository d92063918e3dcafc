/*
 * Holds the report settings and column layout for a session and ties them to one HRState. The
 * first instance builds the static column table from its state's address width, and later
 * instances reuse that table. The static getColumns methods hand out copies of the table, so they
 * only work once an instance has been constructed. Global switches such as verbose and line width
 * live in one static HRParams, while each instance gets its own defaults for filters and ranges.
 * Construction ends by loading features with this instance, and a process can be attached
 * afterwards with setProcess.
 */
package HR.norrilor;

import HR.dorroro.Feature;
import HR.dorroro.Stats;
import HR.welnezo.BoolType;
import HR.welnezo.IntRange;
import HR.welnezo.IntType;
import HR.welnezo.StringRange;
import HR.welnezo.StringType;
import HR.welnezo.Table;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;

import java.io.PrintStream;

public class HRManager {

	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	//non-settings

	//used as return value for s.get***ByAddress() methods
	public static final int BAD_REF = -2;
	/**
	 * Kept apart from BAD_REF (-2) so a lookup result of -1 can be told apart from the other
	 * sentinel.
	 */
	public static final int NUL_REF = -1;

	/**
	 * Returned by HRParams.getAddress when the option text does not start with 0x; it has the same
	 * value, -1, as NUL_REF.
	 */
	public static final int BAD_ADDR = -1;
	
	/**
	 * Passed as the text argument when showStats runs the Stats feature.
	 */
	static final String DEF_NUM_COMMENTS = "5";

	private HRState state = null;
	/**
	 * Stays null until setProcess is called.
	 */
	private HRProcess process = null;

	//int id: used mainly for efficiency when comparing names
	public static final int ID_NULL = 0;

	//sort order ids
	public static final int ID_OLD = 0;
	/**
	 * ID_OLD has the same value, 0, as ID_NULL, and ids 1 to 14 each appear exactly once in the
	 * column table built by createTable.
	 */
	public static final int ID_TYPE = 1;
	public static final int ID_ADDR = 2;
	public static final int ID_FLAGS = 3;
	public static final int ID_SIZE = 4;
	public static final int ID_ROOTO = 5;
	public static final int ID_EXACT = 6;

	//root sort order ids
	public static final int ID_TOTAL = 7;
	public static final int ID_DESC = 8;
	public static final int ID_DEPTH = 9;

	//display order ids
	public static final int ID_REFS = 10;
	public static final int ID_NAME = 11;
	public static final int ID_COUNT = 12;
	public static final int ID_INDEX = 13;
	public static final int ID_PARENT = 14;

	/**
	 * Static and built only by the first constructor, so every instance and the static getColumns
	 * share the layout sized for the first state's address width.
	 */
	private static Table allCols = null;

	//TODO: make initialisation nicer

	void createTable() {

		// names, ids, headers, snames and widths are parallel arrays of 14 entries, where position
		// i of each describes the same column; for example, position 3 is the address column with
		// id ID_ADDR, short name a and header addr.
		String[] names =
			{
				"index",
				"type",
				"exact",
				"address",
				"flags",
				"size",
				"root-owner",
				"parent",
				"total-size",
				"descendants",
				"max-depth",
				"name",
				"refs",
				"count" };

		//headers, indexed by column position in names
		String[] headers = new String[14];
		// Header slots that are not set stay null, and slot 0 (index) gets neither a header nor a
		// short name; these arrays go to Table as they are.
		headers[1] = "";
		headers[2] = "";
		headers[3] = "addr";
		headers[9] = "descend.";
		headers[10] = "depth";

		//used for sort-con. for root-questions
		int[] ids =
			new int[] {
				ID_INDEX,
				ID_TYPE,
				ID_EXACT,
				ID_ADDR,
				ID_FLAGS,
				ID_SIZE,
				ID_ROOTO,
				ID_PARENT,
				ID_TOTAL,
				ID_DESC,
				ID_DEPTH,
				ID_NAME,
				ID_REFS,
				ID_COUNT };

		//short chars, indexed by column position in names
		String[] snames = new String[14];
		snames[1] = "y";
		snames[2] = "e";
		snames[3] = "a";
		snames[4] = "f";
		snames[5] = "s";
		snames[6] = "o";
		snames[7] = "p";
		snames[8] = "t";
		snames[9] = "d";
		snames[10] = "m";
		snames[11] = "n";
		snames[12] = "r";
		snames[13] = "c";

		//various sizes
		int p = 14;
		// Address-related widths grow with the state's address byte count; with 4 bytes, address,
		// root-owner and parent get width 5, total-size gets 6 and descendants gets 4.
		int pa = state.getNumAddressBytes();

		//widths, indexed by column position in names
		int[] widths = new int[14];
		widths[1] = 2;
		widths[2] = 2;
		widths[3] = pa + 1;
		// Index keeps width 0 from array initialisation, while flags and name are set to -1
		// instead of a fixed width.
		widths[4] = -1;
		widths[5] = p;
		widths[6] = pa + 1;
		widths[7] = pa + 1;
		widths[8] = pa + 1 + 1;
		widths[9] = pa - 1 + 1;
		widths[10] = 7;
		widths[11] = -1;
		widths[12] = 6;
		widths[13] = 7;

		allCols = new Table(ids, names, snames, headers, widths);
	}

	//Settings

	private static HRParams settings =
		new HRParams(
			new int[] {
				HRParams.FILENAME,
				HRParams.LW,
				HRParams.DEF_PAGE,
				HRParams.VERBOSE,
				HRParams.BATCH,
				HRParams.ENCODING,
				HRParams.RECEIVE,
				HRParams.RECEIVE_PORT },
			new TypeWrapper[] {
				new StringType(),
				new IntType(79),
				new IntType(25),
				new BoolType(),
				new BoolType(),
				new StringType(),
				new BoolType(),
				new IntType(21179)
				});

	//HR = heapreport - specific settings.

	private HRParams defaults;

	/**
	 * Returns the per-instance defaults built in the constructor, not the static settings.
	 */
	public HRParams getDefaults() {
		return defaults;
	}
	/**
	 * The settings are static, so all instances share one set; keys and wrappers are paired by
	 * position, for example LW with IntType(79) and RECEIVE_PORT with IntType(21179).
	 */
	public static HRParams getSettings() {
		return settings;
	}

	//===========================================================================

	//SWITCHES
	public static final String VERBOSESTR =
		" Rerun with verbose option to view";

	/**
	 * Read on each call, so a change made by promptForSettings takes effect at once.
	 */
	public static boolean verbose() {
		return settings.getBool(HRParams.VERBOSE);
	}

	public static int LW() {
		return settings.getInt(HRParams.LW);
	}

	//TODO: Perf: get from different pages with different options - could be a performance bottle-neck
	public static Table getColumns(int[] IDsRequired) {
		// Both overloads copy from allCols, which stays null until an HRManager has been
		// constructed, and each call makes a fresh copy.
		return allCols.copy(IDsRequired);
	}
	
	//gets all columns
	public static Table getColumns() {
		return allCols.copy();
	}

	public void promptForSettings() {
		// Debug is updated right after the verbose answer so its verbose flag follows the new
		// setting while its on/off state is kept.
		settings.promptBool(HRParams.VERBOSE, "Verbose");
		Debug.set(Debug.isOn(), verbose());
		settings.promptInt(HRParams.LW, "Line width");
	}

	/**
	 * Each instance gets its own defaults: display range 1 to 25, the full address range, '-' for
	 * the name, flag and root-owner filters, and R,A,N for the type selection.
	 */
	public HRManager(HRState state) throws Exception {
		this.state = state;
		if (allCols == null) createTable();
		//MUST BE CREATED BEFORE filter params as used there.

		this.defaults =
			new HRParams(
				new int[] {
					HRParams.DIS_RNG,
					HRParams.ADR_RNG,
					HRParams.ADR_SINGLE,
					HRParams.NAME_FTR,
					HRParams.FLAG_FTR,
					HRParams.TYPE_SEL,
					HRParams.ROOT_OWN },
				new TypeWrapper[] {
					new IntRange(1, 25),
					new StringRange(
						HRState.MIN_ADDR_STR,
						HRState.MAX_ADDR_STR),
					new StringType(),
					new StringType("-"),
					new StringType("-"),
					new StringType("R,A,N"),
					new StringType("-")});

		// Dumped only in verbose debug mode, after both the table and the defaults exist.
		if (Debug.isVerbose()) {
			Debug.out(allCols.toString() + "\n\n" + defaults.toString());
		}

		// Runs last so that features loading against this instance find its state, table and
		// defaults already set.
		Feature.load(this); //static, but instance requires .getState()
	}

	public HRState getState() {
		return state;
	}

	public HRProcess getProcess() {
		return process;
	}

	public void showStats(PrintStream out) {
		try {
			// Any failure in the Stats feature is printed and swallowed, so callers never see an
			// exception from here.
			Feature.featureForClass(Stats.class).run(null, DEF_NUM_COMMENTS, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProcess(HRProcess p) {
		process = p;
	}

}
