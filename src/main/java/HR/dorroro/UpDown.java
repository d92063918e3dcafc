package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.welnezo.IntRange;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;

public class UpDown extends Feature {

	private static final String copyright = "Copyright (c) Example Corporation 2003. All rights reserved.";

	void runImpl() throws Exception {

		// Needs the feature behind the previous command, and that feature must have a display
		// range.
		Feature f = featureForCommand(last);
		if (f==null || f.params==null ||
				!f.params.hasID(HRParams.DIS_RNG)) {
			return;
		}
		
		// get intrange
		IntRange r = f.params.getIntRange(HRParams.DIS_RNG);
		int range = r.rangeSize();
		boolean negative = cmd.equals("up");
		int shift;
		// Pages by the current range size. For example, 21-30 has size 10, so "up" gives 11-20.
		// DEF_PAGE is used when the range has no size.
		if (range>0) {
			shift = range;
		} else {
			shift = HRManager.getSettings().getInt(HRParams.DEF_PAGE);
		}
		
		r.shiftRange(shift, negative);
		Debug.out("Command "+last+" with range '"+r+"'");
		f.run(last, r.toString());
		// Records the re-run command rather than up/down.
		cmd = last;
	}

	public int getOrder() {
		return Integer.MAX_VALUE-2;
	}

 	public StringArray getCommands() {
		return new StringArray(new String[] {
 			"up", "down" });
	}

 	public String getPrompt() {
		return null;
	}

	public String toString() {
		return "Up/Down";
	}

	public String getDescription() {
		return "Repeats last command (if applicable) but moving up or down a page of results.";
	}
	
	public String getFullHelp(int splitwidth, int linewidth) {
    	return "For example:\n\n"
    		+"If the last command was 'o 21-30', then 'up' will be equivalent to 'o 11-20'.\n"
    		+"If the last command was simply 't' but the prompt for display range had "
    			+"a value of '1-25' then 'down' will be equivalent to 't 26-50'.";
	}
}
