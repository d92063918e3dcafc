/*
 * Ends the JVM with status 0 when any of its four command words is given.
 */
package HR.dorroro;

import HR.welnezo.StringArray;

public class Exit extends Feature
{
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    void runImpl()
    {
	    System.exit(0);
    }

    /**
     * The largest int order sorts Exit to the end of the feature list.
     */
    public int getOrder() { return Integer.MAX_VALUE; }
    public StringArray getCommands() { return new StringArray(new String[] { "x", "exit", "quit", "q" }); }
    public String getPrompt() { return null; }

    public String getDescription()
    {
	return "Exits.";
    }
}
