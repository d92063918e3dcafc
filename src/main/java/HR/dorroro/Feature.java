/*
 * Base class for command features, with a static registry of them. The static initializer finds
 * the Feature implementations in this package, and load must run next: it instantiates each one,
 * calls init and then reset, and sorts them by ascending getOrder. The static lookups match a
 * command word against the first word of each feature's command strings. Each run stores the
 * state, process, command, argument and stream in the instance, then lets promptForParameters
 * decide whether runImpl goes ahead.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRProcess;
import HR.norrilor.HRState;
import HR.welnezo.ObjectArray;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.DetectClasses;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.IOException;
import java.io.PrintStream;

public abstract class Feature
{
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    protected static ObjectArray features;
    private static ObjectArray featuresClasses =  null; /* filled in by the static initializer via DetectClasses */
    static String last = "";
    
    /**
     * cmd must be a bare word, because commandAccepted compares it only with the first word of
     * each command string.
     */
    public static boolean commandAcceptedCombined(String cmd)
    {
	// scan though the features looking for one that accepts cmd
	for (int i=0;i<features.getUsed();i++)
	{
		if (((Feature)features.get(i)).commandAccepted(cmd)) return true;
	}
	return false;
    }
	
    /**
     * Returns the earliest match in the sorted list, or null, so when two features share a word
     * the one placed first wins.
     */
    public static Feature featureForCommand(String cmd)
    {
	// scan though the features looking for one that accepts cmd
	for (int i=0;i<features.getUsed();i++)
	{
		Feature f = (Feature)features.get(i);
		if (f.commandAccepted(cmd)) return f;
	}
	return null;
    }

    /**
     * Compares exact runtime classes, so a subclass instance does not match its superclass.
     */
    public static Feature featureForClass(Class feature)
    {
	for (int i = 0; i < features.getUsed(); i++)
	{
		if (features.get(i).getClass() == feature) return (Feature)features.get(i);
	}
	return null;
    }
	
    public static void resetAll() throws Exception
    {
	Debug.out("Feature.ResetAll()");
	// perform reset on all features
	for (int i=0;i<features.getUsed();i++)
	{
		((Feature)features.get(i)).reset();
	}
    }
	
    public static void notifyProcessChangedAll() throws Exception
    {
	Debug.out("Feature.notifyProcessChangedAll()");
	// notify change of process on all features
	for (int i=0;i<features.getUsed();i++)
	{
		((Feature)features.get(i)).notifyProcessChanged();
	}
    }

    /**
     * init runs before reset because reset reads the manager's process. newInstance needs an
     * accessible no-argument constructor, and its exceptions pass to the caller.
     */
    public static void load(HRManager m) throws Exception
    {
	features = new ObjectArray(featuresClasses.getUsed());
	for (int i=0;i<featuresClasses.getUsed();i++)
	{
		Class c = (Class)featuresClasses.get(i);
		Feature f = (Feature)c.newInstance();
		f.init(m);
		f.reset();
		features.push(f);
	}
	// less compares positions inside features itself, so it relies on sort passing indices into
	// this same array.
	features.sort(new Sorting.Comparitor() {
		public boolean less(int i1,int i2) {
			if (((Feature)features.get(i1)).getOrder() < ((Feature)features.get(i2)).getOrder()) return true;
			else return false;
			}
	});
	
    }

    /**
     * Features that return null from getPrompt, such as Batch, Clear and Exit, are left out of the
     * combined prompt.
     */
    public static String getPromptCombined()
    {
	StringArray prompts = new StringArray(features.getUsed());
	for (int i=0;i<features.getUsed();i++)
	{
		Feature f = ((Feature)features.get(i));
		String prompt = f.getPrompt();
		if (prompt != null)
		{
			prompts.push(prompt);
		}
	}
	return prompts.toStringContents(", ", " or ");
    }

    
    /**
     * These values are set on each run before runImpl and keep those values until the next run.
     */
    protected String arg = null;
    protected String cmd = null;
    protected PrintStream out = null;
    HRState state;
    HRProcess process;
    HRManager manager;
    HRParams settings;
    HRParams params;
    /**
     * When true, run first runs the Process feature if no process is loaded.
     */
    boolean needProcess = false;

    public void init(HRManager m) throws Exception
    {
	manager = m;
    }

    void run(HRState s,HRProcess p, String cmd, String arg, PrintStream out) throws Exception
    {
	state = s;
	// A failure of the Process run is printed and not rethrown, and p is read again from the
	// manager.
	if (p == null && needProcess)	// automatic process features
	{
		try
		{
		featureForClass(Process.class).run();
		}
		catch (Exception e) { e.printStackTrace(); }
		p = manager.getProcess();
		Util.err();
	}
	process = p;
	this.arg = arg;
	this.cmd = cmd;
	// A null stream falls back to standard output.
	if (out == null) out = System.out;
	this.out = out;
	Debug.out("Parameters for "+this+" with "+s+","+p+","+cmd+","+arg);
	
	// runImpl runs only when promptForParameters returns true, and last records the command only
	// after runImpl returns normally.
	if (promptForParameters())
	{
		Debug.out("Running "+this);
		runImpl();
		last=this.cmd;
	}
    }

    /**
     * The forms without a command use the first string from getCommands as cmd.
     */
    public void run() throws Exception
    {
	run(getCommands().get(0),null);
    }
    public void run(PrintStream out) throws Exception
    {
	run(getCommands().get(0),null,out);
    }
    public void run(String cmd, String arg) throws Exception
    {
	run(manager.getState(),manager.getProcess(),cmd,arg,null);
    }
    public void run(String cmd, String arg, PrintStream out) throws Exception
    {
	run(manager.getState(),manager.getProcess(),cmd,arg,out);
    }
    public int getOrder() { return 0; }	// features are listed in ascending order
    public boolean canPromptForSettings() { return false; }
    public void promptForSettings() { }

    protected boolean promptForParameters()
    {
    	return true;
    }

    public HRParams getParams() { return params; }
    public HRParams getSettings() { return settings; }

    public boolean showOnHelp()
    {
	return true;
    }

    StringArray getHelpExamples(int splitwidth, int linewidth)
    {
	return null;
    }

    StringArray getHelpDesc(int splitwidth, int linewidth)
    {
	return null;
    }

    /**
     * The widths 10 and 20 only serve this probe; only whether the result is null matters.
     */
    public boolean hasFullHelp()
    {
	if (getFullHelp(10,20) != null) return true;
	else return false;
    }

    public String getFullHelp(int splitwidth, int linewidth)
    {
	StringArray res = new StringArray(true);
	StringArray d = getHelpDesc(splitwidth, linewidth);
	StringArray e = getHelpExamples(splitwidth, linewidth);

	// Null only when there is neither a description nor examples.
	if (d == null && e == null) return null;
	if (d != null) res.push(d);
	if (e != null)
	{
		res.push("\nParameters examples :\n");	// CRs before these
		res.push(e);
	}
	
	return res.toStringLines();
    }

    public String getPrompt()
    {
	// default prompt lists the accepted commands
        return getCommands().toStringContents(", ");
    }

    public String getCommandUsage()
    {
    	return getCommands().toStringContents("/");
    }

    /**
     * For example, " g 1-50 " is trimmed to "g 1-50" and split at the first space into "g";
     * getOptionPortion gives "1-50", or null when there is no space.
     */
    public String getCommandPortion(String cmd)
    {
    	cmd = cmd.trim();
	int firstspace = cmd.indexOf(' ');
	if (firstspace == -1) return cmd;
	else return cmd.substring(0,firstspace);
    }

    public String getOptionPortion(String cmd)
    {
    	cmd = cmd.trim();
	int firstspace = cmd.indexOf(' ');
	if (firstspace == -1) return null;
	else return cmd.substring(firstspace+1);
    }

    public boolean commandAccepted(String cmd)
    {
	StringArray cmds = getCommands();
	for (int i=0;i<cmds.getUsed();i++)
	{
		String valid = getCommandPortion(cmds.get(i));
		if (valid.equals(cmd)) return true;
	}
	return false;
    }

    abstract void runImpl() throws Exception;
    public StringArray getCommands()
    {
	// For example, a subclass named Foo with the default toString gets the single command "foo".
	return new StringArray(toString().toLowerCase());	// default command strings is the classname toLowerCase()
    }
    public String toString()
    {
	String name = getClass().getName();
	return name.substring(name.lastIndexOf(".")+1);
    }

    public abstract String getDescription();

    /**
     * Both only refresh the cached process, and subclasses extend them by calling super.
     */
    public void reset() throws Exception { process=manager.getProcess(); }
    public void notifyProcessChanged() throws Exception { process=manager.getProcess(); }

static {
	// Runs when the class is first used. An IOException is printed and leaves featuresClasses
	// null.
	Class feature = Feature.class;
	try
	{
		Feature.featuresClasses = DetectClasses.getImplementations(feature,feature.getPackage(),HRManager.verbose());
	}
	catch (IOException e) { e.printStackTrace(); }
	
	}	

}
