/*
 * Prints an indented text tree of the object graph, starting from every root or from one chosen
 * object. promptForParameters reads the command argument to set the sort column, size threshold,
 * depth limit and start address, or works the threshold out from a wanted object count. runImpl
 * then calls showRoots, which joins a total-size filter and a depth filter, prints a header and
 * passes an ExploreController to HRProcess.explore. That controller gives the starting objects,
 * prints one line per visited object, returns the sorted children to expand and reports filtered
 * children and final counts. reset must have built the column table before prompting, because
 * promptForParameters reads sortShort and the fallback sort from it.
 */
package HR.dorroro;

import HR.WeldaVel.SortIndex;
import HR.valbefen.ExploreFilter;
import HR.valbefen.ExploreFilterAnd;
import HR.norrilor.ExploreController;
import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRProcess;
import HR.welnezo.BoolType;
import HR.welnezo.IntArray;
import HR.welnezo.IntType;
import HR.welnezo.StringArray;
import HR.welnezo.StringType;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Util;

/**
 * Lists reachable objects, optionally limited to a single object.
 */
public class RootsDump extends SortableFeature
{
    private static final String copyright = "Copyright (c) Example Org 2003. All rights reserved.";

    /**
     * Column IDs used both for the table built in reset and as sort keys; whether ID_TOTAL has
     * been processed decides if totals are shown at all.
     */
    final static int ID_TOTAL = 7;
    final static int ID_DESC  = 8;
    final static int ID_DEPTH = 9;
    
    /**
     * Setting keys start above SAFE so they stay distinct from ADR_SINGLE, the start address,
     * which shares the params table with THRESH_SIZE and MAX_DEPTH.
     */
    final static int THRESH_SIZE      = HRParams.SAFE+1; // integer
    /**
     * A negative depth turns the depth filter in showRoots into an identity filter, so every level
     * passes.
     */
    final static int MAX_DEPTH        = HRParams.SAFE+2; // integer
    /**
     * Caps the indent width computed in indent(), so deep levels stop moving right.
     */
    final static int MAX_INDENT       = HRParams.SAFE+3; // integer
    /**
     * When true, children that are referenced but owned by a different parent are counted rather
     * than printed or expanded.
     */
    final static int PRUNE            = HRParams.SAFE+4; // algorithm
    /**
     * When false, visitObjectEnd prints nothing about children that failed the filter.
     */
    final static int NOTIFY_FLTR      = HRParams.SAFE+5; // print number filtered
    
    /**
     * Copied from settings in both reset and runImpl, so a changed MAX_INDENT setting takes effect
     * on the next run.
     */
    private int maxindent;
    /**
     * Set in promptForParameters; it gates the threshold prompt, the auto mode, the size filter
     * and the printed total-size.
     */
    private boolean totals;            // Do we have totals 
    /**
     * Only assigned when a sort key exists, and only printed when sorting by ID_DESC or ID_DEPTH.
     */
    private String sortShort;          // optional short e.g. ":" to print before sort value

    /**
     * Index lookups return these for an address with no object; showRoots stops when it sees
     * either.
     */
    private static final int NUL_REF = -1;
    private static final int BAD_REF = -2;
    
    public   int getOrder() { return 11; }

    private void promptThreshold() { params.promptInt(THRESH_SIZE, "Enter size threshold in bytes");}
    private void promptMaxDepth()  { params.promptInt(MAX_DEPTH,   "Enter max depth or -ve for unlimited");}
    public  String toString() {return "Dump from Roots";}
    public  String getDescription() { return "Textual interpretation of graph from Roots.";}
    /**
     * Command letter matching the "d ..." forms listed in getHelpExamples.
     */
    protected String getCmdPrefix() { return "d"; }

    //------------------------------------------------------------------------------------------------
    // HELP
    //------------------------------------------------------------------------------------------------
    public StringArray getHelpTop() 
    {
       return new StringArray(
       "By default a formatted display of objects referenced from the 'roots' is displayed "+
       "(optionally from a single object).\n\n"+
       "Each successive level of references (going deeper into graph) is indented. "+
       "A depth threshold can be specified to limit the number of levels. "+
       "A size threshold can be specified to only show objects over a certain total-size.\n\n"+
       "The following line shows a root-level (level <0>) object at 0x00555a30, "+
       "with total-size of about 70m and individual size 248 bytes which is the "+
       "static 'java.lang.system' class. It references a 'SecurityManager' instance, plus "+
       "4 other children below the size threshold :\n\n"+
       "-\t<0> [70,907,808] 0x00555a30 [248] class java/lang/System\n"+
       "-\t<1>   [70,864,592] 0x10919f58 [24] com/ibm/ejs/security/SecurityManager\n"+
       "-\t      - 4 children of 0x00555a30 filtered.\n\n"+
       "By default the children are sorted by total-size. "+
       "Here, I have sorted by 'max-depth' and this 'Finalizer' is at the top of a very deep "+
       "chain (3,070 deep):\n\n"+
       "-\t<0> [8,380,272 m:3,070] 0x101963d0 [32] java/lang/ref/Finalizer"
       );
    }
    public StringArray getHelpExamples(int splitwidth, int linewidth)
    {
        // The entries in left and right pair up by position, so each command needs its description
        // at the same index.
        StringArray left = new StringArray(new String[] {
          "d", 
          "d 0x400", 
          "d 1024", 
          "d auto 25",
          "d auto"
        });
        StringArray right = new StringArray(new String[] {
           "Prompts for parameters and then dumps, sorted by total-size.",
           "Dumps with previous/default settings from object at 0x400.", 
           "Dumps, but sets size threshold to 1024.",
           "Dumps, auto-setting threshold to show about 25 objects.",
           "Same as 'd auto 100'."
         });
         return left.addToRightSideWrap(right, splitwidth, linewidth);
    }

    //------------------------------------------------------------------------------------------------
    // INIT 
    //------------------------------------------------------------------------------------------------
    public void init(HRManager m) throws Exception
    {
        // The dump needs processed graph data; runImpl throws while process is still null.
        super.init(m);
        needProcess = true;
        
        // Display settings kept apart from params: indent capped at 32, pruning off,
        // filtered-child notices on.
        settings = new HRParams
        (
           new int[]       { MAX_INDENT,         PRUNE,              NOTIFY_FLTR },
           new TypeWrapper[] { new IntType(32), new BoolType(false),   new BoolType(true)}
        );

        // Per-command defaults: threshold 0x100000 bytes (1,048,576), depth 8, and "-" for the
        // start address, the same value the auto case stores to dump from all roots.
        params = new HRParams
        (
           new int[]          { THRESH_SIZE,         MAX_DEPTH,         HRParams.ADR_SINGLE},
           new TypeWrapper[] {new IntType(0x100000),new IntType(8),     new StringType("-")   }
        );
    }

    //------------------------------------------------------------------------------------------------
    // RUN 
    //------------------------------------------------------------------------------------------------
    void runImpl() throws IllegalAccessException
    {
               
       // Stops before any output if the dump has not been processed yet.
       if ( process == null) throw new IllegalAccessException("Dump not processed.");
         
       // Do it
       maxindent = settings.getInt(MAX_INDENT);
       showRoots(process);  
    }



    
 
    //------------------------------------------------------------------------------------------------
    // RESET 
    //------------------------------------------------------------------------------------------------
    public void reset() throws Exception
    {
       super.reset();
               
       //  columns
       data = HRManager.getColumns(new int[] {ID_TOTAL,ID_DESC,ID_DEPTH});
       // Makes every column sortable so any name can be chosen as the sort key.
       data.setColumnsSortable(data.getAllIDs(), true);
       
       maxindent = settings.getInt(MAX_INDENT);
    } 
        

    /**
     * Gives 1 + min(2*level, maxindent) spaces; with maxindent 32, level 3 gets 7 spaces and level
     * 20 gets 33.
     */
    private String indent(int level) { return Util.repeatChar(' ', 1+Util.least(level*2,maxindent)); }
 
            
    //------------------------------------------------------------------------------------------------
    // PROMPT FOR PARAMETERS
    //------------------------------------------------------------------------------------------------
    protected boolean promptForParameters()
    {       
        // SORTING
        sortKey = getSortKeyIDFromName( getSortNameFromCmd(cmd));            
           // Builds the label printed before the sort value, a space, the column's short name and
           // a colon, as in " m:3,070" from the help text.
           if (sortKey != ID_NULL)   sortShort = " "+data.getColumnByID(sortKey).getShortName()+":"; 
            
        // Check other requirements
        if ( (sortKey != ID_NULL) && !HRProcess.getColumnVisible(sortKey) )
        {
            // If the requested column was not processed, the fallback from defaultSortID is tried;
            // when a fallback exists the method returns false and nothing is dumped, and only when
            // no column is visible does it carry on unsorted.
            Util.err("Do not have '"+getSortName(sortKey)+"' data processed. "+
                      "(Check setup with '? p' and then 'p' to re-process.)");                                           
            sortKey = defaultSortID();
            if (sortKey == ID_NULL) Util.err("Continuing with no sorting ...\n");
            else return false;
        }
        // Must be set before the cases below, which test it for the threshold prompt and the auto
        // mode.
        totals = HRProcess.getColumnVisible(ID_TOTAL);
              
        // CASE MANUAL COMPLETE PROMPTS
        if (arg == null)
        {           
            // The threshold is only asked for when totals exist, since the size filter is dropped
            // without them.
            if (totals) params.promptInt(THRESH_SIZE, "Enter total-size threshold");
            params.promptInt(MAX_DEPTH,  "Enter max depth or -ve for unlimited");
            // Threshold and depth keep their earlier values in the 0x case below; only the start
            // address changes there.
            params.prompt(HRParams.ADR_SINGLE, "Enter 0x<addr> to dump from one address or any value for all roots");
        }
        
        // CASE ADDR
        else if (arg.startsWith("0x")) { params.setString(HRParams.ADR_SINGLE, arg); }
        
        // CASE "auto"
        else if (arg.startsWith("auto")) 
        {
             // Auto mode ranks objects by total size, so it cannot work unless ID_TOTAL has been
             // processed.
             if (!totals) 
             {
                Util.err("Need "+getSortName(ID_TOTAL)+" processed to auto-calculate threshold. "+
                         "(Check setup with '? p' and then 'p' to re-process.)");                                           
                return false;
             }
             // Strips the four letters "auto"; "auto 25" leaves "25", "auto" leaves "" and so
             // gives the default of 100, while non-numeric text makes parseInt throw
             // NumberFormatException.
             String remain = arg.substring(4).trim();
             int objs = (remain.length() > 0)? Integer.parseInt(remain): 100;
             out.println ("Setting threshold automatically to show about "+objs+" objects.\n");
             params.setInt(THRESH_SIZE, autoCalculateThreshold(objs));
             // Auto mode always uses unlimited depth and all roots, so the threshold alone decides
             // how much is shown.
             params.setInt(MAX_DEPTH, -1); // unlimited
             params.setString(HRParams.ADR_SINGLE, "-");
        }
        
        // CASE ARGUMENT
        else { params.setInt(THRESH_SIZE, Integer.parseInt(arg)); }
        
        // Any other argument, e.g. "d 1024", only replaces the threshold; text that is not a
        // number makes parseInt throw.
        return true;
    }
        
    //------------------------------------------------------------------------------------------------
    // PROMPT FOR SETTINGS
    //------------------------------------------------------------------------------------------------
    public boolean canPromptForSettings() { return true; }  
        
    public void promptForSettings()
    {
        settings.promptBool(PRUNE,  "Prune indirect references/children ?");
        settings.promptBool(NOTIFY_FLTR, "Inform about filtered objects ?");
        settings.promptInt(MAX_INDENT, "Maximum indent");
    }


    //------------------------------------------------------------------------------------------------
    // UTILITY
    //------------------------------------------------------------------------------------------------
    protected int defaultSortID() 
    {
        // Returns the first processed column in table order, or ID_NULL, meaning no sorting, when
        // none is visible.
        for (int i=0; i<data.getCount(); i++)
        {
            // Walks the columns in table order so the first processed one wins.
            int ID = data.getColumn(i).getID(); 
            if (HRProcess.getColumnVisible(ID)) return ID;
        }
        return ID_NULL;
    }
        
    
    
    //------------------------------------------------------------------------------------------------
    
    
    

    /**
     * Dumps the object graph from all roots, or from a single object if an address is set.
     */
    public void showRoots(HRProcess p)
    {
        // Settings are read once, so a change made during the dump does not affect it.
        boolean prune            = settings.getBool(PRUNE);
        boolean notifyFiltered   = settings.getBool(NOTIFY_FLTR);
         
        // Paired with the timeEnd call at the end, which only prints when verbose.
        Util.timeStart();
                
        // Check for a valid object at the single address
        final int singleaddr;
        // singleaddr -1 means all roots; -1 cannot also mean a found object, because a NUL_REF
        // lookup returns before this point.
        if (params.isAddress(HRParams.ADR_SINGLE)) 
        {
           singleaddr = state.getIntIndex(params.getAddress(HRParams.ADR_SINGLE));
           if ((singleaddr == NUL_REF) || (singleaddr == BAD_REF))
           {
              Util.err("No object at "+params.getString(HRParams.ADR_SINGLE));
              return;
           }
        }
        else singleaddr = -1;
    
            
        // FILTERS
        ExploreFilter sizefilter = ExploreFilter.constructFrom(p.getFilterTotalSizeInRange(params.getInt(THRESH_SIZE), state.getMaxSize()));
        // Without processed totals no size filter is applied, leaving only the depth limit.
        if (!totals) sizefilter = null;
    
        final ExploreFilter depthfilter = new ExploreFilter()
        { 
            // The depth limit is read once, when the filter is built.
            int maxdepth = params.getInt(MAX_DEPTH);
            public boolean match(int level, int root, int parent, int obj)
            {  
                // With maxdepth 8, level 8 passes and level 9 fails; a negative maxdepth lets
                // every level pass.
                if ((level <= maxdepth) || isIdentity()) return true;
                else return false;
            }
            public String toString() 
            {
               // Returns an empty string so the header's filter line says nothing when depth is
               // unlimited.
               if (isIdentity()) return "";
               else return "depth at most "+maxdepth;
            }
            public boolean isIdentity()
            { 
                return (maxdepth < 0);
            }    
        };
        
        // Both filters must pass; this joint filter is what children and roots are tested against.
        final ExploreFilter filter = new ExploreFilterAnd(sizefilter,depthfilter);
           
        // HEADER
        out.println("Dumping object(s)  : "+ ((singleaddr == -1)? (p.numPureRoots()+p.numArtificialRoots())+" roots":
                            state.disAddrAt(singleaddr)+(p.isRoot(singleaddr)? " (root)": 
                                                                               (" (parent "+p.disParentAt(singleaddr)+" root "+p.disRootOwnerAt(singleaddr)+")")))+
                          ", sorted by "+getSortName(sortKey)); 
        // Prints the filter through its toString, so the depth part reads "depth at most N" or
        // nothing.
        out.println("Filter             : "+filter);
        out.println("Prune              : "+Util.showYesOrNo(prune));
        out.println();
    
        // p.explore calls back into this controller: first objectsToExploreFrom, then
        // visitObjectStart and visitObjectEnd for each object, then finished.
        ExploreController control = new ExploreController()
        {
            // rootsIgnored and rootsDone only change in all-roots mode; processed counts expanded
            // objects; pruned counts indirect children skipped by childrenToProcess.
            private int rootsIgnored=0, rootsDone=0, processed=0, pruned=0;
        
              public IntArray objectsToExploreFrom()
              { 
                 SortIndex list = new SortIndex(true);
                 // Auto-resize is needed because the number of roots that pass is not known in
                 // advance.
                 list.setAutoResize(true);
                 if (singleaddr == -1)
                 {
                     for (int i=0; i<state.numObjs(); i++)
                         if (p.isRoot(i)) 
                     {
                         // Each root is tested at level 0 as its own root and object, with parent
                         // -1, so a root below the size threshold is not dumped.
                         if (!filter.match(0, i,-1, i)) rootsIgnored++;
                         else 
                         {
                            rootsDone++;
                            list.push(i);
                         }
                     }
                 }
                 else
                {
                    // A single start object is pushed without any filter test, so it is shown
                    // whatever its size.
                    list.push(singleaddr);
                 }
              
                  // SORT 
                  list.sort(state, p, sortKey);
                  
                  return (list);
                }
              
              // Children that fail the filter (and, when pruning, are owned by obj)
              private IntArray childrenFiltered(int level, int root,int parent, int obj)    
            {
                // Finds the children for the "- N children ... filtered" line: usable references
                // that fail the filter.
                IntArray list = new IntArray(state.childRefsCountAt(obj));
                int end = state.childRefsEndAt(obj);
                for (int i=state.childRefsStartAt(obj);i<end; i++)
                {
                     int ref = state.getRefAt(i);
                     // References the process excludes are neither printed nor counted as
                     // filtered.
                     if (!p.useRef(obj, ref))          continue;   // exclude entirely
                     if (filter.match(level+1, root, obj, ref)) continue;    // passes filter
                     // With pruning on, failing children owned by another parent are not counted
                     // here either.
                     if (prune && (p.getParentAt(ref) != obj)) continue;    // indirect, pruned
                     list.push(ref);
                }
                return list;
            }
              
              private IntArray childrenToProcess(int level, int root,int parent, int obj)    
            {
                  // Builds the list in two sorted blocks: owned children first, then indirect
                  // ones, each block sorted by sortKey on its own.
                  SortIndex list = new SortIndex(state.childRefsCountAt(obj));
                int end = state.childRefsEndAt(obj);
       
                // Get those who PASS filter and OWNED by parent
                for (int i=state.childRefsStartAt(obj);i<end; i++)
                {
                     int ref = state.getRefAt(i);
                     if (!p.useRef(obj, ref))          continue;   // exclude entirely
                     if (!filter.match(level+1, root, obj, ref)) continue;    // filtered out
                     // Only children whose parent is obj go into the first block, so owned objects
                     // are listed ahead of shared ones.
                     if (p.getParentAt(ref) != obj) continue;   // Indirect 
                     
                     list.push(ref);
                }
                
                // SORT direct children
                int used = list.getUsed();
                // Sorts only the owned block, positions 0 to used, before the indirect children
                // are added after it.
                list.sort(state, p, sortKey, 0, used);
              
                
                // INDIRECT children
                for (int i=state.childRefsStartAt(obj);i<end; i++)
                {
                     int ref = state.getRefAt(i);
                     if (!p.useRef(obj, ref))          continue;   // exclude entirely
                     if (!filter.match(level+1, root, obj, ref)) continue;    // filtered out
                     if (p.getParentAt(ref) == obj) continue;   // Direct 
                     
                     // When pruning, indirect children are only counted for the closing summary,
                     // never listed.
                     if (prune) pruned++;     // chose to prune indirects
                     else list.push(ref);
                }                               
             
                 // SORT rest
                list.sort(state, p, sortKey, used, list.getUsed());
                
                // Debug trace of the chosen children in their final order.
                for (int i=0; i<list.getUsed(); i++)
                { 
                    Debug.out("\t"+i+" "+state.disAddrAt(list.get(i)));
                }
            
                return list;
            }
                           
              // start of object processing
            public IntArray visitObjectStart(int level, int root, int parent, int obj)
            {         
                // The returned list is what explore descends into; null keeps the object as a
                // single line with no subtree.
                IntArray children = null;  // null means the object is not expanded
                final String ml, mr;
                // An object is expanded only when it belongs to the current root, is owned by this
                // parent and has not been expanded yet, so each object expands at most once.
                boolean ownedByParent = (p.getParentAt(obj) == parent);
                boolean ownedByRoot = p.rootOwnersEqual(obj, root);
                // explored is set when an object is expanded, so a later visit prints it in braces
                // instead of expanding it again.
                boolean alreadyVisited = explored[obj];
             
                // Brackets show expanded objects, braces show ones already expanded, and angle
                // brackets with a note show objects shown under another parent or root.
                if (ownedByRoot)
                {
                    // ALREADY VISITED
                    if (alreadyVisited) { ml = "{"; mr = "}"; }
                    
                    // OWNED BY PARENT: expand
                    else if (ownedByParent) 
                    { children = childrenToProcess(level, root,parent, obj); 
                      processed++; ml = "["; mr = "]"; 
                      explored[obj] = true;
                    }
                    
                    // ROOT OWNER
                    else if (obj == p.getRootOwnerAt(root)) { ml = "<"; mr =" artificial root>"; }
                    
                    // OWNED BY ANOTHER PARENT
                    else { ml = "<"; mr =" parent:"+p.disParentAt(obj)+">"; }
                }
                else if (p.isRoot(obj))  { ml = "<"; mr =" artificial root>";}    // Root
                else { ml = "<"; mr =" root:"+p.disRootOwnerAt(obj)+">";}         // Owned by another root
    
    
                StringBuffer sb = new StringBuffer();
                // Line layout follows the help example "<0> [70,907,808] 0x00555a30 [248] class
                // java/lang/System": level, indent, marker, total, marker, address, own size,
                // name.
                sb.append("<").append(level).append(">").append(indent(level)).append(ml);
                
                if (totals)     sb.append(p.disTotalSizeAt(obj));
                // The sort value is added only for description or depth sorts; a total-size sort
                // is already shown by the totals column.
                if (sortKey == ID_DESC)  
                { 
                   sb.append(sortShort).append(p.disDescAt(obj));
                }
                else if (sortKey == ID_DEPTH)  
                {   
                    sb.append(sortShort).append(p.disDepthAt(obj));
                 }
    
                sb.append(mr).append(" ").append(state.disAddrAt(obj));
                sb.append(" [").append(state.disSizeAt(obj)).append("] ").append(state.disNameAt(obj));
                
                out.println(sb);
                return children;
               }
              
            // end of object processing
            public void visitObjectEnd(int level,int root, int parent, int obj, IntArray children) 
            {         
                  // Objects that were not expanded get no filtered-children line.
                  if (children == null) return;      // not expanded
                // Counted again here rather than during visitObjectStart, so the summary comes
                // after the subtree has been printed.
                IntArray filtered = childrenFiltered(level, root, parent, obj);  // outside filter
                
                int numFiltered = filtered.getUsed();
                int numToProcess = children.getUsed();
                
                if (numFiltered != 0)         // failed filter/prune
                {
                    // The filtered count is worked out even when notices are off, but then nothing
                    // is printed.
                    if (!notifyFiltered) return;
                    StringBuffer sb = new StringBuffer();
                    // Pads by the width of "<level>", e.g. 4 spaces for "<12>", so the notice
                    // lines up with the child lines.
                    sb.append(Util.repeatChar(' ', Integer.toString(level).length()+1+1));
                    sb.append(indent(level+1));
                    sb.append("- ").append(numFiltered).append(" child").append((numFiltered == 1)?"":"ren");
                    sb.append(" of ").append(state.disAddrAt(obj));
                    // Tests obj at level+1 against the depth filter: with maxdepth 8, an object at
                    // level 8 reports "too deep", since its children would sit at level 9.
                    sb.append(depthfilter.match(level+1, root,parent, obj)? " filtered." : " too deep.");
                    out.println(sb);
                }
              }
            
              public void finished()
            {                          
                out.println();
                    // Gives e.g. "12/40 roots were dumped." only in all-roots mode; the pruned
                    // count appears only when pruning is on.
                    out.println(((singleaddr == -1)? (rootsDone+"/"+(rootsDone+rootsIgnored)+" roots were dumped. "):"")+
                                 "There were "+processed+" objects expanded. "+(prune? pruned +" objects were pruned.":""));  
            }
            
            // One flag per object index, newly made for each showRoots call, so expansion marks do
            // not carry over between dumps.
            private boolean[] explored = new boolean[state.numObjs()];
        };
        
      // Drives every callback above; all output for the dump happens inside this call.
      p.explore(control);

      if (HRManager.verbose()) Util.timeEnd("DUMP ROOTS");
   }
   //------------------------------------------------------------------------------------------------




    // Calculate the total-size threshold that shows about objs objects
    private int autoCalculateThreshold(int objs)
    {
       // Ranks every object by total size so the threshold can be read off the entry at the wanted
       // position.
       SortIndex srt = SortIndex.constructWithDefaultOrder(state.numObjs());     
       srt.sort(state,process, ID_TOTAL);

       // The position is capped at the object count: objs 25 gives position 24, but with only 10
       // objects it gives 9.
       int pos = Util.least(objs, srt.getUsed())-1;
       int ind = srt.get(pos);
       // The integer threshold parameter holds at most Integer.MAX_VALUE, so larger totals are capped.
       int size = (int) Math.min(process.getTotalSizeAt(ind), Integer.MAX_VALUE);
       // The threshold is a lower bound on total size, so objects ranked at or before this
       // position pass it.
       return size;
    } 
}
