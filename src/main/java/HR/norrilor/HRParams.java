/*
 * Defines the integer keys for report options and adds console prompting on top of Params. Each
 * prompt method shows the option's current value as the default and stores what the user enters
 * back under the same key. Some of these methods also return the updated value or a validity flag
 * to the caller. The address helpers read 0x-prefixed hex strings, and getStringFilter turns a
 * stored filter string into a StringFilter, with '-' meaning no filtering.
 */
package HR.norrilor;

import HR.valbefen.NegatableStringContains;
import HR.valbefen.StringContains;
import HR.valbefen.StringFilter;
import HR.welnezo.Params;
import HR.welnezo.StringRange;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Util;

public class HRParams extends Params {
	private static final String copyright =
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	/**
	 * Keys 1 to 8 are the ones HRManager puts in its static settings, and keys 10 to 16 plus
	 * ADR_SINGLE are the ones it puts in its per-instance defaults.
	 */
	public static final int LW = 1;

	public static final int DEF_PAGE = 2;

	public static final int VERBOSE = 3;

	public static final int BATCH = 4;
	public static final int FILENAME = 5;
	public static final int ENCODING = 6;
	public static final int RECEIVE = 7;
	public static final int RECEIVE_PORT = 8;

	//usned here and there
	public static final int DIS_RNG = 10;
	public static final int ADR_RNG = 11;

	public static final int NAME_FTR = 13;
	public static final int FLAG_FTR = 14;
	public static final int TYPE_SEL = 15;
	public static final int ROOT_OWN = 16;

	//FOLLOWS
	public static final int ADR_SINGLE = 20;
	public static final int FOLLOW_SOFT = 21;

	public static final int SAFE = 1000;

	public HRParams(int[] IDs) {
		super(IDs);
	}

	/**
	 * IDs and data are paired by position, as HRManager's settings and defaults show.
	 */
	public HRParams(int[] IDs, TypeWrapper[] data) {
		super(IDs, data);
	}

	public void prompt(int ID, String prompt) {
		setString(ID, Util.promptFor(prompt, getString(ID)));
	}

	public void promptInt(int ID, String prompt) {
		setInt(ID, Util.promptForInt(prompt, getInt(ID)));
	}

	public void promptBool(int ID, String prompt) {
		setBool(ID, Util.promptForYesNo(prompt, getBool(ID)));
	}

	public void promptIntRange(int ID, String prompt) {
		// The current range is offered as text and then parsed back into the same IntRange object,
		// so any holder of that object sees the change.
		String n = Util.promptFor(prompt, getIntRange(ID).toString());
			getIntRange(ID).set(n);
	}

	/**
	 * Returns the StringRange stored under ID after updating it in place.
	 */
	public StringRange promptRange(int ID, String prompt) {
		StringRange r = getStringRange(ID);
		r.set(Util.promptFor(prompt, r.toString()));
		return r;
	}

	public void promptFilterName() {
		prompt(
			NAME_FTR,
			"Enter name to filter on or '-' for no filtering");

	}

	public void promptFilterFlag() {
		prompt(
			FLAG_FTR,
			"Enter flag string to filter on or '-' for no filtering");
	}

	public void promptDisplayRange(){
		promptIntRange(
			DIS_RNG,
			"Enter range of lines to print in format 'M','L-U','-U' or 'L-'"
		);
	}

	public boolean promptAddressRange() {
		// The entered range is stored before it is checked, so an invalid one such as 100-200
		// stays set, and only the false result and the message tell the caller; 0x100-0x200
		// passes.
		StringRange r = promptRange(
			ADR_RNG,
			"Enter address range in format 'M','L-U','-U' or 'L-'"
		);
		//an unspecified bound is fine
		boolean res = checkRangeAddr(r.getLower()) &&
			checkRangeAddr(r.getUpper());
		if (!res) {
			Util.err("Invalid address range specified, addresses must start with 0x");
		}
		return res;
	}

	/**
	 * A null bound means that end was left open, and it is accepted.
	 */
	private boolean checkRangeAddr(String val) {
		if (val != null) {
			return val.startsWith("0x");
		}
		return true;
	}

	public void promptTypeSelection() {
		prompt(
			TYPE_SEL,
			"Enter combination of types to show, R for Roots, A for Artificial Roots, N for Non-Roots");
	}

	public void promptRootOwner() {
		prompt(
			ROOT_OWN,
			"Enter 0x<addr> of a 'root' to show only objects owned by it or '-' for no filtering");
	}

	public void promptSingleAddress(String prompt) {
		prompt(ADR_SINGLE, prompt);
	}

	//returns true if the address-based option (see top of class) is
	//an address - ie. of the form 0x....
	public boolean isAddress(int ID) {
		// Used by getAddress to decide between parsing the text and returning BAD_ADDR.
		return getString(ID).startsWith("0x");
	}
	public long getAddress(int ID) {
		if (!isAddress(ID)) {
			return HRManager.BAD_ADDR;
		}
		// The 0x prefix is dropped and the rest is read as hex, so "0x1A" gives 26, while text
		// without the prefix gives BAD_ADDR (-1).
		return Long.parseLong(getString(ID).substring(2), 16);
	}

	public StringFilter getStringFilter(
		int ID,
		boolean ignoreCase,
		String keyname) {
		String filter = getString(ID);
		// '-' is the 'no filtering' answer of the filter prompts and yields a StringContains with
		// a null pattern; any other text goes to NegatableStringContains together with the case
		// flag and key name.
		if (filter.equals("-"))
			return new StringContains(null);

		return new NegatableStringContains(filter, ignoreCase, keyname);
	}

}
