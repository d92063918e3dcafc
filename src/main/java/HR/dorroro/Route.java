/*
 * Finds a chain of references between a source and a target object and prints it as a table.
 * promptForParameters splits "0xsrc 0xtgt" or prompts for the missing address, checking each one
 * through setObject and storing it in params. An argument not starting with 0x is taken instead as
 * a display range, and the addresses stored for the last query are kept. runImpl resolves both
 * addresses, asks HRProcess.findRoute for the path using the FOLLOW_SOFT setting, and prints the
 * steps inside the range through the row builder set in runImpl.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRProcess;
import HR.welnezo.BoolType;
import HR.welnezo.IntArray;
import HR.welnezo.IntRange;
import HR.welnezo.StringArray;
import HR.welnezo.StringType;
import HR.welnezo.Table;
import HR.welnezo.TableRowBuilder;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Util;

/**
 * Finds a route of references from one object to another.
 */
public class Route extends Feature
{
   private static final String copyright = "Copyright (c) Example Org 2003. All rights reserved.";
   /**
    * Index lookups return these for an address with no object; setObject rejects both.
    */
   private static final int NUL_REF = -1;
   private static final int BAD_REF = -2;
    
   static final int ADR_SINGLE   = 20;
   static final int FOLLOW_SOFT  = 21;
   /**
    * Parameter keys; ADR_TARGET is far from the others so it cannot clash with other keys in the
    * same table.
    */
   static final int ADR_TARGET   = 1001;
   

   // Columns
    static final int ID_ADDR    = 2;
    static final int ID_NAME    = 11;
    static final int ID_REFS    = 10;
    
    /**
     * Made fresh in runImpl, so printObj only works while runImpl is running.
     */
    TableRowBuilder tr; // stored row for displaying
    
    public  String toString() { return "Route/Path finder"; }
    public  String getDescription() { return "Locates a route/path between two objects if one exists."; }
    public StringArray getHelpDesc(int splitwidth, int linewidth)
    {
        return new StringArray(
               "This command shows the route from one object to another "+
               "if it exists.\n\n"+
               "You can chose to follow non-Strong references in the settings "+
               "(run '? r').\n"+
               "A selected range of the route is shown if it is very long.\n").wordWrapIntoLines(linewidth);          
    }
    public StringArray getHelpExamples(int splitwidth, int linewidth)
    {
        StringArray left = new StringArray(new String[] {
          "r 0xsrc 0xtgt", "r",  "r 0xsrc", "r 1-10", "r -50"});
        StringArray right = new StringArray(new String[] {
          "Show route from 0xsrc to 0xtgt", 
          "Prompt for 'source' and 'target' objects", 
          "Show route from 0xsrc and prompt for target object",
          "Show first 10 steps of last path from previous query", 
          "Show first 50 ..."
          });
         return left.addToRightSideWrap(right, splitwidth, linewidth);
    }
    public StringArray getCommands() { return new StringArray("r 0xsrc 0xtgt"); }
   public String getPrompt() { return null; }

    public boolean canPromptForSettings() {return true; }
    public void    promptForSettings() 
    { 
        settings.promptBool(FOLLOW_SOFT, "Follow soft,weak & phantom references ?"); 
    }
    
    public void reset() throws Exception
    {
       super.reset();
       Debug.out("Route.reset()");
       // Params are rebuilt on every reset with defaults copied from the manager, so earlier
       // addresses and ranges are lost.
       params = new HRParams
       (
           new int[]          { HRParams.DIS_RNG, ADR_SINGLE,  ADR_TARGET }
       );
       params.copyValues(manager.getDefaults());
       Debug.out(manager.getDefaults());
       // Replaces any copied target with an empty string value, so a reset never keeps a target.
       params.set(ADR_TARGET, new StringType());
    }
    
   //------------------------------------------------------------------------------------------------
   // INIT
   //------------------------------------------------------------------------------------------------
   public void init(HRManager m) throws Exception
   {
      super.init(m); 
      // Following soft, weak and phantom references is on unless the setting is changed.
      settings = new HRParams
      (
         new int[]          { FOLLOW_SOFT },
         new TypeWrapper[] {new BoolType(true)}
      );
   }
    
  protected boolean promptForParameters()
   {
      // BOTH ARGUMENTS
      String from = null, to = null;
         
      // CASE ARGUMENTS
      Debug.out(params);
            if (arg != null)
        {
           // A non-address argument such as "1-10" only sets the display range; returning true
           // here reruns the route with the stored source and target.
           if (!arg.startsWith("0x")) { params.getIntRange(HRParams.DIS_RNG).set(arg); return true; } // range display
  
           // Splits at the first space: "0x10 0x20" gives from "0x10" and to "0x20", and a single
           // address leaves to null so the target is prompted for.
           int i = arg.indexOf(' ');
           if (i == -1) from = arg;
           else { from = arg.substring(0,i); to = arg.substring(i+1).trim();}        // 'to' may be blank
         }
         
      // 'FROM' Object
      boolean res = setObject(from, false); if (!res) return false;
      
      // 'TO' Object        
      res = setObject(to, true);
      out.println();
      return res;
     }    

    /**
     * Sets the source or target object, prompting for it if not given
     */
    private boolean setObject (String existing, boolean to) 
     {
      int ID = to? ADR_TARGET : ADR_SINGLE;
      String which = to? "target": "source";
      
      // A missing address is prompted for, offering the stored value as the default.
      if (existing == null) existing = Util.promptFor("Enter 0x<addr> for "+which+" object",params.getString(ID));
      if (!existing.startsWith("0x")) { Util.err("Must specify format as 0xaddr"); return false; }
            
      // The text is parsed and looked up so that only addresses holding an object are stored.
      int i = state.getIndex(state.parseAddr(existing));
      if ((i == NUL_REF) || (i == BAD_REF)) 
      {
         Util.err("No such object at "+existing);
         return false;
      }
            
        // The address is kept as text; runImpl parses it again through getAddress.
        params.setString(ID, existing);
        return true;
      }

    private void printObj(int index)
    {
       // Cleared first so a field from the previous row never shows in this one.
       tr.clearRow();
       tr.addData(ID_ADDR, state.disAddrAt(index));
       tr.addData(ID_NAME, state.disNameAt(index));
       tr.addData(ID_REFS, state.disNumRefsAt(index));
       tr.printRow();
    }
    public void runImpl()
    {
      Table t = HRManager.getColumns(new int[] {ID_ADDR, ID_REFS,ID_NAME});
             tr = new TableRowBuilder(t, HRManager.LW(), out);
      
        IntRange range = params.getIntRange(HRParams.DIS_RNG);
        // Negative indexes cover both NUL_REF and BAD_REF, so either address being bad stops the
        // run.
        int i1 = state.getIntIndex(params.getAddress(ADR_SINGLE));
        int i2 = state.getIntIndex(params.getAddress(ADR_TARGET));
        if ((i1 < 0) ||  (i2 <0)) { Util.err("Invalid object(s) specified"); return; }
      
            out.println ("Use Softlinks      : "+settings.getBool(FOLLOW_SOFT)+
                         "\nFinding route from : "+state.disAddrAndNameAt(i1)+
                         "\n                to : "+state.disAddrAndNameAt(i2)+"\n...");
            // The settings are passed on so the route search can read FOLLOW_SOFT.
            IntArray r = new HRProcess().findRoute(state, i1,i2, settings);
            
            // Path details 
            int plen = r.getUsed();           
            // An empty route array means no route exists.
            if (plen == 0) { out.println("No route found."); return; }
            
            out.println("Path length is "+Util.comma(plen)+"\n");
            
            // INITIAL display first section of route
           if ((plen >  HRManager.getSettings().getInt(HRParams.DEF_PAGE)) && 
                  ((arg == null) ||  arg.startsWith("0x"))) 
            {
               // Asks for a range only on a fresh query with a route longer than one page; a range
               // command already supplied one.
               params.promptDisplayRange();
                 out.println();
               }
        
            tr.printHeaderRow();
            for (int i=0; i<r.getUsed(); i++)
            {
               // Range positions count from 1, so position i+1 is tested.
               if (!range.inRange(i+1)) continue;
               // Prints the array back to front: with plen 5, i=0 prints r.get(4) and i=4 prints
               // r.get(0).
               int k = (plen-i-1);  // reverse order
               printObj(r.get(k));
            }
           // Notes the range used when the first or last step was left out.
           if (!range.inRange(r.getUsed()) || !range.inRange(1)) out.println ("\nDisplayed results : "+range);
     } 
}
