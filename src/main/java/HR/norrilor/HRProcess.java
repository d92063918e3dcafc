/*
 * Builds a spanning forest over an object graph held by HRState, giving each object it reaches a
 * parent, a root owner and, for each enabled column, a subtree total size, a descendant count and
 * a maximum depth. run() first allocates the per-object arrays in init(). findPureRoots() then
 * clears the pure-root flag of every object that a usable reference reaches. After that an
 * iterative depth-first walk (stackDFS) starts from an optional priority object, then from each
 * unowned pure root, and last from every object still unowned. Ownership is claimed when a node is
 * pushed, so each object joins only the first tree that reaches it under the active
 * ProcessController. Keep-alive mode repeats the walk to move shared objects away from one keeper
 * object, and explore() and findRoute() reuse the same explicit stack for client-driven walks and
 * for a path search between two objects.
 */
package HR.norrilor;

import HR.valbefen.IndexFilter;
import HR.valbefen.StringContained;
import HR.valbefen.StringEquals;
import HR.welnezo.ByteArray;
import HR.welnezo.IndexStack;
import HR.welnezo.IntArray;
import HR.welnezo.LongArray;
import HR.welnezo.Table;
import HR.welnezo.TableCol;
import HR.welnezo.TypeWrapper;
import HR.beldelix.Debug;
import HR.beldelix.Dots;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.PrintStream;

/**
 * Implements depth-first-spanning of heap to determine top level objects
 */
public class HRProcess {

   private final static String copyright = "Copyright (c) Acme Widgets 2003. All rights reserved.";

   /**
    * Set by run() and findRoute(); most other methods read object counts, sizes and references
    * through it, so one of those two must be called first.
    */
   HRState processState;          // The state object passed to run() or findRoute()

   // The following are just used for statistics 
   int numPureRoots=0;                    // For the standard reachability analysis, the number of pure roots found in the heap dump. 

   /**
    * Incremented once per object flagged ARTROOT in dfsFromSpecial and dfsFromRest; reset() does
    * not clear it.
    */
   int numArtificialRoots=0;              // Objects used as roots although they are not pure roots.
   /**
    * Counts accepted child references that are not strong; it can only grow when soft links are
    * followed, because useRef rejects non-strong references otherwise.
    */
   int numSoftLinksFollowed=0;
   /**
    * Set from dfsFromRoots; in keep-alive mode it holds the count claimed from pure roots in the
    * second phase.
    */
   int numReachableFromPureRoots=0;       // How many objects are reachable from the pure roots.
   /**
    * Objects reached from the single priority or keeper object; in keep-alive mode it ends as the
    * count from the final walk.
    */
   private int numReachableFromSpecial;  
 
   /**
    * Marks a missing reference or owner; it shares the value -1 with BAD_ADDR, so owners
    * initialised to NUL_REF test equal to BAD_ADDR, which is how "no owner yet" is detected.
    */
   static final int NUL_REF=-1;           // NULL 
   /**
    * A reference value that useRef never accepts.
    */
   static final int BAD_REF=-2;
   static final int BAD_ADDR=-1;

   /**
    * Keys passed to HRParams.getBool.
    */
   final static int FOLLOW_SOFT   =21;    // whether to follow soft references or not in the algorithm
   /**
    * Selects keepAlive() instead of process() in run().
    */
   final static public int KEEP_ALIVE = 1001; // If set then the keep-alive size of a single object is computed.

   /**
    * IDs passed to the column Table; initStatic pairs them by position with the long names and the
    * short names T, D and M.
    */
   final static int ID_TOTAL          = 7;  // ID of the 'total/subtree sizes' column.
   final static int ID_DESC           = 8;   // ID of the '# descendants' column. 
   final static int ID_DEPTH          = 9;  // ID of the 'maximum depth' column.
 
   /**
    * Returned by the display methods when a column's array is null.
    */
   public final static String COL_UNAVAIL = "(Check setup with '? p' and then 'p' to re-process.)"; 

   /**
    * Values are internal size units from getInternalSizeAt; getTotalSizeAt converts them with
    * trueSize. Null when the column is switched off, which each reader tests.
    */
   LongArray totals;       // the total size of each node's subtree in the spanning tree
   IntArray descs;         // descendants 
   IntArray depths;        // maximum depth of traversal 

   /**
    * Holds the index of the root whose tree contains each object; NUL_REF means not yet claimed,
    * and pushChild sets it as soon as the object is pushed.
    */
   IntArray  owners;        // root owner of each node in spanning tree (all may share same owner).

   /**
    * A walk's root keeps the parent passed to pushChild, which is BAD_ADDR.
    */
   IntArray parents;       // parent of each node in the spanning tree
   
   /**
    * Bit set of PUREROOT, ARTROOT and EXACT; init starts every object at PUREROOT, so
    * findPureRoots only has to clear the flag.
    */
   ByteArray flags;              // root characteristics of each object.
 
   final static byte PUREROOT = 1;       // root not referenced by any other object
   final static byte ARTROOT  = 2;       // object used as a root although it is not a pure root
   final static byte EXACT    = 4;       // exact count for '# descendants'
 
   /**
    * Fill value for int columns until a node is pushed; disDescAt shows it as "?".
    */
   final static int  NOTDONE = Integer.MIN_VALUE;
   final static long NOTDONEL = Long.MIN_VALUE;
                                            
   /**
    * Set from FOLLOW_SOFT by run() and findRoute() and read by useRef.
    */
   private boolean useSoftLinks;     // whether soft references are followed

   //------------- column-specific methods
   private static Table columns;

   public static Table getColumns() {
      return columns;
   }

   public static boolean getColumnVisible( int colID ) {
      return columns.getColumnByID( colID ).getVisible();
   }

   public Sorting.Comparitor getComparitor( int ID )
   {
      return columns.getColumnByID( ID ).getComparitor();
   }

   // -------  the initialisation and running of the process

   private PrintStream out;

   public void run( HRState s, HRParams params, PrintStream out )
          throws Exception {

      processState = s;
      this.out = out;
      // Must be set before findPureRoots runs, since useRef decides which references clear the
      // pure-root flag.
      useSoftLinks = params.getBool( FOLLOW_SOFT );

      // The single address is resolved to an object index before init(); BAD_ADDR means none was
      // given, and process() then uses no priority object.
      int singleaddr;
      if ( params.isAddress( HRParams.ADR_SINGLE ) ) 
         singleaddr = s.getIntIndex( params.getAddress( HRParams.ADR_SINGLE ) );
      else
         singleaddr = BAD_ADDR; 


      if ( Debug.isOn() ) {
         Util.showMem();
         Util.timeStart();
      }

      // init sizes its arrays from processState.numObjs(), so processState must already be
      // assigned.
      this.init();

      if ( params.getBool( KEEP_ALIVE ) ) 
         keepAlive( singleaddr );
      else 
         process( singleaddr );
      
      if ( Debug.isOn() ) {
         Util.showMem();
         Util.timeEnd( "PROCESS" );
      }
   }

   // Estimated heap usage in megabytes for the given numbers of objects and references.
   private int initMemoryUsage( int objs, int refs ) {
      // Per object, 72 bits cover the flags, owners and parents arrays (8+32+32), plus 32 for each
      // switched-on column, and dividing by 8 gives bytes. For example, 8,000,000 objects with
      // only the total column on give 1,000,000*104 = 104,000,000 bytes, which integer-divides by
      // 1,048,576 to 99. References add nothing because bitsperref is 0.
      int bitsperobj = 72               
                                       +32*columns.getColumnsFiltered( columns.getAllIDs(), TableCol.getFilterSwitchedOn() ).length;

      int bitsperref = 0; 

      return (objs/8*bitsperobj + refs/8*bitsperref ) / (1024*1024);
   }

   /**
    * When the column is switched on, allocates an int array filled with NOTDONE, and visibility
    * follows the switch. The column's data is set to the new array, or to null when the column is
    * off, and a comparitor is set only when it is on. Returns null when off, which is why readers
    * test the field for null.
    */
   private IntArray inithelper( int colID ) {
      TableCol col = columns.getColumnByID( colID );      
      IntArray n = null;
      boolean on = col.getSwitchedOn();
      col.setVisible( on );
      if (on) 
         n = new IntArray( processState.numObjs(), NOTDONE );
         col.setData( n );
         if (on) 
            col.setComparitor( n.getCompareMore() );
      return n;
   }

   /**
    * Same as inithelper for the long-valued total column, filled with NOTDONEL.
    */
   private LongArray initLonghelper( int colID ) {
      TableCol col = columns.getColumnByID( colID );      
      LongArray n = null;
      boolean on = col.getSwitchedOn();
      col.setVisible( on );
      if (on) 
         n = new LongArray( processState.numObjs(), NOTDONEL );
         col.setData( n );
         if (on)
            col.setComparitor( n.getCompareMore() );
      return n;
   }

   /**
    * Builds the shared column table; the four arrays are matched by position, and only the total
    * column starts switched on.
    */
   private static void initStatic() {
      String[]   names = {
         "total/subtree sizes",   // total  
         "# descendants",        // descendants  
         "maximum depth",    // depth 
      };

      int[]      ids = {
                                          ID_TOTAL,     // total  
                                          ID_DESC,     // descendants  
                                          ID_DEPTH,     // depth  
      }; 

      String[]   snames = {
                                          "T",
                                          "D",
                                          "M",
      };
      boolean[] on = {
                                          true,
                                          false,
                                          false
      };

      columns = new Table( ids, names, snames, on ); 
   }

   private void init() {
      // The static block already builds the table, so this rebuilds it only if it is null.
      if ( columns == null ) 
         initStatic(); 

      out.println(
         "Requesting "+initMemoryUsage( processState.numObjs(), processState.numRefs() )+" mb of heapspace to process heapdump ..."
      );

      flags = new ByteArray( processState.numObjs(), PUREROOT );
      owners = new IntArray( processState.numObjs(), NUL_REF ); 
      parents = new IntArray( processState.numObjs(), NUL_REF );

      //------------------------------------- note initialisation dependency
                              /* totals */   totals = initLonghelper( ID_TOTAL );
      
                              /*  descs */   descs = inithelper( ID_DESC );

                              /* depths */   depths = inithelper( ID_DEPTH );

      Dots.finished();
   }

   /** Opposite of init().*/
   public void reset() {

      Debug.out( "HRProcess.reset()" );

      // Drops the per-object arrays; index accessors such as getDescAt fail on the null arrays
      // until run() calls init() again.
      flags = null;
      owners = null;
      parents = null;
      totals = null;
      descs = null;
      depths = null;
     
      resetStatics();

      if ( HRManager.verbose() ) {
         Util.showMem();
      }
   }

   /**
    * Keeps the table but replaces its data and comparitors with three null slots, one per column.
    */
   public static void resetStatics() {
      if ( columns != null ) {
         columns.setDatas( new TypeWrapper[3] );
         columns.setComparitors( new Sorting.Comparitor[3] );
     }
   }

   /** Flags stuff. */
   public boolean getFlag( int index, byte flag ) {
      // Tests one bit; for example, flags 3 tested with PUREROOT gives 3 & 1 = 1, so the result is
      // true.
      if ( (flags.get( index ) & flag) != 0 )
         return true;
      else
         return false;
   }

   void setFlag( int index, byte flag ) {
      setFlag( index, flag, true );
   }

   void setFlag( int index, byte flag, boolean value ) {
      // Clearing ANDs with the complement: flags 3 with PUREROOT cleared becomes 3 & ~1 = 2, which
      // leaves ARTROOT set.
      if ( value )
         flags.applyOr( index, flag );
      else
         flags.applyAnd( index, (byte) ~flag );
   }

   /** Column values formatted for display. */
   public String disRootOwnerAt( int index ) {
      // Roots show "-" even though owners holds their own index; other objects show the owner's
      // address padded to the address width.
      if ( isRoot( index ) )
         return Util.padString( "-", processState.getNumAddressBytes() );
      else 
         return Util.padString( processState.disAddrAt( owners.get( index ) ), processState.getNumAddressBytes() );
   }

   public String disParentAt( int index ) {
      // Unlike disRootOwnerAt, the root's "-" is not padded.
      if ( isRoot( index ) )
         return "-";
      else
         return Util.padString( processState.disAddrAt( parents.get( index ) ), processState.getNumAddressBytes() );
   }

   /** Throws if the index is outside the range of objects. */
   private void check( int index )
      throws IllegalArgumentException {
         // Valid indices run from 0 to numObjs()-1; anything else throws before an array is read.
         if ( (index >= 0) && (index < processState.numObjs()) )
            return;
         else
            throw new IllegalArgumentException( "invalid index " + index );
   }

   public int getDescAt( int index )
      throws IllegalArgumentException {
         check( index );
         return descs.get( index );
    }


   public int getRootOwnerAt( int index )
      throws IllegalArgumentException {
         check( index );
         return owners.get( index );
  }

   public int getParentAt( int index )
      throws IllegalArgumentException {
         check( index );
         return parents.get( index );
   }

   public boolean rootOwnersEqual( int index1, int index2  )
      throws IllegalArgumentException {
         check( index1 );
         check( index2 );
         if ( owners.get( index1 ) == owners.get( index2 ) )
            return true;
         else
            return false;
   }


   public long getTotalSizeAt( int index )
           throws IllegalArgumentException {
      check( index );
      // totals stores internal units, and trueSize converts them back.
      return processState.trueSize( totals.get( index ) );
   }

   public String disTotalSizeAt( int index ) {
      if ( totals == null )
         return COL_UNAVAIL ;

      long tmp = getTotalSizeAt( index );

      // Sizes above Integer.MAX_VALUE are shown as 8 times a power of two, rounded down: 2^34
      // gives 2^34/8 = 2^31, so the text is "8*2^31". Negative totals show "-ve".
      if ( tmp > Integer.MAX_VALUE )
         return "8*2^" + (long) (Math.log( (double) tmp / 8 ) / Math.log( 2 ));
      else if ( tmp < 0 )
         return "-ve";   
      else
         return Util.comma( tmp );
   }

   /** Bounds are given in terms of true object size. */
   public boolean totalSizeInRangeAt( int index, long lower, long upper ) {
      // Both bounds are inclusive; this converts the stored internal value, while
      // getFilterTotalSizeInRange converts the bounds instead.
      long truesize = processState.trueSize( totals.get( index ) );
      if ( lower <= truesize && truesize <= upper )
         return true;
      else
         return false;
   }

   public boolean totalSizeLessThanAt( int index, long size ) {
      if ( processState.trueSize( totals.get( index ) ) < size )
         return true;
      else
         return false;
   }

   public String disDescAt( int index ) {
      if ( descs == null )
         return COL_UNAVAIL ;

      long tmp = descs.get( index );
      // NOTDONE marks an object that no walk has pushed since init.
      if ( tmp == NOTDONE )
         return "?";
      else if ( tmp > Integer.MAX_VALUE )
         return "2^" + (long) (Math.log( (double) tmp ) / Math.log( Math.E ));
      else
         return Util.comma( tmp );
   }

   public String disExactAt( int index ) {
      if ( getFlag( index, EXACT ) )
         return "*";
      else
         return " ";
   }

   public String disTypeAt( int index ) {
      // PUREROOT is tested first, so an object with both flags, such as a pure root used as the
      // priority object, shows "R".
      if ( getFlag( index, PUREROOT ) ) 
         return "R";
      else if ( getFlag( index, ARTROOT ) )  
         return "A";
      else 
         return "N";
   }

   public String disDepthAt( int index ) {
      if ( depths == null )
         return COL_UNAVAIL ;
      return Util.comma( depths.get(index) );
   }

   /**
    * Pure and artificial roots both count; each one starts its own tree.
    */
   public boolean isRoot( int index ) {
      if ( getFlag( index, PUREROOT ) || getFlag( index, ARTROOT ) )
         return true;
      return false;
   }

   /** @param types is matched case-insensitively against formatted types ('R', 'A', 'N'). */
   public IndexFilter getFilterType( String types ) {
      // Null types skip upper-casing and go to StringContained unchanged.
      if ( types != null )
         types = types.toUpperCase();

      final StringContained f = new StringContained( types );

      return new IndexFilter() {
         public boolean match( int index ) {
            if ( f.match( disTypeAt( index ).toUpperCase() ) )
               return true;
            else
               return false;
         }
         /** See if catches everything. */
         public boolean isIdentity() {
            // The filter passes everything only when all three type letters match.
            if ( f.match( "R" ) && f.match( "A" ) && f.match( "N" ) )
               return true;
            else
               return false;
         }
         public String toString() {
            return "type " + f;
         }
      };
   }

   /** Bounds are given in terms of true object size. */
   public IndexFilter getFilterTotalSizeInRange( final long lower, final long upper ) {

      return new IndexFilter() {
         long l, u;
         {
            // The bounds are converted to internal units once, so match can compare raw totals
            // values for each object without converting.
            l = processState.internalSize( lower );
            u = processState.internalSize( upper );
         }
         public boolean match( int index ) {
            if ( l <= totals.get( index ) && totals.get( index ) <= u )
               return true;
            else
               return false;
         }
         /** See if catches everything. */
         public boolean isIdentity() {
            // Identity when the bounds are exactly the state's minimum and maximum sizes; toString
            // then returns null.
            if ( lower == processState.getMinSize() && upper == processState.getMaxSize() )
               return true;
            else
               return false; 
         }
         public String toString() {
            if ( isIdentity() )
               return null;
            else if ( lower == processState.getMinSize() )
               return "total-size <= " + processState.disSize( u );
            else if ( upper == processState.getMaxSize() )
               return "total-size >= " + processState.disSize( l );
            else
               return "total-size is between " + processState.disSize( l ) + " and " + processState.disSize( u );         }
      };
   }

   public IndexFilter getFilterRootOwner( String address ) {
      // The prefix check runs before lowercasing, so only an address that starts with lowercase
      // "0x" filters by owner; any other text yields the identity filter.
      if ( !address.startsWith( "0x" ) )
         return IndexFilter.getIdentity();
      address = address.toLowerCase();
      final StringEquals f = new StringEquals( address  );
      return new IndexFilter() {
         public boolean match( int index ) {
            // Compares with the padded owner text from disRootOwnerAt, not with the owner index.
            if ( f.match( disRootOwnerAt(  index ) ) )
               return true;
            else
               return false;
         }
         /** See if catches everything. */
         public boolean isIdentity() {
            return false;
         }
         public String toString() {
            return "root-owner " + f ;
         }
      };
   }

   //-------- statistics ------------------ 
   public int numPureRoots() {
      return numPureRoots;
   }
   public int numArtificialRoots() {
      return numArtificialRoots;
   }
   public int numSoftLinksFollowed() {
      return numSoftLinksFollowed;
   }
   public int numReachableFromPureRoots() {
      return numReachableFromPureRoots;
   }


   //-------------------------------- depth-first traversal

   private IndexStack stack = new IndexStack();

   /**
    * Slot indices into a traversal frame; stackDFS frames use the first four, while explore and
    * findRoute frames also use CHILDTOTAL.
    */
   final static int THIS  =0;
   final static int PARENT=1;
   final static int LEVEL =2;
   final static int CHILD =3;  // next child to process
   final static int CHILDTOTAL = 4; // number of children after starting to process

   static { 
      // Builds the column table when the class loads, so getColumns and getColumnVisible work
      // before any run.
      initStatic();
   }

   /**
    * The order of passes matters. The priority object walks first and owns everything it reaches,
    * and pure roots then claim what is left. dfsFromRest then roots every remaining unowned
    * object, such as members of cycles that no pure root reaches, so each object ends with an
    * owner.
    */
   private void process( int priorityIndex )
           throws Exception {

      findPureRoots( processState );

      // A specific object is processed first if one was given.
      if ( priorityIndex != BAD_ADDR )

         numReachableFromSpecial = dfsFromSpecial( processState, priorityIndex, "Reached" );
      else  
         numReachableFromSpecial = 0;

      numReachableFromPureRoots = dfsFromRoots( processState, getStandardController() );
   
      // Shows how many objects are left for the last pass: 1,000 objects with 700 reached from
      // pure roots and 50 from the priority object give " (250)".
      String prompt = " (" + Util.comma( processState.numObjs() - numReachableFromPureRoots - numReachableFromSpecial ) + ")";      
   
      dfsFromRest( processState, getStandardController(), prompt );
   }

   /**
    * Computes what one object alone keeps alive. The first walk lets the keeper own everything it
    * reaches. The second phase lets pure roots, then other unowned objects, take over anything
    * they also reach. Whatever the keeper still owns after that is walked again from it.
    */
   private void keepAlive( int keeperIndex )
           throws Exception {

      findPureRoots( processState );

      final int reach = dfsFromSpecial( processState, keeperIndex, "Total reach (inclusive)" );
      numReachableFromSpecial = reach;

      // Objects owned by the keeper may be claimed by other owners which also reach them.
      ProcessController replaceKeeper = new ProcessController() {
         // true for usable references to objects without an owner or owned by the keeper, except the keeper itself.
         public boolean shouldProcess( int level, int root, int parent, int obj ) {

            if ( obj >= 0 ) {
               Debug.out( "Object " + processState.disNameAt( obj ) );

               if ( obj == keeperIndex 
                   || isRoot( obj ) )
               Debug.out( "Parent " + processState.disAddrAt( parent ) + " " + "Obj " + processState.disAddrAt( obj ) + " has owner " + processState.disRef( getRootOwnerAt( obj ) ) );

               if ( owners.get( obj ) == BAD_ADDR )
               Debug.out( "Parent " + processState.disAddrAt( parent ) + " " + "Obj " + processState.disAddrAt( obj ) + " has no owner." );
               else if ( owners.get( obj ) == keeperIndex )
               Debug.out( "Parent " + processState.disAddrAt( parent ) + " " + "Obj " + processState.disAddrAt( obj ) + " has this (" + processState.disAddrAt( keeperIndex ) + ") as owner" );

            } 

            boolean val = useRef( parent, obj ) && ( owners.get( obj ) == BAD_ADDR || owners.get( obj ) == keeperIndex ) && obj != keeperIndex;
            Debug.out( "Returning " + val + " for " + processState.disRef( obj ) );

            // Claims an object only if the reference is usable and the object is unowned or owned
            // by the keeper; the keeper itself is refused, so it stays the root of its own tree.
            if ( useRef( parent, obj )
                  && ( owners.get( obj ) == BAD_ADDR || owners.get( obj ) == keeperIndex ) 
                  && obj != keeperIndex 
            )
               return true;  
            else
               return false;
         }
      };

      int claimed = 0;
      numReachableFromPureRoots = dfsFromRoots( processState, replaceKeeper );
      // claimed counts every object pushed in the second phase, including those taken from the
      // keeper.
      claimed += numReachableFromPureRoots;

      String prompt = "";  
      claimed += dfsFromRest( processState, replaceKeeper, prompt );

      int takenBack = 0;
      // For example, 1,000 objects with reach 300 leave 700 outside the keeper's tree, and the
      // second phase claims all of them; if claimed is 750, then 50 were taken from the keeper.
      if ( claimed + reach > processState.numObjs() )  // the overlap is the amount 'taken back' 
         takenBack = claimed + reach - processState.numObjs();
       
      out.println( "Found " + Util.comma( takenBack ) + " objects which are reachable from elsewhere.\n"+
                   "These will be taken from " + processState.disAddrAt( keeperIndex ) + " and then owned by other objects ...\n" 
      );

      int stillOwned = 0;
      for ( int i=0; i < processState.numObjs();i++ ) {
         // The keeper's own owner entry is its own index, so it is reset here too and counted in
         // stillOwned, which lets the final walk start from it again.
         if ( owners.get( i ) == keeperIndex ) {
            stillOwned++;
            owners.set( i, BAD_ADDR );
         } 
      }

      Debug.out( "stillOwned=" + stillOwned );

      // Objects still owned by the keeper are traversed again from the keeper.
      numReachableFromSpecial = dfsFromSpecial( processState, keeperIndex, "Keep-alive size (inclusive) is" );

   }

   /**
    * The default rule follows usable references only to objects not yet owned, so no node is
    * pushed twice and the result is a forest.
    */
   private ProcessController getStandardController() {
      return new ProcessController() {
         // true for usable references to objects which have no owner yet.
         public boolean shouldProcess( int level, int root, int parent, int obj ) {
            if ( useRef( parent, obj ) && owners.get( obj ) == BAD_ADDR )
               return true;
            else
               return false;
         }
      };
   }

   private int dfsFromSpecial( HRState s, int index, String prompt )
      throws Exception {

      Dots.reset( s.numObjs(), "DFS from "+s.disAddrAt(index) , out );

      // root at specified index 
      stack.clear();
      // Flagged ARTROOT whether or not it is also a pure root.
      setFlag( index, ARTROOT );
      numArtificialRoots++;
      int reached = stackDFS( index, getStandardController() );
      Dots.finished();
      // disTotalSizeAt(index) reads the starting object's total, which after the walk covers its
      // whole tree.
      out.println( prompt + " " + Util.comma( reached ) + " objects. " + ( (totals != null) ? "Total-size is " + disTotalSizeAt( index ) + "." : "" ) + '\n' + "." ); 
      return reached;
   }


   private int dfsFromRoots( HRState s, ProcessController decider )
      throws Exception {

      Dots.reset( s.numObjs(), "DFS from pure Roots" , out );
      stack.clear();
      int reached = 0;

      for ( int i=0; i < s.numObjs(); i++ ) {
         if ( getFlag( i, PUREROOT ) ) {
            // A pure root is already owned only when it was the starting object of dfsFromSpecial,
            // because no usable reference leads to it; such a root is skipped.
            if ( owners.get( i ) == BAD_ADDR ) {
               numPureRoots++;                    // just for stats
               reached += stackDFS( i, decider );
            } else { 
               Debug.out( "Root " + s.disAddrAt( i ) + " has owner " + s.disRef( getRootOwnerAt( i ) ) + " already set." );
            }
         }
      }

      Dots.finished();
      if ( Debug.isOn() ) {
         Debug.out( "Max stack : " + stack.maxSize() );
      }
      return reached;
   }


   private int dfsFromRest( HRState s, ProcessController decider, String prompt )
      throws Exception {

      Dots.reset( s.numObjs(), "DFS from objects unreached from Roots" + prompt , out );

      stack.clear();

      int reached = 0;
      for ( int i=0; i < s.numObjs(); i++ ) {
         // Every object still without an owner becomes an artificial root; objects reached from an
         // earlier root in this loop are owned by then and are skipped.
         if ( owners.get( i ) == BAD_ADDR ) {
            setFlag( i, ARTROOT );
            numArtificialRoots++; 
            reached += stackDFS( i, decider );
         }
      }

      Dots.finished();
      if ( Debug.isOn() ) 
         Debug.out( "Max stack : " + stack.maxSize() );
      return reached;
   }

   // -------------------- 

   public void explore( ExploreController control ) {

      IntArray objs = control.objectsToExploreFrom();

      // Each listed object starts its own walk, and exploreFromRoot clears the shared stack before
      // each one.
      for ( int i=0;i<objs.getUsed();i++ )
         exploreFromRoot( control, objs.get( i ) );

      control.finished();
   }

   /**
    * The frame starts with CHILD 0 and CHILDTOTAL -1, which marks a node whose children have not
    * yet been asked for.
    */
   private void pushChildExplore( ExploreController c, int level, int root, int parent, int node, int[] nodestate ) {
      nodestate[THIS]=node; 
      nodestate[PARENT]=parent; 
      nodestate[LEVEL]=level; 
      nodestate[CHILD]=0; 
      nodestate[CHILDTOTAL]=-1; 
      stack.push( nodestate );
   }

   /**
    * Walks depth-first from root and lets the controller pick which children to visit; no visited
    * set is kept, so the controller's choices decide where the walk stops. The stack holds each
    * open node's frame above its list of children.
    */
   void exploreFromRoot( ExploreController c, int root ) {  
      if ( !stack.empty() )
         stack.clear();

      int[] state = new int[5];
      // Passes the root's recorded parent from the spanning tree, so run() must have filled
      // parents; an out-of-range root throws.
      pushChildExplore( c, 0, root, getParentAt( root ), root, state );

      while ( !stack.empty() ) {

         stack.pop( state );
         
         int thisref     = state[THIS];
         int parentref   = state[PARENT];
         int level        = state[LEVEL];
         int childNext       = state[CHILD];
         int childCount       = state[CHILDTOTAL];

         if ( childCount == -1 ) {   // first visit of this node

            // the client returns the children to visit
            IntArray children = c.visitObjectStart( level, root, parentref, thisref );

            // A null list makes the node a leaf for this walk, so visitObjectEnd runs at once with
            // no children.
            if ( children == null ) { 
               c.visitObjectEnd( level, root, parentref, thisref, null );
            } else { 
               state[CHILDTOTAL] = children.getUsed();
               // The child list goes below the node's frame, so after the frame is popped its
               // children are the top childCount entries.
               stack.push( children ); 
               stack.push( state );
            }
         } else if ( childNext == childCount ) {
            // finished; remove the children and call end.
            c.visitObjectEnd( level, root, parentref, thisref, stack.pop( childCount ) );
         } else {

            // get child and change state
            state[CHILD]++;
            // childNext holds the value from before the increment, so the children are taken one
            // by one, counting down from the top of the stack.
            int childToProcess = stack.get( stack.size() - childNext - 1 );  
            // The parent's frame is pushed before the shared state array is overwritten with the
            // child's frame.
            stack.push( state ); 

            pushChildExplore( c, level+1, root, thisref, childToProcess, state );

         }
      }

   }

   /** Whether the reference from parent to child is valid and, unless soft links are followed, strong. */
   public boolean useRef( int parent, int child ) {
      // NUL_REF and BAD_REF are never usable; any other reference is usable when soft links are
      // followed or when processState reports it as strong.
      if ( child!=NUL_REF && child!=BAD_REF && ( useSoftLinks || processState.isStrongRef( parent, child ) ) ) 
         return true;
      else
         return false;
   }

   /**
    * Resets the node's column values to its own size and zero counts, then records its parent and
    * owner; setting the owner at push time is what the controllers test to avoid revisiting.
    */
   void pushChild( int level, int root, int parent, int node, int[] nodestate ) {
      nodestate[THIS]=node; 
      nodestate[PARENT]=parent; 
      nodestate[LEVEL]=level;
      nodestate[CHILD]=0; 

      if ( totals != null )
         totals.set( node, processState.getInternalSizeAt( node ) );
      if ( descs != null )
         descs.set( node, 0 );
      if ( depths != null )
         depths.set( node, 0 );

      parents.set( node, parent );
      owners.set( node, root );

      stack.push( nodestate );
   }

   String debugOut( int[] state, int done ) {
      int thisref     = state[THIS];
      int parentref   = state[PARENT];
      int level        = state[LEVEL];
      int childNumber  = state[CHILD];

      // Indentation grows with the level and is capped at 10 spaces.
      return "<" + level + ">\t" + Util.repeatChar( ' ', (level < 10) ? level : 10 ) 
            + processState.disAddrAt( thisref ) + Util.repeatChar( ' ', 10 - level )
            + " r:" + disRootOwnerAt( thisref )
            + " p:" + disParentAt( thisref )
            + " done/size/desc/depth: " + done + "/" 
            + ( (totals != null) ? disTotalSizeAt( thisref ) + "/" : "" ) 
            + ( (descs != null) ? disDescAt( thisref ) + "/" : "" ) 
            + ( (depths != null) ? disDepthAt( thisref ) : "" ) 
            + "\tChild : " 
            + childNumber + "/" + processState.childRefsCountAt( thisref );
   }


   /**
    * Iterative depth-first walk from root over each object's child references; it returns the
    * number of objects finished in this walk, root included. Each frame holds the node, its
    * parent, its level and its next child slot, and a child is pushed only when the controller
    * accepts it.
    */
   int stackDFS( int root, ProcessController decider )
           throws Exception {   

      if ( !stack.empty() )
         stack.clear();

      int done=0;
      // Four slots suffice because child counts come from processState rather than from a pushed
      // list.
      int[] state = new int[4];

      // The root's parent is BAD_ADDR, which equals NUL_REF; that is how the finish step
      // recognises the root.
      pushChild( 0, root, BAD_ADDR, root, state );

      while ( !stack.empty() ) {

         stack.pop( state );
         
         int thisref     = state[THIS];
         int parentref   = state[PARENT];
         int level        = state[LEVEL];
         int childNumber  = state[CHILD];

         if ( Debug.isVerbose() )
            Debug.out( debugOut( state, done ) ); 

         // If no children left, add this node's values to its parent.
         if ( childNumber == processState.childRefsCountAt( thisref ) ) {
            // For example, a finished leaf of internal size 16 under a parent of size 24 makes the
            // parent's total 40, adds 1 to its descendants and raises its depth to at least 1.
            if ( parentref!=NUL_REF ) {       // the root has no parent

               if ( totals != null )
                  totals.applyAdd( parentref, totals.get( thisref ) );

               if ( descs != null )
                  descs.applyAdd( parentref, 1 + descs.get( thisref ) );

               if ( depths != null )
                  depths.applyMax( parentref, 1 + depths.get( thisref ) );
            }
            Dots.done( done++ );
            Debug.outVerbose();

         } else {  // recurse on next child. 

            // A node's child references occupy consecutive slots starting at childRefsStartAt, and
            // CHILD indexes into them; refused children still use up a slot.
            int childref = processState.getRefAt( childNumber + processState.childRefsStartAt( thisref ) );
           
            // The parent's frame goes back with its next slot before the child goes on top, so the
            // parent resumes after the child finishes.
            state[CHILD]++;   // update which child so not repeated.  
            stack.push( state );

            if ( decider.shouldProcess( level + 1, root, thisref, childref ) ) { 

               // Counted here because only accepted references get this far.
               if ( !processState.isStrongRef( thisref, childref ) )
                  numSoftLinksFollowed++;

               pushChild( level + 1, root, thisref, childref, state );
      
               if ( Debug.isVerbose() )
                  Debug.out( "\t [" + processState.disAddrAt( childref ) + "]" );

            } else {
               if ( Debug.isVerbose() )
                  Debug.out( "\t <" + 
                     ( ( (childref != BAD_REF) && (childref != BAD_ADDR) ) ? processState.disAddrAt( childref ) : "BAD_REF" ) 
                     + ">" 
                  );
            }
         }
      }

      return done;
   }

   /**
    * All objects start flagged PUREROOT from init; any object reached by a usable reference from
    * any object, itself included, loses the flag, so only unreferenced objects keep it.
    */
   private void findPureRoots( HRState s ) { 

      Dots.reset( s.numObjs(), "Finding pure Roots" , out );
      
      for ( int i=0; i < s.numObjs(); i++ ) {
         Dots.done( i );
         int start = s.childRefsStartAt( i ), end = s.childRefsEndAt( i );
         for ( int r=start;r<end;r++ ) {
            int ref = s.getRefAt( r );
            if ( useRef( i, ref ) )
               setFlag( ref, PUREROOT, false ); // a referenced object is not a pure root
         } 
      }
      Dots.finished();
   } 
   
   /**
    * Does depth-first search
    * @param s
    * @param start
    * @param target
    * @return route
    * 
    * NB route objects are not in path order, but in reverse path order. 
    */
   public IntArray findRoute( HRState s, int start, int target, HRParams settings ) {

      // Searches depth-first from start for target and returns the route from target back to
      // start, or an empty list when target is never met. It sets processState and useSoftLinks
      // itself, so it works without run().
      if ( !stack.empty() )
         stack.clear();

      // Marks each node the first time its children are listed; a node reached again gets no
      // frame, which keeps cycles from looping.
      boolean[] explored = new boolean[s.numObjs()];
   
      useSoftLinks = settings.getBool( FOLLOW_SOFT );
      processState = s;   

      int[] state = new int[5];
      pushChildExplore( null, 0, start, NUL_REF, start, state );

      IntArray route = new IntArray(true);

      while ( !stack.empty() ) {
         
         stack.pop( state );
         
         int thisref      = state[THIS];
         int parentref   = state[PARENT];
         int level        = state[LEVEL];
         int childNext       = state[CHILD];
         int childCount   = state[CHILDTOTAL];

         if ( childCount == -1 ) {   // first visit of this node

            if ( HRManager.verbose() )
               Util.err( s.disAddrAt( thisref ) + " '" + s.disNameAt( thisref ) + "'" );

            IntArray children;

            if ( !explored[thisref] ) {
               
               explored[thisref] = true;

               children = new IntArray(true);

               int end = s.childRefsEndAt( thisref );
               int ref;

               for ( int i = s.childRefsStartAt( thisref ); i<end; i++ ) {
                  ref = s.getRefAt( i );
                  if ( useRef( thisref, ref ) ) {
                     if ( HRManager.verbose() ) {
                        Util.err( s.disAddrAt( thisref ) + " '" + s.disNameAt( thisref ) + "'" + " -> " + s.disAddrAt( ref ) + " '" + s.disNameAt( ref ) + "'" );
                     }
                     children.push( ref );
                  }
               }
            } else {
               children = null;   // no need to process children
            }

            // A node reached again is dropped here with nothing pushed.
            if ( children != null ) {
               state[CHILDTOTAL] = children.getUsed();
               stack.push( children ); 
               stack.push( state );
            }
         } else if ( childNext == childCount ) {
            // finished; remove the children of this node.
            stack.pop( childCount );

         } else {

            if ( HRManager.verbose() )
               Util.err( " processing child " + childNext + "/" + childCount );

            // get child and change state
         
            state[CHILD]++; 
           
            // Picks the child the same way as exploreFromRoot, counting childNext down from the
            // top of the stack.
            int childToProcess = stack.get( stack.size() - childNext - 1 );  

            // found the target ?

            if( childToProcess==target ) {  
               
               // Removes the current node's children first, which leaves the stack as ancestor
               // frames, each above its own child list.
               stack.pop( childCount );

               // build the route by unwinding the stack back to the start.

               route.push( childToProcess );  
               route.push( thisref );  

               // Each remaining frame is an ancestor: its node is added and the child list below
               // it is discarded. For start -> A -> target, the route is target, A, start.
               while ( !stack.empty() ) {
                  stack.pop( state );
                  route.push( state[THIS] );
                  stack.pop( state[CHILDTOTAL] );
               }

               return route;
            }

            stack.push( state ); 

            pushChildExplore( null, level + 1, start, thisref, childToProcess, state );
         }
      }

      return route;   // return empty one. 
   }
   /**
    * Decides, for each reference stackDFS meets, whether the referenced object is pushed;
    * getStandardController and the keep-alive rule are the two implementations shown.
    */
   interface ProcessController {
      boolean shouldProcess( int level, int root, int parent, int obj );
   }
}
