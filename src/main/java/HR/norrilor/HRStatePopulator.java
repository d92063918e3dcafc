/*
 * Receives objects, child references and header comments from the reading framework through
 * ObjectHandler callbacks and stores them in a new HRState. Either initKnownSize or initStream
 * must be called first to create the state and its arrays. Then come begin, handle for each object
 * followed by handleChild for each of its references, end, and finally finished, which checks
 * counts and runs finishInput. An object's reference count is only known when the next object or
 * end arrives, so addObjectEnd always closes the previous object.
 */
package HR.norrilor;

import HR.cyrilor.ObjectHandler;
import HR.welnezo.ChunkIntArray;
import HR.welnezo.ChunkLongArray;
import HR.welnezo.ChunkStringArray;
import HR.welnezo.IntArray;
import HR.welnezo.LongArray;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.Dots;
import HR.beldelix.Util;

/**
  This class is used by the reading framework to populate HRState.
  @see HRState
  @see HRManager
*/


public class HRStatePopulator implements ObjectHandler
{
    private final static String copyright = "Copyright (c) Acme Ltd 2003. All rights reserved.";
    private int shift;
    private HRState state;
    private boolean stream;

    private int objsDone;
    private int refsDone;
    private int unexpected;

    /**
     * Estimates megabytes from 20 bytes per object (plus 4 with flags) and 8 per reference.
     * Example: 1,048,576 objects without flags or refs give 131072*160 bits = 20 MB.
     */
    private int initMemoryUsage(int objs, int refs, boolean storeFlags)
    {
    long bitsperobj = 20*8 + (storeFlags?32:0);
    long bitsperref = 8 * 8;
    return (int)((objs/8*bitsperobj+refs/8*bitsperref)/1048576);
    }

    public void initKnownSize(int numObjs, int numRefs, int shift, boolean storeFlags)
    {
    init(false, numObjs, numRefs, shift, storeFlags);
    }

    public void initStream(int shift)
    {
    init(true, 0, 0, shift, false);
    }

    /**
     * Stream mode starts with zero counts and growable chunk arrays, leaving refs and flags
     * unallocated. Known-size mode preallocates exact arrays, with one extra refsOffset slot for
     * the closing offset.
     */
    private void init(boolean stream, int numObjs, int numRefs, int shift, boolean storeFlags)
    {
    this.stream = stream;

    state = new HRState(numObjs, numRefs, shift);
    this.shift = shift;
    refsDone = 0;
    Dots.reset(0);

    if (stream)
    {
        Util.err("Allocating dynamic arrays for stream input data ...");
        state.addrs = new ChunkLongArray();
        state.names = new ChunkStringArray();
        state.sizes = new ChunkLongArray();
        state.refsOffset = new ChunkIntArray();
        state.nRefsTemp= new ChunkIntArray();
        state.refsAsAddresses = new ChunkLongArray();
    }
    else
    {
        Util.err("Requesting "+initMemoryUsage(numObjs,numRefs,storeFlags)+" MB of heapspace to load heapdump (string data extra) ...");
        state.addrs = new LongArray(numObjs);
        state.names = new StringArray(numObjs);
        state.sizes = new LongArray(numObjs);
        state.refsOffset = new IntArray(numObjs+1);
        state.refs = new IntArray(numRefs);
        state.nRefsTemp = new IntArray(numObjs);
        state.refsAsAddresses = new LongArray(numRefs);
        if (storeFlags)
            state.flags = new StringArray(numObjs);
    }
    Dots.finished();
    }

    /**
     * In stream mode the totals come from the callbacks, and refs is sized only now. Any mismatch
     * between callback counts and stored entries raises an Error before finishInput runs.
     */
    public HRState finished() 
    {
    if (stream)
    {
        state.numObjs = objsDone;
        state.numRefs = refsDone;
        if (state.refs == null)
        state.refs = new IntArray(state.numRefs);
    }

    if (objsDone != state.addrs.getUsed())
    throw new Error("# objects "+objsDone+","+state.addrs.getUsed());
    if (refsDone != state.refsAsAddresses.getUsed())
        throw new Error("# refs "+refsDone+","+state.refsAsAddresses.getUsed());

    state.finishInput(); 
    return state;
    }
   
    //checks that the address is aligned and the size is not negative
    boolean acceptable(long addr, long size, String name) {
        int shiftf=state.shiftf;
        long shiftaddr=addr>>>shiftf;
        long shiftsize=size>>shiftf;
        // Alignment is tested as addr modulo shiftf, so with shiftf 8 the address 0x1004 is
        // flagged.
        boolean aerr=(addr%shiftf) != 0; 
        boolean serr=shiftsize < 0;
        if (aerr || serr) {
            if (HRManager.verbose()) {
                System.out.println("\nUNEXPECTED OBJECT "+(serr?"SIZE,":"")+(aerr?"ADDRESS,":"")+" : 0x"+Long.toHexString(addr)+" (%shift:"+(addr%shiftf)+")"
                                   +"\t\t["+size+" (%shift:"+(size%shiftf)+") ] "
                                   +"'"+name+"'");
            }
            return false;
        } 
        return true;
    }

    public String getName() { return "Allocating Objects"; }

    public void begin()
    { 
        unexpected = 0;
        // In stream mode the object total is unknown, so a fixed 1048576 serves as the progress
        // total.
        Dots.reset(stream? 1048576 : state.numObjs());
    }

    /**
     * Objects that fail acceptable are still stored and only counted. The previous object's
     * reference block is closed before this one opens.
     */
    public void handle(long addr, long size, String name, String flag)
    { 
        Dots.done(objsDone);
        if (!acceptable(addr,size,name))
            unexpected++;
        if (objsDone > 0)
            addObjectEnd(objsDone-1);
        addObjectStart(objsDone, addr, size, name, flag);
        objsDone++;
        state.setAddressRange(addr,size);
    }
 
    /**
     * The parent address is not used; the reference is attributed to the most recently handled
     * object, because refsDone then lies between its refsOffset and the next object's.
     */
    public void handleChild(long addr, long childAddr)
    { 
        state.refsAsAddresses.set(refsDone++,(childAddr>>>shift));
    }

    public void handleComment(String comment) {
        state.comments.push(comment);
    }

    /**
     * Closes the last object's reference count, then derives the address print width from the
     * final range.
     */
    public void end()
    {
        if (objsDone != 0)
            addObjectEnd(objsDone-1);

        state.calculateNumAddressBytes();
        if (unexpected > 0) 
            System.err.println("\nUNEXPECTED DATA: There were "+unexpected+" unexpected size/addresses."+
                               (HRManager.verbose()?"" : " Rerun with verbose option to view"));
        Dots.finished();
    }

    /**
     * refsOffset[num] records where this object's references will begin in refsAsAddresses. Flag
     * storage is created on the first non-null flag as a chunk array.
     */
    private void addObjectStart(int num, long addr, long size, String name, String flag)
    {
        state.addrs.set(num, addr>>>shift);
        state.names.set(num,Util.getInternedName(name) );
        if (flag != null) {
            if (state.flags == null)
            {
                state.flags = new ChunkStringArray();
                Util.err("Allocating storage for flags ...");
            }
            state.flags.set(num,Util.getInternedName(flag));
            // maxflaglength keeps the longest flag seen; the debug message fires only when it
            // grows.
            if (state.maxflaglength < flag.length())
                Debug.outVerbose("Increasing fl because of '"+flag+"'");
                state.maxflaglength = Util.greatest(state.maxflaglength, flag.length());
        }
        state.sizes.set(num,(int)(size >>> shift));
        state.refsOffset.set(num,refsDone);
        state.totalHeapUsage += state.sizes.get(num);
    }

    private void addObjectEnd(int num)
    {
        state.nRefsTemp.set(num,refsDone - state.refsOffset.get(num));
    }
}
