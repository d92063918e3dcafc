/*
 * Writes the loaded heap to a text file. Each object gets a line with its address, its flag if the
 * dump has flags, its true size and its name. Objects other than arrays also get a tab-indented
 * line listing their child addresses. runImpl picks compression from the command, takes the file
 * name from the argument or a prompt, and opens a stream through getPrintStream. writeDump then
 * writes a header, one entry per object while Dots advances, and a trailer with totals.
 */
package HR.dorroro;

import HR.norrilor.HRManager;
import HR.norrilor.HRState;
import HR.norrilor.Launcher;
import HR.welnezo.StringArray;
import HR.beldelix.Dots;
import HR.beldelix.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class SaveTextHeapDump extends Feature
{
	private static final String copyright = 
		"Copyright (c) IBM Corporation 2003. All rights reserved.";

	void runImpl() throws IOException
	{
		// Of the two commands, "save-txt" and "save-txtgz", only the second ends in "gz", so only
		// it selects compression.
		boolean gzip = cmd.endsWith("gz");
		String file;
		if (arg==null)
		{	file = Util.promptFor("Enter filename to write "+(gzip?"gzipped ":"")+"heap dump to",
				state.getFilename()+"HR" + (gzip?".gz":".txt"));
		} else file = arg;
		
		PrintStream out = getPrintStream(file, gzip);
		// A null stream means the user declined to overwrite an existing file, so nothing is
		// written.
		if (out==null) return;		
			
		Dots.reset(state.numObjs(), "\nWriting "+(gzip?"gzipped ":"")+"heap dump to '"+file+"' ...");
		writeDump(state, out);
		// Closing flushes the PrintStream and, when compressing, finishes the gzip stream; the
		// file may be incomplete without this.
		out.close();
		Dots.finished();
	}

	private PrintStream getPrintStream(String file, boolean gzip) throws IOException {
		// An existing file is written over only after the user answers yes; otherwise the caller
		// gets null.
		if (Util.fileExists(file) && !Util.promptForYesNo("\nOverwite '"+file+"' ?", false))
			return null;
		
		OutputStream out = new FileOutputStream(file);
		// The streams stack as file, then gzip, then PrintStream, so the text is compressed before
		// it reaches the disk.
		if (gzip) out = new GZIPOutputStream(out);
		return new PrintStream(out);
	}
	

	private void writeDump(HRState heap, PrintStream out) 
	{
		int i,r;
		int maxobj = heap.numObjs();
		boolean flags = heap.hasFlags();
		
		out.println("// "+Launcher.PROGRAM_NAME+" heapdump generated '"+new Date()+"'"+" from '" + heap.getFilename()+"'");
		int ref;
		int nulls = 0;
		int unres = 0;
		
		for (i=0; i<maxobj; i++)
		{
			String name = heap.disNameAt(i);
			out.println(heap.disAddrAt(i)+(flags?" <"+heap.disFlagAt(i)+">":"")+" ["+heap.getSizeTrueAt(i)+"] "+name);
			
			// Don't push out child-ref-section for primitive arrays
			if (!name.endsWith("[]") && !name.startsWith("primitive array")) {
				out.print("\t");
				for (r=heap.childRefsStartAt(i); r<heap.childRefsEndAt(i); r++) {
					ref = heap.getRefAt(r);
					// Unresolved refs are counted but not printed, so the child line silently
					// drops them; null refs are counted and printed as an address computed from
					// the heap's minimum address.
					if (ref == HRManager.BAD_REF) {
						unres++;
					} else if (ref == HRManager.NUL_REF) {
						nulls++;
						out.print(heap.printAddr(heap.internalSize(heap.getMinAddr()))+" ");
					} else {
						out.print(heap.disAddrAt(ref)+" ");
					}
				}
					
				out.println();
			}
			Dots.done(i);
		}
		// The reference total comes from the heap itself, while the null and unknown counts are
		// the tallies kept in the loop above.
		out.println("// EOF: Total Objects: "+maxobj+
				" Refs (Null,Unknown): "+heap.numRefs() + "(" + nulls + "," + unres +")" +
				" '"+new Date()+"' //");
	}

	public StringArray getCommands() {
		return new StringArray(new String[]{"save-txt {file} ", "save-txtgz {file} "});
	}

	public String getPrompt() {
		return null;
	}

	public String toString() {
		return "Write Heapdump textfile";
	}

	public String getDescription() {
		return "Save current dump as a (optionally compressed) heapdump textfile."
				;
	}

}
