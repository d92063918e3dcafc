/*
 * Prints help text to the error stream. With no argument it goes through the registered features
 * and prints a usage summary for each one whose showOnHelp is true. With an argument it finds the
 * feature that accepts that command and prints its title, its usage and its full help.
 * displayUsage lays each summary out as three side-by-side columns: the wrapped command usage, a
 * marker ('?' and/or '*'), and the wrapped description. It sizes them from usageWidth and the
 * manager's line width.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.welnezo.StringArray;
import HR.beldelix.Util;

/**
 * Shows help on the available features.
 *
 */
public class Help extends Feature {

    private static final String copyright = "Copyright (c) Example Corp 2003. All rights reserved.";


    //=================== class and instance ============================

    final int usageWidth = 20;

    void runImpl() {
        if (arg == null) {
            // general overall help, show synopsis of all.
            Util.err("Help Contents:\n");
            for (int i = 0; i < features.getUsed(); i++) {
                Feature f = (Feature) features.get(i);
                if (f.showOnHelp()) displayUsage(f);
            }
            Util.err("Use 'cmd {args} > file' to redirect to a file or >> to append.\n\n"+
                             "* Also see packaged doc and updates from updates.example/tech/heaproots *");
            return;
        }
        // Checked first so that featureForCommand is only reached for a command that some feature
        // accepts.
        if (commandAcceptedCombined(arg)) {
            Feature f = featureForCommand(arg);
            if (f.hasFullHelp()) {
                displayHelp(f);
            } else {
                Util.err("There is no help on '"+f+"'");
            }
        } else {
            Util.err("There is no command '"+arg+"'");
        }
    }

    private void displayHelp(Feature f) {
        String title = "Help on '"+f+"'";
        Util.err(title+"\n"+
                         Util.repeatChar('-',title.length())+
                         "\n");
        displayUsage(f);
        int splitwidth = usageWidth;
        int linewidth = HRManager.LW();
        Util.err(f.getFullHelp(splitwidth,linewidth));
        if(f.canPromptForSettings()) {
            // Names the feature's first listed command, for example 'p' for a feature whose
            // commands are "p", "p 0xaddr" and "k 0xaddr".
            Util.err("\nRun '? "+f.getCommands().get(0)+"' to change settings.");
        }
    }

    private void displayUsage(Feature f) {
        StringArray usage = StringArray.wordWrapIntoLines(f.getCommandUsage(),usageWidth);
        StringArray mark = new StringArray((f.canPromptForSettings() ? "?" : "")+
                                                                  (f.hasFullHelp() ? "*" : ""));
        // Example: with usageWidth 20 the marker starts at column 21 and the description at column
        // 24, so on an 80-column line the description wraps at 56.
        int helpStart = usageWidth + 4;
        int helpWidth = HRManager.LW()-helpStart;
        // If the line is 24 columns or narrower, the description still wraps at 10 rather than at
        // zero or a negative width.
        if (helpWidth <= 0) helpWidth = 10;
        StringArray help = StringArray.wordWrapIntoLines(f.getDescription(),helpWidth);
        StringArray res = usage.addToRightSide(mark,usageWidth+1).addToRightSide(help,helpStart);
        Util.err(res.toStringLines());
        Util.err();
    }

    public int getOrder() {
        return Integer.MAX_VALUE-1;
    }

    public StringArray getCommands() {
        return new StringArray("help {cmd}");
    }

    public String toString() {
        return "Help";
    }

    public String getDescription() {
        return "Provides help on available features.\n"+
                "'*' - If a command is marked with a '*' then you can run 'help <cmdname>' to get further help.\n"+
                "'cmd {arg}' means that a command has an optional argument 'arg'.";
    }

    public String getPrompt() {
        return "help for more info";
    }


}
