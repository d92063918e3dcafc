/*
 * Lists heap-dump objects as a table, filtered by name, flag, address range, type and root owner,
 * and trimmed to a display range. reset builds the column table and the filter and range
 * parameters. promptForParameters fills those parameters and calls setupColumns, which decides the
 * visible columns and refuses a sort key whose column can't be shown. runImpl sorts and prints.
 * Sorting reorders a SortIndex held in the hidden index column, and the table's data swapper moves
 * the other columns in step. sortKey remembers the last sort, so a repeated request is skipped
 * until notifyProcessChanged clears it.
 */
package HR.dorroro;

import HR.WeldaVel.SortIndex;
import HR.valbefen.IndexFilterAnd;
import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRProcess;
import HR.welnezo.BoolType;
import HR.welnezo.IntRange;
import HR.welnezo.IntType;
import HR.welnezo.StringArray;
import HR.welnezo.Table;
import HR.welnezo.TableCol;
import HR.welnezo.TableRowBuilder;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

/**
 * Lists objects in the dump.
 *
 */

public class ObjectsDump extends SortableFeature {

  private static final String copyright = "Copyright (c) Example Corp 2003. All rights reserved.";


  public int getOrder() {
    return -2;
  }

  public String getDescription() {
    return "Searching and Listing of objects.";
  }

  public String toString() {
    return "Objects Dump";
  }

  public StringArray getHelpTop() {
    return  new StringArray(
      "This feature displays all or a selected range of objects in the dump."+
      " You can sort the list in a few different orders depending on the data available,"+
      " for example if the dump is processed then you may be able to sort by subtree size or # of descendents.\n\n"+
      "If you don't give any arguments you will be prompted to specify:-"+
      "\n-    a name to filter on"+
      "\n-    a flag to filter on if the dump has flags"+
      "\n-    a type (root,non-root etc.) selection, if processed"+
      "\n-    a root owner of objects to show, if processed"+
      "\n-    an address range"+
      "\n-    a display range"+
      "\n\nThe default settings will not filter any objects by type, name or address and"+
      " so all objects are considered for display. By default only a certain range of lines"+
      " (the 'display range') of the table are shown - to prevent a seemingly endless listing"+
      " on your display.\n\n"+
      "You can optionally specify an argument (see below) which can be a line display range,"+
      " an address range, or a name to filter on. If you specify an argument then"+
      " no other prompting occurs.\n\n"+
      "You can toggle whether to show each object's references and which columns"+
      " to display by running setup on this feature ('? o')."
      );
  }


   /**
    * Pairs each example command with its explanation, placing the explanations to the right of
    * splitwidth and wrapping them within linewidth.
    */
   public StringArray getHelpExamples(int splitwidth, int linewidth) {
     StringArray left = new StringArray( new String[] {
       "o"       ,
       "o 0x400-",
       "o 200-"  ,
       "o str"  ,
     });
     StringArray right = new StringArray( new String[] {
       "Prompts for parameters, then shows table.",
       "Shows previous table, but only include objects with address at least 0x400.",
       "Shows lines 200 onwards of previous table. This could be a lot!",
       "Filter for objects with names containing 'str'.",
     });
     return left.addToRightSideWrap(right,splitwidth,linewidth);

   }

  public boolean canPromptForSettings() {
    return true;
  }

  protected String getCmdPrefix() {
    return "o";
  }

  protected int defaultSortID() {
    return ID_ADDR;
  }

  //===========================================================

  public static final int
                            SHOW_REFS=1001,
                            REFS_LIM=1002
                            ;

    /**
     * Creates this feature's own settings, kept separate from the listing parameters that reset
     * builds.
     */
    public void init(HRManager m) throws Exception {
      super.init(m);
      // SHOW_REFS defaults to the BoolType() default and REFS_LIM to 10. Their IDs (1001, 1002)
      // keep them apart from the listing parameters DIS_RNG to ROOT_OWN.
      settings = new HRParams(
        new int[]{  SHOW_REFS,    REFS_LIM},
        new TypeWrapper[]{new BoolType(),  new IntType(10)}
      );
    }

  /**
   * Hidden column whose data is the SortIndex; runImpl creates that data on first use from the
   * object count.
   */
  TableCol index;

  //=============================================
  static final int
    ID_INDEX =13,
    ID_OLD  = 0,
    ID_TYPE = 1,
    ID_ADDR = 2,
    ID_FLAGS= 3,
    ID_SIZE = 4,
    ID_ROOTO= 5,
    ID_PARENT=14,
    ID_EXACT= 6,
    ID_TOTAL= 7,
    ID_DESC = 8,
    ID_DEPTH= 9,
    ID_REFS =10,
    ID_NAME =11
  ;



  public void reset() throws Exception {
    super.reset();
    /** Which columns are visible is decided in setupColumns before each listing,
        so only the relevant ones are shown.
    */
    data = HRManager.getColumns( new int[] {
      ID_TYPE,
      ID_ADDR,
      ID_SIZE,
      ID_FLAGS,
      ID_ROOTO,
      ID_PARENT,
      ID_TOTAL,
      ID_DESC,
      ID_DEPTH,
      ID_EXACT,
      ID_NAME,
      ID_INDEX, //hide last
      });
    // Indexed directly by column ID, so a length of 11 covers IDs 0 to 10; ID_NAME (11), ID_INDEX
    // (13) and ID_PARENT (14) are not marked sortable.
    boolean[] sortables = new boolean[11];
    sortables[ID_TYPE] = true;
    sortables[ID_ADDR] = true;
    sortables[ID_EXACT] = true;
    sortables[ID_TOTAL] = true;
    sortables[ID_DESC] = true;
    sortables[ID_REFS] = true;
    data.setSortables(sortables);
    // The index column is kept out of user column configuration; setupColumns hides it on every
    // listing instead.
    index = data.getColumnByID(ID_INDEX);
    index.setSwitchable(false);

    // the exact size column is kept switched off and can't be switched by the user
    data.getColumnByID(ID_EXACT).setSwitchable(false);
    data.getColumnByID(ID_EXACT).setSwitchedOn(false);

    // filter and range parameters
    // -----------------------------
    params = new HRParams(new int[] {
      HRParams.NAME_FTR,
      HRParams.FLAG_FTR,
      HRParams.TYPE_SEL,
      HRParams.ADR_RNG,
      HRParams.DIS_RNG,
      HRParams.ROOT_OWN,
      });
    // Starts from the manager's defaults, so each reset drops filters and ranges left over from
    // earlier listings.
    params.copyValues(manager.getDefaults());
    if (Debug.isVerbose()) {
      Debug.out("Objects table:\n"+data+
                        "\nParams:\n"+params);
    }
  }

  public void notifyProcessChanged() throws Exception {
    super.notifyProcessChanged();
    // Setting sortKey to ID_OLD makes the next sort by any other key run again, because new
    // process data can change the order.
    sortKey = ID_OLD;
  }

  public void promptForSettings() {
    settings.promptBool(SHOW_REFS,"Show references of each object ?                           ");
    // A negative limit is passed unchanged to disRefsAt when references are printed in showObjs.
    settings.promptInt(REFS_LIM,"Max number of refs to show (or -ve for unlimited)          ");
    data.promptForConfiguration("Select display columns (the available subset will display)");
  }

  public boolean promptForParameters() {
    // Returns false before any prompting when the requested sort column can't be shown, so no
    // parameters change.
    if (! setupColumns()) return false;
    if (arg == null) {
      params.promptFilterName();
      if(state.hasFlags())     params.promptFilterFlag();
      if(process!=null) params.promptTypeSelection();
      if(process!=null) params.promptRootOwner();
      boolean okay = params.promptAddressRange();
      if (!okay) return false;
      params.promptDisplayRange();
    } else if (arg.indexOf("0x")!=-1) {
      params.getStringRange(HRParams.ADR_RNG).set(arg);
    } else if (arg.indexOf('-') != -1) {
      params.getIntRange(HRParams.DIS_RNG).set(arg);
    } else if (arg.length() > 0) params.setString(HRParams.NAME_FTR,arg);
   return true;
  }

  private boolean setupColumns() {
    // first make ALL columns visible
    data.setColumnsVisible(data.getAllIDs(),true);
    // then hide the ones that don't apply.
    index.setVisible(false);
    data.getColumnByID(ID_FLAGS).setVisible(state.hasFlags());
    // Root owner, parent and type exist only after processing.
    boolean b = process!=null; // is processed ?
    data.setColumnsVisible(new int[] {ID_ROOTO, ID_PARENT, ID_TYPE},b);
    // Total size, descendants and depth need a processed dump and also need the process step to
    // have stored that column.
    data.getColumnByID(ID_TOTAL).setVisible(b && HRProcess.getColumnVisible(ID_TOTAL)); // can sort by this
    data.getColumnByID(ID_DESC ).setVisible(b && HRProcess.getColumnVisible(ID_DESC));  // still not neccesarily visible
    data.getColumnByID(ID_DEPTH).setVisible(b && HRProcess.getColumnVisible(ID_DEPTH)); // still not neccesarily visible

    // The sort column comes from the command that invoked the feature and must still be visible
    // after the steps above, or the listing is refused with a reason.
    TableCol sort = data.getColumnByID(getSortKeyIDFromName(getSortNameFromCmd(cmd)));
    if (!sort.getVisible()) {
      if (process == null) Util.err("To sort by '"+sort.getName()+"' you need to process. "+
                                            "(Check setup with '? p' and then 'p' to re-process.)");
      else
        if (!HRProcess.getColumnVisible(sort.getID())) Util.err("Data '"+sort.getName()+"' is unavailable. "+
                                                                        "(Check setup with '? p' and then 'p' to re-process.)");

      return false;
    }
    // now turn off all switched-off columns
    data.setColumnsVisible(data.getColumnsFiltered(data.getAllIDs(),
                                                   TableCol.getFilterSwitchedOn().invert()),
                           false);
    // flags column is one wider than the longest flag, leaving a space before the next column
    data.getColumnByID(ID_FLAGS).setWidth(state.getMaxFlagLength()+1);
    return true;
  }


  void runImpl() { // sort, then show
    // A new row builder on each run picks up the current line width and the columns setupColumns
    // left visible.
    tr = new TableRowBuilder(data,HRManager.LW(),out);
    // The index is built once in its default order over all objects; later sorts reorder this same
    // index in place.
    if (index.getData() == null)
      index.setData(SortIndex.constructWithDefaultOrder(state.numObjs()));
    sort(cmd);
    showObjs();
  }

  protected void sort(int keyID) {
    Debug.out("Request to sort by ID "+keyID+" current="+sortKey);
    // A repeated key returns early because the index is already in that order;
    // notifyProcessChanged sets sortKey to ID_OLD to force the next sort.
    if (keyID == sortKey) return;
    sortKey = keyID;
    out.println("Sorting by "+getSortName(keyID)+" ... ");
    /** The comparitor sorts the SortIndex, and the data swapper keeps
     * the table's columns in the same order.
     */
    SortIndex ind = (SortIndex) index.getData();
    // Covers every used entry of the index, comparing with a comparator built for the current
    // state, process and key.
    Sorting.quickSort(0,ind.getUsed(),
                      ind.getComparitor(state,process,keyID),
                      data.getDataSwapper(),out);  // if data moves, index moves too
  }

  /**
   * The parameter shadows the index field and holds an object's true index, not a row position.
   * Process columns are filled only when the dump is processed, and total size, descendants and
   * depth only when visible.
   */
  private void printObj(int index) {
    tr.clearRow();
    tr.addData(ID_ADDR, state.disAddrAt(index));
    tr.addData(ID_SIZE, state.disSizeAt(index));
    tr.addData(ID_NAME, state.disNameAt(index));
    if (state.hasFlags()) tr.addData(ID_FLAGS, state.disFlagAt(index));
    if (process != null) {
      tr.addData(ID_TYPE,   process.disTypeAt(index));
      tr.addData(ID_ROOTO,  process.disRootOwnerAt(index));
      tr.addData(ID_PARENT, process.disParentAt(index));
      tr.addData(ID_EXACT,  process.disExactAt(index));
      if (data.getColumnByID(ID_TOTAL).getVisible()) tr.addData(ID_TOTAL, process.disTotalSizeAt(index));
      if (data.getColumnByID(ID_DESC ).getVisible()) tr.addData(ID_DESC,  process.disDescAt(index));
      if (data.getColumnByID(ID_DEPTH).getVisible()) tr.addData(ID_DEPTH, process.disDepthAt(index));
    }
    tr.printRow();
  }

  void showObjs() {
    SortIndex ind = (SortIndex) index.getData();
    Debug.out(data);
    int found = 0;
    long tsize=0;
    long tssize=0;
    long tdesc=0;
    // The display range counts matching objects starting from 1, not positions in the sorted
    // index.
    IntRange range = params.getIntRange(HRParams.DIS_RNG);
    // combine all the active filters
    IndexFilterAnd filter = new IndexFilterAnd();
    filter.addFilter(state.getFilterAddrInRange(params.getStringRange(HRParams.ADR_RNG)));
    filter.addFilter(state.getFilterName(params.getString(HRParams.NAME_FTR)));
    filter.addFilter(state.getFilterFlag(params.getString(HRParams.FLAG_FTR)));
    if (process != null) {
      filter.addFilter(process.getFilterType(params.getString(HRParams.TYPE_SEL)));
      filter.addFilter(process.getFilterRootOwner(params.getString(HRParams.ROOT_OWN)));
    }
    out.println("Showing "+(filter.isIdentity() ? "all objects" :
                            "objects whose "+filter.toString())+
                    ", sorted by "+getSortName(sortKey)+".");
    out.println();
    tr.printHeaderRow();

    // Cached for the loop; these columns can only be visible after processing, so process is
    // non-null wherever they are summed.
    boolean ta = data.getColumnByID(ID_TOTAL).getVisible();
    boolean da = data.getColumnByID(ID_DESC).getVisible();

    // Walks objects in sorted order. Every match adds to the totals, but only matches whose
    // running count falls in the display range are printed. For example, with range '200-' the
    // first 199 matches are summed but not shown.
    for (int i = 0; i < ind.getUsed(); i++) {
      int trueIndex = ind.get(i);
      if (filter.match(trueIndex)) {
        tsize+=state.getSizeTrueAt(trueIndex);
        if (ta) tssize+=process.getTotalSizeAt(trueIndex);
        if (da) tdesc+=process.getDescAt(trueIndex);
        found++;
        if (range.inRange(found)) {
          printObj(trueIndex);
          if (settings.getBool(SHOW_REFS))
            out.println(state.disRefsAt(trueIndex,settings.getInt(REFS_LIM)));
        }
      }
    }
    // The 'Displayed results' line is left out only when both match 1 and the last match count are
    // in range. With zero matches the test uses inRange(0).
    out.println((range.inRange(found) && range.inRange(1) ? "" :
                "\nDisplayed results  : "+range)+
                "\nMatched objects    : "+Util.comma(found)+" / "+Util.comma(state.numObjs())+
                "\nTotal Size         : "+Util.comma(tsize )+" / "+Util.comma(state.getTotalHeapUsage())+
                (ta?"\nTotal Subtree Size : "+Util.comma(tssize):"")+
                (da?"\nTotal Descendants  : "+Util.comma(tdesc):"")
                );

  }

}
