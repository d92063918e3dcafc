/*
 * Runs the dump-processing step and hands its result to the manager and the other features.
 * promptForParameters checks an optional '0x' start address against the dump and stores it in
 * settings. For a command starting with 'k' it also requires that address, for a keep-alive
 * calculation. runImpl first clears any earlier result through reset. It then runs a new HRProcess
 * with these settings, installs it with the manager, notifies the features and prints statistics.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRProcess;
import HR.welnezo.BoolType;
import HR.welnezo.StringArray;
import HR.welnezo.StringType;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Util;

/**
 * Process feature.
 */

public class Process extends Feature {

  private static final String copyright = "Copyright (c) Example Corp 2003. All rights reserved.";


  void runImpl() throws Exception {
    // reset also sets the manager's process to null, so there is no process installed until the
    // new one is set below.
    reset(); // removes all processing data nicely.
    HRProcess temp = new HRProcess();
    // Run the process - this is the important part!
    temp.run(state,settings,out);

    // install the new result, tell all features, then show stats
    manager.setProcess(temp);
    // The manager holds the new result before the notification; this feature's own process field
    // is set only afterwards.
    notifyProcessChangedAll();
    process = temp;
    manager.showStats(out);
  }


  protected boolean promptForParameters() {
    String addr = null;
    if (arg == null) {
      // With no argument the start address goes back to '-', the value init gives it, so an
      // address from an earlier run isn't reused.
      settings.setString(HRParams.ADR_SINGLE,"-");
    } else {
      // Only the '0x' prefix is checked here; whether an object lies at that address is checked
      // next.
      if (!arg.startsWith("0x")) {
        Util.err("Invalid argument, must be of form '0xaddr'.");
        return false;
      } else {
        settings.setString(HRParams.ADR_SINGLE,arg);
        // NUL_REF or BAD_REF means no object lies at that address, and processing is refused.
        int ind = state.getIntIndex(settings.getAddress(HRParams.ADR_SINGLE));
        if ((ind == HRManager.NUL_REF) || (ind == HRManager.BAD_REF)) {
          Util.err("No object at "+arg);
          return false;
        }
        // addr is set only when a valid object address was given; it labels the messages below
        // with the object's name and tells the keep-alive check an address exists.
        addr = arg+" '"+state.disNameAt(ind)+"'";
      }
    }
    // Any command starting with 'k', such as 'k 0x600' or 'keep 0x600', asks for keep-alive.
    // KEEP_ALIVE is written on every call, so an earlier true value never carries over.
    boolean keepalive = cmd!=null && cmd.startsWith("k");
    settings.setBool(KEEP_ALIVE,keepalive);
    if (keepalive) {
      if (addr==null) {
        Util.err("Need to specify address as parameter for keep-alive calculation");
        return false;
      } else {
        out.println("Calculating keep-alive size of "+addr+" ...\n");
      }
    } else if (addr != null) out.println("Processing from "+addr+" ...\n");
    return true;
  }

  public void reset() throws Exception {
    Debug.out("Process.reset(), p:"+process);
    // process is null when nothing has been processed yet; the statics and the manager's process
    // are cleared either way.
    if (process != null) { //proper reset
      process.reset();
    }
    HRProcess.resetStatics();
    manager.setProcess(null);
    super.reset();
  }

  public int getOrder() {
    return 10;
  }

  public void init(HRManager m) throws Exception {
    super.init(m);
    // FOLLOW_SOFT defaults to true, the start address to '-' and KEEP_ALIVE to false.
    settings = new HRParams(
                            new int[]     {FOLLOW_SOFT,HRParams.ADR_SINGLE,KEEP_ALIVE},
                            new TypeWrapper[]{new BoolType(true),new StringType("-"),new BoolType(false)}
                            );
  }

  public boolean canPromptForSettings() {
    return true;
  }

  public void promptForSettings() {
    settings.promptBool(FOLLOW_SOFT,"Follow soft,weak & phantom references ?");
    HRProcess.getColumns().promptForConfiguration("Select data to store (more data increaes memory usage)");
  }

  //============= parameters =================
  public static final int
      FOLLOW_SOFT=21,
      KEEP_ALIVE = 1001;

  public StringArray getCommands() {
    return new StringArray(new String[] {"p","p 0xaddr","k 0xaddr"});
  }

  public String getPrompt() {
    // Returns the first listed command, 'p'.
    return getCommands().get(0);
  }


  public String toString() {
    return "Process";
  }

  public String getDescription() {
    return "Process the dump from 'roots', calculating statistics.";
  }

  StringArray getHelpDesc(int splitwidth, int linewidth) {
    return new StringArray(
    "This feature involves searching from each root in the graph."+
    " Use 'p 0xaddr' to start processing from 0xaddr so that it gets "+
    "bias when owning objects. After this the set of objects whose root-owner is 0xaddr is "+
    "all the objects reachable from 0xaddr. "+
    "\n\nUse 'k 0xaddr' to process the keep-alive size of 0xaddr. This starts the same as 'p 0xaddr'. "+
    "but then objects reachable by other roots, but not thru' 0xaddr, are set "+
    "to be no longer owned by 0xaddr. This means that objects root-owned by 0xaddr"+
    " are then all only reachable by passing thru' 0xaddr.\n"+
    "Note that each command overrides all previous results.\n\n"+
    "See HTML help for full explanation."
    ).wordWrapIntoLines(linewidth);
   }

   public StringArray getHelpExamples(int splitwidth, int linewidth) {
    StringArray left = new StringArray( new String[] {
      "p"           ,
      "process 0x400"        ,
      "keep 0x600"
    });
    StringArray right = new StringArray( new String[] {
      "Process starting from lowest-addressed 'pure root' (default)",
      "Process starting from 0x400",
      "Make 0x600 own exactly those objects it keeps alive"
    });
    return left.addToRightSideWrap(right,splitwidth,linewidth);
  }


}
