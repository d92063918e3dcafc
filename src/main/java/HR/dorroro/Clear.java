/*
 * Frees memory by resetting every loaded feature, with memory usage shown before and after for
 * comparison.
 */
package HR.dorroro;

import HR.welnezo.StringArray;
import HR.beldelix.Util;

public class Clear extends Feature
{
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    void runImpl() throws Exception
    {
	    Util.showMem();
	    Feature.resetAll();
	    Util.showMem();
    }

    /**
     * Order just under Integer.MAX_VALUE places Clear near the end of the ascending list, ahead of
     * Exit.
     */
    public int getOrder() { return Integer.MAX_VALUE-2; }

    public StringArray getCommands() { return new StringArray("clear"); }
    public String getPrompt() { return null; }
    public String toString() { return "Clear"; }

    public String getDescription()
    {
	return
		"Deletes processed data and any other feature related data to free memory.";
    }
}
