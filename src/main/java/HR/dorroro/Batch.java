/*
 * Runs a fixed series of other features' queries, each found by its command word, and sends all of
 * their output to this feature's stream. The parameter and setting changes are made on the feature
 * instances that featureForCommand returns from the shared list, not on copies.
 */
package HR.dorroro;

import HR.norrilor.HRParams;
import HR.welnezo.StringArray;

/**
Returns results from running all the standard query commands via output file redirection.
*/
public class Batch extends Feature {
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    // runs each of the standard queries in turn, writing all output to out
    void runImpl() throws Exception {
        Feature.featureForCommand("save").run(out);

        Feature.featureForCommand("g").run("gs","-25",out);

        Feature.featureForCommand("t").run("ts","-25",out);

        Feature.featureForCommand("p").run(out);

        // objects summary
        Feature.featureForCommand("o").getParams().setString(HRParams.TYPE_SEL,"A,R");
        // The type selection goes on the "o" feature's params before the run, so this objects
        // query uses it.
        Feature.featureForCommand("o").run("ot","-10",out);

        out.println("\nShowing tree of about 100 objects ...\n");
        Feature.featureForCommand("d").run("dt","auto 100", out);

        out.println("\nNow pruning and showing more objects ...\n");
        // Pruning is switched on only after the first dump, so the 100-object tree is shown before
        // pruning and the 250-object tree after it.
        Feature.featureForCommand("d").getSettings().setBool(RootsDump.PRUNE, true);
        Feature.featureForCommand("d").getSettings().setBool(RootsDump.NOTIFY_FLTR, false);

        Feature.featureForCommand("d").run("dt","auto 250", out);
        // The stream is closed once the last query has written to it.
        out.close();
    }

    public StringArray getCommands() {
        return new StringArray("batch");
    }

    public boolean showOnHelp() {
        return false;
    }

    public String getPrompt() {
        return null;
    }

    public String toString() {
        return "Batch Mode";
    }

    public String getDescription() {
        return toString();
    }
}
