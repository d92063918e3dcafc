/*
 * Starts the tool: main prints the program name and hands the arguments to run, turning an
 * OutOfMemoryError or any other Throwable into a message and exit status 1. run first lets
 * parseArgs fill the settings shared through HRManager.getSettings(). It then gets an HRState
 * either from the network or through openFile, which tries each DumpInput for the base filename in
 * turn. The state is wrapped in an HRManager, its statistics are printed, and control passes to
 * Interactive, as one batch command or an interactive prompt. Usage errors end the process with
 * status 2 through showUsage.
 */
package HR.norrilor;

import HR.WeldaVel.Version;
import HR.dorroro.Feature;
import HR.cyrilor.DumpInput;
import HR.cyrilor.SocketReceive;
import HR.welnezo.ObjectArray;
import HR.beldelix.Debug;
import HR.beldelix.Util;

/** This class is responsible for launching HeapRoots.
 */
public class Launcher {

    private static final String copyright = "Copyright (c) Sample Tools Ltd 2003. All rights reserved.";

    /** Detailed contact point */
    public static final String
	CONTACT = "forum.example/tools";

    /**
     * FULLVERSION packs these three parts as MAJOR*100 + MINOR1*10 + MINOR2, so 2,0,7 gives 207;
     * the packing stays unambiguous only while each minor part is within 0..9.
     */
    private static final int MAJOR = 2, MINOR1 = 0, MINOR2 = 7;
    /** An int representing current HeapRoots version
     */
    public static final int FULLVERSION=MAJOR*100 + MINOR1*10 + MINOR2;
    private static final String extraversion = null;
    /** Program name */
    public static final String PROGRAM_NAME = "HeapRoots version "
	+ new Version(MAJOR,MINOR1,MINOR2,extraversion);

    /**
     * Assigned once in run after a dump has loaded; it stays null until then.
     */
    HRManager hm=null;

    /** Main entrypoint. Constructs a Launcher instance and calls run.
     * Expects args as given on command-line, usually passed from main.
     * This just catches Errors & Exceptions and quits.
     * Otherwise, see run.
     */
    public static void main(String args[]) throws Exception {
        Launcher hr = new Launcher();

        Util.out(PROGRAM_NAME + ". "
            + copyright);

        // Every Throwable escaping run ends here with exit status 1, so a failed load or command
        // never returns normally from main.
        try {
            hr.run(args);
	} catch (OutOfMemoryError e) {
	    Util.out("Try increasing/specifying -Xmx<size in mb>m value : " + e.toString());
	    Util.showMem();
	    System.exit(1);
	} catch (Throwable e) {
	    System.out.print("Fatal exception    : ");
	    e.printStackTrace();
	    System.exit(1);
	}
    }

    /**
     * Returns the state from the first DumpInput that yields one, or null if none does. Inputs are
     * tried in the order getInputsForBasename returns them, so that order sets format preference.
     * An exception from one input is reported and the loop moves on to the next.
     */
    private HRState openFile(String filename, boolean verbose)
    throws Exception {

	String base = DumpInput.getBaseFilename(filename);
	ObjectArray inps = DumpInput.getInputsForBasename(base);
	if (verbose) {
	    Util.err("Available inputs for base-filename '" 
		+ base + "' :\n\n" + inps.toStringLines());
	}
	HRState s=null;
	String actual=null;
	for (int i=0;i<inps.getUsed();i++) {
	    DumpInput inp = (DumpInput)inps.get(i);
	    try {
		 // Asks this input which file to open for the base name; null means it has none and the
		 // input is skipped without an error.
		 actual = inp.getDesirableSupportedFile(base);
		if (actual!=null) {
		    Util.err("Opening '" + actual + "' as a '" 
			+ inp.getFileType() + "' ...");
		    inp.open(actual);
		    s = inp.getState();
		}
            } catch (Exception e) {
		if (verbose) {
		    e.printStackTrace();
		}
		Util.err("\nERROR: Could not open '" + actual + "' as a '"
		    + inp.getFileType() + "' :\n" + e.toString() + "\n");
	    }
	    // Stop at the first success so that a later, less preferred input never replaces a loaded
	    // state.
	    if (s!=null) {
		break;
	    }
	}
	if (s==null) {
	    Util.err("Could not load '" + base + "'.");
	} else {
	     // The note is added only when the opened name differs from the base, for example when the
	     // input picked a related file rather than the name given.
	     Util.out("Successfully opened '" + actual + "'."
		+ (actual.equals(base)?"":" This filename was derived from '" + base + "'."));
	    // The state keeps the base name rather than the file actually opened, so names derived
	    // from it later, such as the batch output file, follow the user's name.
	    s.setFilename(base);
	}
	return s;
    }

    /** After parsing args, this method loads or receives the dump,
     * creates an HRManager for it and enters interactive mode,
     * or batch mode if requested.
     */
    public void run(String[] args) throws Exception {
	HRState s;

	parseArgs(args);
	// Receive mode takes priority: when it is set, any filename given is not opened.
	if (HRManager.getSettings().getBool(HRParams.RECEIVE)) {
	    s = SocketReceive.receive(
		HRManager.getSettings().getInt(HRParams.RECEIVE_PORT));
	} else {
	    s = openFile(HRManager.getSettings().getString(HRParams.FILENAME),
		HRManager.verbose());
	}

	// A null state means every input failed or nothing was received, and the run ends with status
	// 1.
	if (s==null) {
	    Util.err("Exiting ...");
	    System.exit(1);
	}
	hm = new HRManager(s);
	Util.out();
    	System.gc();
	hm.showStats(System.err);
        if (HRManager.getSettings().getBool(HRParams.BATCH)) {
	    // For example, base "heap.dump" gives the output file "heap.dump-batch.txt".
	    String fn = s.getFilename() + "-batch.txt";
	    Feature f = Feature.featureForCommand("batch");
	    new Interactive(hm).executeCommand(f,null,null,fn,false);
	    Util.err("Done.");
        } else {
            new Interactive(hm).interactivePrompt();
        }
    }

    /** Parse args from command-line and set stuff up accordingly.
     * @exception Exception for bad options, etc
     */
    private void parseArgs(String[] args)
    throws Exception {
        int opts;
        boolean verbose=false, debug=false;
        String file=null;

	HRParams s = HRManager.getSettings();

	final String RECV_OPT="-receive";
	try {
	    for (opts=0;opts<args.length;opts++) {
		String cur = args[opts];
		// "-e" uses the next argument; if there is none, the array index exception is caught below
		// as a usage error.
		if (cur.equals("-e")) {
		    opts++;
		    String enc = args[opts];
		    s.setString(HRParams.ENCODING,enc);
		    Util.err("encoding is '" + enc + "'");
		} else if (cur.equals("-i")) {
		} else if (cur.equals("-batch")) {
		    s.setBool(HRParams.BATCH,true);
		    Util.err("Batch/non-interactive mode");
		} else if (cur.startsWith(RECV_OPT)) {
		    if (cur.startsWith(RECV_OPT+":")) {
			String port = cur.substring(RECV_OPT.length()+1);
			if (port.length() == 0) {
			    showUsage("Must specify port after '" + cur + "'");
			} else {
			    s.setInt(HRParams.RECEIVE_PORT,Integer.parseInt(port));
			}
		    }
		    s.setBool(HRParams.RECEIVE,true);
		} else if (cur.equals("-v")) {
		    verbose=true;
		    Util.err("Verbose mode");
		} else if (cur.equals("-debug")) {
		    debug=true;
		} else if (file==null) {
		    file = cur;
		} else {
		    showUsage("Option unexpected :'"
			+ cur + "'");
		}
	    }
	    // Verbose and the filename are stored only after the loop, so HRManager.verbose() and the
	    // FILENAME read in run see the final values.
	    s.setBool(HRParams.VERBOSE,verbose);
	    s.setString(HRParams.FILENAME,file);

	    Debug.set(debug,verbose);
	    Debug.out("DEBUG mode");
	    Util.err();

	    // A run needs either a filename or receive mode; with neither, usage is shown and the
	    // process exits.
	    if (file==null && !s.getBool(HRParams.RECEIVE)) showUsage();
	} catch (Exception e) {
	    // verbose reflects only the options parsed before the failure.
	    if (verbose) {
	    	e.printStackTrace();
	    }
	    showUsage("\nPossible Usage Error. '" + e + "'");
	}
    }

    /**
     * Never returns, because the no-argument showUsage it calls ends the process.
     */
    static void showUsage(String prompt) {
        Util.err(prompt + "\n");
        showUsage();
    }

    /**
     * Always ends the process with status 2. The port shown is whatever RECEIVE_PORT holds at that
     * moment, so it already reflects a parsed "-receive:nnn".
     */
    static void showUsage() {
	int port = HRManager.getSettings().getInt(HRParams.RECEIVE_PORT);
        Util.err(
	"Usage: java -jar <HR.jar> [opts] <filename> [opts]"
	+ "\n\n"
	+ "\topts are:\n"
	+ "\n"
	+ "\t-e <encoding> - file encoding (use ISO8859_1 for ASCII on OS/390)\n"
	+ "\t-batch        - batch/vanilla/auto HeapRoots mode\n"
	+ "\t-v            - verbose mode\n"
	+ "\t-receive      - receive dump from network on port " + port
				+ " rather than from disk\n"
	+ "\t-receive:nnn  - as above but use port 'nnn' instead of default,\n"
	+ "\b"
	+ "\n\tSupported file format extensions are (in order of preference):\n\n"
	+ DumpInput.showFormats(20,69).indent(10).toStringLines()
	+ "\n"
	+ "\n\t(*) indicates that format can be received across network."
	+ "\n"
	+ "\n\tComments, Bugs, Ideas welcome on the discussion forum at"
	+ "\n\t" + Launcher.CONTACT
	);
	// Status 2 separates usage errors from load and fatal failures, which exit with 1.
	System.exit(2);
    }

}
