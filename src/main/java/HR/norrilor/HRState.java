/*
 * Holds a loaded heap dump as parallel per-object arrays indexed by object number, plus one flat
 * array of child references that refsOffset slices per object. HRStatePopulator fills these arrays
 * with raw shifted addresses and per-object reference counts, then finishInput must run exactly
 * once. It sorts objects by address so that getIndex can binary-search them, turns every reference
 * address into an object index, and packs each object's references contiguously in the new object
 * order. After that, the display, filter and comparator methods read the arrays by index and
 * convert internal values back to bytes with trueSize and printAddr.
 */
package HR.norrilor;

import HR.valbefen.IndexFilter;
import HR.valbefen.NegatableStringContains;
import HR.welnezo.IntArray;
import HR.welnezo.LongArray;
import HR.welnezo.StringArray;
import HR.welnezo.StringRange;
import HR.beldelix.Debug;
import HR.beldelix.Dots;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.Serializable;

/** Representation of a loaded heap dump.
    <p>
    <pre>
    Most fields have package access; the accessors and mutators are public.

    addrs, sizes : address and size of object i, stored shifted right by shift
    names : name or type of object i
    flags : optional flag string of object i

    MIN_ADDR, MAX_ADDR : auxiliary values used for address filters and for the
    number of digits required to display addresses.

    MIN_SIZE, MAX_SIZE : auxiliary values for size, MIN_SIZE is 0 and MAX_SIZE is
    set to MAX_ADDR by calculateNumAddressBytes().

    refsOffset : the child references of object i start at refsOffset[i]
                 in the refs array and end at refsOffset[i+1]

    refs : index of the object reached by each reference,
           NUL_REF (-1) for a null reference, BAD_REF (-2) for an unresolved one

    comments : comments found in the header

    shift : internal addresses and sizes are the true ones shifted right by shift
    shiftf : 2 to the power of shift, i.e. the alignment in bytes
    </pre>
        @see HRManager
        @see HRStatePopulator
*/

public class HRState implements Serializable { 
    private final static String copyright = "Copyright (c) Acme Ltd 2003. All rights reserved.";
    /**
     * numUnresolvedRefs is recounted by mapRefsAddressesToIndexes as the number of references that
     * resolved to BAD_REF.
     */
    int numObjs = 0, numUnresolvedRefs, numRefs = 0; 
    /**
     * Sum of the internal (shifted) sizes of all objects; getTotalHeapUsage shifts it back to
     * bytes.
     */
    long totalHeapUsage;

    private static final long serialVersionUID = 207;
    /**
     * Printed width of an address including the "0x" prefix; calculateNumAddressBytes recomputes
     * it and never lets it drop below 10.
     */
    int numAddressBytes = 10;
    /**
     * These are static, so each call to calculateNumAddressBytes on any instance replaces them for
     * every instance.
     */
    static String MIN_ADDR_STR ="0x0000000000000000", MAX_ADDR_STR="0x7FFFFFFFFFFFFFFF";
    private final long MIN_SIZE = 0; public long getMinSize() { return MIN_SIZE; }
    private long    MAX_SIZE = 0;    public long getMaxSize() { return MAX_SIZE; }
    /**
     * Held in internal (shifted) units; setAddressRange widens them as objects arrive.
     */
    long  MIN_ADDR = 0;    public long getMinAddr() { return MIN_ADDR; }
    long  MAX_ADDR = 0;    public long getMaxAddr() { return MAX_ADDR; }

    /**
     * Keys accepted by getComparitor to choose a sort order.
     */
    public static final int ID_ADDR=2;
    public static final int ID_FLAGS=3;
    public static final int ID_SIZE=4;
    public static final int ID_REFS=10; 
    public static final int ID_NAME=11;

    StringArray comments = new StringArray(true);
    int shift, shiftf;
    LongArray addrs;
    StringArray names;
    LongArray sizes;
    IntArray refsOffset; //see documentation above
    /**
     * Number of references recorded for each object during input; it follows its object through
     * the sort and is dropped once sortRefsByAddress has packed the references.
     */
    IntArray nRefsTemp; 
    /**
     * Child addresses in input order, already shifted; mapRefsAddressesToIndexes resolves them
     * into refs and sortRefsByAddress then drops them.
     */
    LongArray refsAsAddresses;
    IntArray refs; //see documentation above
    StringArray flags=null; 
    int maxflaglength=0;

    private static final int NUL_REF = -1; //see above
    private static final int BAD_REF = -2; //see above
    private static final int BAD_ADDR = -1;
    private String filename;//which file loaded from or written to


    /**
     * The shift must be at least 1; shiftf is the matching alignment, for example shift 3 gives
     * shiftf 8.
     */
    HRState(int numObjs, int numRefs, int shift) 
    {
         this.shift = shift;
         if (shift <= 0) throw new IllegalArgumentException("Shift must be at least 1 :"+shift);
         this.shiftf = (int)Math.pow(2.0,shift);
         this.numObjs = numObjs;
         this.numRefs = numRefs;
    }

    public String getFilename() { return filename; }

    public void setFilename(String filename) { this.filename = filename; } 

    /**
     * The order matters: references can only be mapped after the sort, because getIndex
     * binary-searches addrs, and packing needs the refsOffset and nRefsTemp entries that moved
     * with their objects.
     */
    void finishInput() {
        Util.timeStart();
        sortObjectsByAddress();
        Util.timeEnd("TIME SORTING");
        Util.timeStart();
        mapRefsAddressesToIndexes();
        Util.timeEnd("TIME PROCESSING REFS");
        Util.timeStart();
        sortRefsByAddress();
        Util.timeEnd("TIME SORTING REFS");
    }
 
    /**
     * The combined swapper moves every parallel array together, so row i keeps its address, name,
     * size, flag, old reference start and reference count; refs itself is left in input order
     * here.
     */
    private void sortObjectsByAddress() {
        System.err.println("Sorting objects by address ..."); 

        Sorting.Comparitor compareAddresses = addrs.getCompareLess();
        final Sorting.Swapper addrsSwapper = addrs.getSwapper();
        final Sorting.Swapper namesSwapper = names.getSwapper();
        final Sorting.Swapper sizesSwapper = sizes.getSwapper();
        final Sorting.Swapper refsOffsetSwapper = refsOffset.getSwapper();
        final Sorting.Swapper nRefsTempSwapper = nRefsTemp.getSwapper();
        final Sorting.Swapper flagsSwapper = (flags==null) ? null : flags.getSwapper(); 
        Sorting.Swapper swapper = new Sorting.Swapper() {
            public void swap(int index1, int index2) {
                addrsSwapper.swap(index1,index2);
                namesSwapper.swap(index1,index2);
                sizesSwapper.swap(index1,index2);
                refsOffsetSwapper.swap(index1,index2);
                nRefsTempSwapper.swap(index1,index2);
                if (flagsSwapper!=null) flagsSwapper.swap(index1,index2);
            }
        };
        Sorting.quickSort(0,numObjs,compareAddresses,swapper,true);
    }

    /**
     * Each stored child address is looked up with getIndex. Address 0 yields -1, which disRef
     * shows as a null reference; addresses that match no object yield BAD_REF and are counted.
     */
    private void mapRefsAddressesToIndexes() {
        numUnresolvedRefs = 0;
        Dots.reset(numRefs,"Mapping refs from addresses to indexes ...");
        for (int i=0;i<numRefs;i++) {
            Dots.done(i);
            refs.set(i, getIndex(refsAsAddresses.get(i), HRManager.verbose()));
            if ( refs.get(i)==BAD_REF) numUnresolvedRefs++;
        }
        Dots.finished();
        if (numUnresolvedRefs>0) 
            System.err.println("# Unresolved references : "+numUnresolvedRefs+"."+(HRManager.verbose()?"":" Rerun with verbose option to view"));
    }

    /**
     * Walks the objects in sorted order and copies each object's block refs[start, start+count)
     * into a new array, rewriting refsOffset[i] to the block's new start. Example: if sorted B had
     * old start 5 with 2 refs and A had old start 0 with 3 refs, B's refs go to 0..1 (offset 0),
     * A's go to 2..4 (offset 2), and the final entry becomes 5.
     */
    private void sortRefsByAddress() {
        IntArray sortedRefs = new IntArray(numRefs);
        if (Debug.isOn())  Util.showMem();
        if (Debug.isOn())  Util.showMem();

        Dots.reset(numRefs,"Sorting refs ...");
        int refsDone = 0;
        for (int i=0;i<numObjs;i++) {
            int thisRefs = nRefsTemp.get(i);
            int start = refsOffset.get(i);
            refsOffset.set(i,refsDone);
            Dots.done(refsDone);
            for (int refIndex=start;refIndex<start+thisRefs;refIndex++) {
                sortedRefs.set(refsDone, refs.get(refIndex));
                refsDone++;
            }
        }
        // This closing entry lets childRefsCountAt and childRefsEndAt work for the last object; it
        // is why refsOffset is sized numObjs+1.
        refsOffset.set(numObjs,refsDone);///extra entry
        Dots.finished();

        // Cross-checks the new offsets against the counts recorded during input.
        for (int i=0;i<numObjs;i++) {
            if ( childRefsCountAt(i) != nRefsTemp.get(i) ) {
                System.out.println("Reference Error "+disAddrAt(i));
            }
        }

        // The temporary arrays are released so their memory can be reclaimed.
        refs = sortedRefs;
        refsAsAddresses = null;
        nRefsTemp = null;
        if (Debug.isOn())  Util.showMem();
    }

    public int numObjs() { return numObjs; }
    public int numRefs() { return numRefs; }

    public int numUnresolvedRefs() { return numUnresolvedRefs; }

    public long getTotalHeapUsage(){ return trueSize(totalHeapUsage);}

    /**
     * Measures in bytes from the start of the lowest object to the end of the highest one, gaps
     * included, which relies on the address sort.
     */
    public long getTotalObjectExpanse(){ 
        if (numObjs >0) return trueSize(addrs.get(numObjs-1)+sizes.get(numObjs-1)-addrs.get(0));
        else return 0L;
    }


    //the child references of object index lie in refs[refsOffset[index], refsOffset[index+1])
    public int childRefsCountAt(int index) { 
        return refsOffset.get(index+1)-refsOffset.get(index);
    }

    public int childRefsStartAt(int index) { 
        return refsOffset.get(index);
    }

    public int childRefsEndAt(int index) { 
        return refsOffset.get(index+1);
    }

    /**
     * For a given internal address, find out which object this is, -1 for 
     * a null address and -2 for an address that matches no object
     */
    public int getIndex(long intAddr) {
        return getIndex(intAddr,false);
    }

    /**
     * Takes a true byte address and shifts it to internal units before searching.
     */
    public int getIntIndex(long addr) {
        return getIndex(internalSize(addr),false);
    }

    /**
     * Binary search over addrs, which must be sorted ascending. On a miss lo has passed hi, so
     * addrs[hi] < intAddr < addrs[lo]; either side is shown as open when it runs past the ends.
     * Example: addrs {0x10,0x20} searching 0x18 gives mid 0 so lo=1, then mid 1 so hi=0, and the
     * stop interval is [0x10, 0x20].
     */
    public int getIndex(long intAddr, boolean verbose) {
        int lo = 0;
        int hi = numObjs-1;
        if (intAddr==0) return BAD_ADDR;
        while (true) {
            if (lo > hi) 
            {
                if (verbose) {
                    StringBuffer err = new StringBuffer("\nUnresolved reference to "
                       +printAddr(intAddr)+" in interval ");
                    if (hi >= 0) err.append("[ "+printAddr(addrs.get(hi))); 
                    else err.append("(");
                    err.append(" , ");
                    if (lo < numObjs) err.append(printAddr(addrs.get(lo))+" ]");
                    else err.append(")");
                    System.err.println(err);
                }
                return BAD_REF;
            }
            int mid = (lo+hi)/2;
            long midVal = addrs.get(mid);
            if (midVal == intAddr) return mid;
            else if (midVal < intAddr) lo = mid+1;
            else hi = mid-1;
        }
    }   
   
    /**
     * Returns false only when the parent's name is exactly one of the three reference classes and
     * the child's name is outside java/lang/ref/; every other pair counts as strong.
     */
    public boolean isStrongRef(int parent, int child) {
        String[] softlinks = new String[] { "java/lang/ref/SoftReference",
                        "java/lang/ref/WeakReference",
                         "java/lang/ref/PhantomReference"
        };
        for (int i=0;i< softlinks.length; i++) {
            if (names.get(parent).equals(softlinks[i]) && !names.get(child).startsWith("java/lang/ref/"))
                 return false;
        }
        return true;
    }

    public StringArray getComments() {
        return (StringArray) comments.copy();
    }

    /**
     * The ID_REFS comparator reports less when the first object has fewer child references; an
     * unknown ID gives null.
     */
    public Sorting.Comparitor getComparitor(int ID) {
        switch (ID) {
            case ID_ADDR: 
                return addrs.getCompareLess();
            case ID_NAME: 
                return names.getCompareLess();
            case ID_FLAGS: 
                return flags.getCompareLess();
            case ID_SIZE: 
                return sizes.getCompareMore();
            case ID_REFS: {
                return new Sorting.Comparitor() {
                    public boolean less(int index1, int index2) {
                        return (childRefsCountAt(index1)<childRefsCountAt(index2))?true:false;
                    }
                };
            }
            default:
                return null;
        }
    }

    /**
     * Bytes between the end of the previous object and the start of this one, or from zero for the
     * first object. Example with shift 3: previous address 2 and size 1, this address 5 gives
     * (5-2-1)<<3 = 16 bytes.
     */
    public long gapBefore(int i) {
        if (i == 0) return trueSize(addrs.get(i));
        else return trueSize(addrs.get(i)-addrs.get(i-1)-sizes.get(i-1));
    }

    public String disNameAt(int index) {
        return names.get(index);
    }

    public String disAddrAt(int index) {
        return printAddr(addrs.get(index));
    }

    public String disAddrAndNameAt(int index) {
        return disAddrAt(index)+" '"+disNameAt(index)+"'";
    }

    public long addrAt(int index) {
        return addrs.get(index);
    }

    /**
     * Both bounds are inclusive and in internal units. The filter counts as identity when it spans
     * the whole [MIN_ADDR, MAX_ADDR], and toString then returns null.
     */
    private IndexFilter getFilterAddrInRange(final long lower, final long upper) {
        return new IndexFilter() {
            public boolean match(int index) {
                if ( lower <= addrs.get(index) && addrs.get(index) <=upper ) return true;
                else return false;
            }
            public boolean isIdentity() { 
                if (lower <= MIN_ADDR && upper >=MAX_ADDR) return true;
                else return false;
            }
            public String toString() { 
                if (isIdentity()) return null;
                else if (lower <= MIN_ADDR) return "address <= "+printAddr(upper);
                else if (upper >= MAX_ADDR) return "address >= "+printAddr(lower); 
                else return "address is between "+printAddr(lower)+" and "+printAddr(upper);
            }
        };
    }

    /**
     * A null bound leaves that end open; given bounds are parsed as 0x-prefixed hex by parseAddr.
     */
    public IndexFilter getFilterAddrInRange(StringRange range) {
        String lower = range.getLower();
        String upper = range.getUpper();
        return getFilterAddrInRange(
                (lower==null)?MIN_ADDR:parseAddr(lower),
                (upper==null)?MAX_ADDR:parseAddr(upper)
        );
    } 

    /**
     * After trimming, "-" means no filtering; any other pattern, null included, goes to
     * NegatableStringContains.
     */
    public IndexFilter getFilterName(String pattern) {
        if (pattern != null) { 
            pattern = pattern.trim();
            if (pattern.equals("-")) { 
                return IndexFilter.getIdentity();
            }
        }

        final NegatableStringContains contains
            = new NegatableStringContains(pattern, true, "name");
        return new IndexFilter() {
            public boolean match(int index) { 
                return contains.match(disNameAt(index));
            }
            public boolean isIdentity() { 
                return contains.isIdentity();
            }
            public String toString() { 
                return contains.toString();
            }
        };
    }

    /**
     * The flag pattern is upper-cased but not trimmed before the "-" check; objects are matched
     * against "NOFLAGS" when no flags are stored.
     */
    public IndexFilter getFilterFlag(String pattern) {
        if (pattern != null) { 
            pattern = pattern.toUpperCase();
            if (pattern.equals("-")) { 
                return IndexFilter.getIdentity();
            }
        }

        final NegatableStringContains contains
            = new NegatableStringContains(pattern, true, "flag");
        return new IndexFilter() {
            public boolean match(int index) { 
                return contains.match(disFlagAt(index));
            }
            public boolean isIdentity() { 
                return contains.isIdentity();
            }
            public String toString() { 
                return contains.toString();
            }
        };
    }


    public String disSizeAt(int index) {
        return Util.comma(sizes.get(index)<<shift);
    }

    public String disFlagAt(int index) {
        return (flags==null) ? "NOFLAGS" : flags.get(index); 
    }

    public String disNumRefsAt(int index) {
        return Util.comma(childRefsCountAt(index));
    }
  
    public String disSize(long internalSize) { 
        return Util.comma(trueSize(internalSize));
    }
    public long getSizeTrueAt(int index) {
        return (sizes.get(index)<<shift);
    }
    
    public long trueSize(long internalSize) {
        return (internalSize <<shift);
    }

    /**
     * Low bits are dropped: with shift 3, a size of 20 bytes becomes 2 (16 bytes).
     */
    public long internalSize(long size) {
        return (size>>shift);
    }

    public long trueAddr(long addr) {
        return (addr <<shift);
    }

    /**
     * Returns "NONE" for -1; otherwise the value is shifted to bytes, written in hex and
     * left-padded with zeros to numAddressBytes characters. Example: width 10, internal 0x20 with
     * shift 3 gives "100", which becomes "0x00000100".
     */
    public String printAddr(long internalAddr)
    {  
        if (internalAddr == -1) return "NONE";
        String tmp=Long.toHexString(internalAddr <<shift);
        StringBuffer sb=new StringBuffer("0x");
        sb.append(Util.repeatChar('0',numAddressBytes-tmp.length()-2));
        sb.append(tmp);
        return new String(sb);
    }  

    public String printSize(long internalSize) {
        return Util.comma(trueSize(internalSize));
    }

    /**
     * Turns an entry of refs into text: -2 and -1 get labels, and any other value is an object
     * index whose address is printed.
     */
    public String disRef(int ref) {
        if (ref == BAD_REF) return "UNRESOLVED-REF";    
        if (ref == NUL_REF) return "NULL-REF";    
        else return disAddrAt(ref);  
    }


    public String disRefsAt(int index) { return disRefsAt(index,-1); }

    /**
     * A negative limit shows every reference. When the list is cut, the full count is appended, so
     * 5 references with limit 2 show two addresses followed by "... (5)".
     */
    public String disRefsAt(int index, int limit) { 
        StringBuffer out = new StringBuffer("\t");
        int start = refsOffset.get(index);
        int end = refsOffset.get(index+1);
        if (limit >= 0 && (end-start) > limit) 
            end = start+limit;
        for (int refIndex=start;refIndex<end;refIndex++) {
            out.append(disRef(refs.get(refIndex)));
            out.append(" ");
        }
        if (end != refsOffset.get(index+1))
            out.append("... ("+(refsOffset.get(index+1)-refsOffset.get(index))+")");
        return new String(out); 
    }

    long getInternalSizeAt(int index) {
        return sizes.get(index);
    }

    public int getRefAt(int refindex) {
        return refs.get(refindex);
    }

    /**
     * The first two characters are skipped as the "0x" prefix, and the rest is parsed as hex and
     * shifted, so "0x100" with shift 3 gives 0x20.
     */
    public long parseAddr(String addr) {
        return internalSize(Long.parseLong(addr.substring(2),16)); //ignore 0x
    } 

    public boolean hasFlags() {
        if (flags != null) return true;
        else return false;
    }

    /**
     * Returns -1 when no flags are stored.
     */
    public int getMaxFlagLength() {
        return (flags==null)? -1 : maxflaglength;
    }

 
    /**
     * Takes a true byte address and size. It tests the internal address of the object's last byte
     * against MAX_ADDR but records the object's start. Example with shift 3, address 0x100 and
     * size 16: 0x10F>>>3 = 0x21 is compared, and 0x20 is stored.
     */
    public void setAddressRange(long address, long size) {
        if ( (((address-1+size)>>>shift)>MAX_ADDR) ) MAX_ADDR=(address>>>shift);       
        if ((address>>>shift)<MIN_ADDR) MIN_ADDR=(address>>>shift);
    }

    /**
     * Counts the hex digits of the highest address in bytes, plus 2 for the prefix, with a floor
     * of 10; for example, 10 hex digits give 12. It must run after all objects are added, since it
     * also fixes MAX_SIZE and the static bound strings.
     */
    public void calculateNumAddressBytes() {
         long address=MAX_ADDR<<shift;
         numAddressBytes = 2; //0x bit
         while (address != 0) {
             address >>>=4;
             numAddressBytes++;
         }
         if (numAddressBytes < 10) numAddressBytes = 10; 
         MAX_SIZE = MAX_ADDR;
         MIN_ADDR_STR = printAddr(MIN_ADDR);
         MAX_ADDR_STR = printAddr(MAX_ADDR);
    }

    public int getNumAddressBytes() {
        return numAddressBytes;
    }

} //HRState
