/*
 * Reads command lines in an endless loop and splits each one into command word, argument and
 * optional output redirection. Accepted commands are passed to the Feature that owns them.
 * executeCommand runs the feature on standard output or on a PrintStream opened on the named file.
 * On failure it reports the error with HRManager statistics, resets the feature, and may print the
 * stack trace.
 */
package HR.norrilor;

import HR.dorroro.Feature;
import HR.beldelix.Util;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
   This class is responsible for parsing user input and for initiating
   commands defined in HR.dorroro.  The target output stream is provided
   by parsing whether or no the '>' token is set and what the subsequent
   path is, otherwise the standard output stream is used.
 */
public class Interactive {
    private final static String copyright = "Copyright (c) Acme Ltd 2003. All rights reserved.";
    HRManager m;
    Interactive(HRManager m) { this.m = m; }

    /**
     * File and argument errors omit the stack trace unless verbose mode is on, while other
     * exceptions, OutOfMemoryError and other throwables print it. The redirect stream is closed in
     * finally even when the feature throws.
     */
    void executeCommand(Feature f, String cmd, String arg, String outputFile, boolean append) {
        String msg = null;
        Throwable e = null;
        boolean stack = true;
        try {
            Util.out();
            if (outputFile != null) {
                Util.out("Redirecting command output to "
                         +(append?"end of ":"")+"file '"+outputFile+"'.\n");
                PrintStream out = new PrintStream(
                    new BufferedOutputStream(
                        new FileOutputStream(outputFile, append)
                    )
                );
                try {
                    f.run(cmd,arg,out);
                } finally {
                    out.close();
                }
            } else {
                f.run(cmd, arg);
            }
        } catch (FileNotFoundException fnf) {
            e = fnf;
            msg = "Possible bad filename or access permissions";
            stack = false;
        } catch (IllegalArgumentException il) {
            e = il;
            msg = "Possible inappropriate usage";
            stack = false;
        } catch (Exception any) {
            e = any;
            msg = "Unexpected exception";
        } catch (OutOfMemoryError mem) {
            e = mem;
            msg = "Not enough heap space, use 'clear' to reset"
                + " or re-run with bigger -Xmx value";
        } catch (Throwable t) {
            e = t;
            msg = "Throwable";
        } if (e != null) {
            m.showStats(System.err);
            Util.err("\nERROR: " + msg + " (feature '" + f + "') : "
                             + e.toString() + ", resetting '" + f + "' ...");
            // A failing reset is caught on its own so that the original error is still reported.
            try {
                f.reset();
            } catch (Throwable t) {
                // resetting failed, just dump the stack
                t.printStackTrace();
            }
            if (stack || HRManager.verbose()) {
                e.printStackTrace();
                Util.showMem();
            }
            Util.err();
        }
    }

    /**
     * Never returns normally; empty lines are re-read until a non-empty one arrives.
     */
    public void interactivePrompt() throws Exception {
        while (true) {
            System.err.println("\nEnter: "+Feature.getPromptCombined());
            String inp=null;
            while (( inp=Util.getLine()).length()==0) ; //process only non-zero length
            
            // Text after the last '>' is the output file, and another '>' right before it turns
            // ">>" into append mode. Example: "show foo >> out.txt" gives file "out.txt", append
            // true and input "show foo".
            int redirPos = inp.lastIndexOf('>');
            boolean append = false;
            String outfile = null;
            if (redirPos != -1) {
                outfile = inp.substring(redirPos+1).trim();
                inp = inp.substring(0,redirPos);
                if (inp.endsWith(">")) {
                    append = true;
                    inp = inp.substring(0,inp.length()-1);
                }
                inp = inp.trim();
            }
            // The first space separates the command from a trimmed argument, so "show foo bar"
            // gives command "show" and argument "foo bar".
            int argpos=inp.indexOf(' ');
            String arg=null;
            if(argpos!=-1)
            {
                arg=inp.substring(argpos).trim();
                inp=inp.substring(0,argpos);
            }
       
            if (Feature.commandAcceptedCombined(inp)) {
                Feature f = Feature.featureForCommand(inp);
                executeCommand(f, inp, arg, outfile, append);
            } else 
                Util.err("Invalid command '"+inp+"'");
        } //while (true)
    }
}
