package HR.beldelix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

/** static utility methods
 */
public class Util {
	private static final String copyright = "Copyright (c) Sample Vendor 2003. All rights reserved.";
	
	public static boolean debug = false;

	/** capitalise the first letter of the string provided.
	 * the rest of the string is unchanged
	 */
	public static String capitalise(String str) {
		if (str == null) {
			return null;
		} else if (str.length() == 0) {
			return str;
		} else {
			return new StringBuffer(String.valueOf(Character.toUpperCase(str.charAt(0)))).append(str.substring(1)).toString();
		}
	}

	/** pad a string with spaces, or truncate it, to the given length
	 */
	public static String padString(String text, int len) {
		return padString(text, len, ' ');
	}

	/** pad a string with the specified char, or truncate it, to the given length
	 */
	static String padString(String text, int len, char c) {
		if (text == null)
			text = "";
		// A negative len makes substring throw, so len must be zero or more.
		if (text.length() > len) {
			return text.substring(0,len);
		} else
			return new StringBuffer(String.valueOf(text)).append(repeatChar(c, len-text.length())).toString();
	}

	/** repeat the given char for as many times as in the given length
	 */
	public static String repeatChar(char c, int len) {

		if (len <= 0)
			return "";

		char[] rep = new char[len];
		for (int i = 0; i < len; i++)
			rep[i] = c;

		return new String(rep);
	}

	/** Get the greater of 2 integers
	 */
	public static int greatest(int a, int b) {
		return (a > b) ? a : b;
	}

	/** Get the smaller of 2 integers
	 */
	public static int least(int a, int b) {
		return (a < b) ? a : b;
	}

	/** Get Y or N from the user and convert it to a boolean value, or a default value
	 */
	public static boolean getYesOrNo(boolean def) {

		String ret = getLine();

		if (ret == null) {
			return def;
		} else {
			ret = ret.trim().toLowerCase();
		}

		// empty input gives the default, anything not starting with 'y' means no
		if (ret.length() == 0) {
			return def;
		} else if (ret.charAt(0) == 'y')
			return true;
		else
			return false;
	}

	/** output a blank line
	 */
	public static void out() {
		System.out.println();
	}

	/** output the specified data to stdout, including a CRLF
	 */
	public static void out(Object data) {
		System.out.println(data);
	}

	/** output a blank line to stderr
	 */
	public static void err() {
		System.err.println();
	}

	/** output the specified data to stderr, including a CRLF
	 */
	public static void err(Object data) {
		System.err.println(data);
	}

	/** output the specified data to stderr, but not include the CRLF
	 */
	public static void errnocr(Object data) {
		System.err.print(data);
	}

	/** source of command line
	 */
	private static BufferedReader stdin = null;

	/** get one line of keyboard input (stdin)
	 */
	public static String getLine() {

		String ret = null;

		System.out.print("> ");

		try {
			// The reader is created once and reused, since a BufferedReader reads ahead and a
			// fresh one per call could drop input already buffered.
			if (stdin == null) {
				stdin = new BufferedReader(new InputStreamReader(System.in));
			}
			ret = stdin.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// End of input, or a read error that leaves ret null, ends the whole process with status
		// 0, so callers never receive null.
		if (ret == null) {
			System.err.println("Exiting...");
			System.exit(0);
		}

		return ret.trim();
	}

	public static String promptFor(String prompt, String existing, String postprompt) {
		String inp = null;

		System.err.println(prompt + " [" + (existing==null ? "-" : existing) + "]" + postprompt);

		inp = getLine();

		// getLine already trims, so blank or all-space input keeps the existing value.
		if (inp.length() > 0) {
			return inp;
		} else {
			return existing;
		}
	}

	public static String promptFor(String prompt, String existing) {
		return promptFor(prompt, existing, "");
	}

	public static int promptForInt(String prompt, int existing) {
		String inp = null;

		System.err.println(prompt + " [" + existing + "]");

		inp = getLine();

		if (inp.length() > 0) {
			// Non-numeric input throws NumberFormatException to the caller; empty input keeps the
			// existing value.
			return Integer.parseInt(inp);
		} else {
			return existing;
		}
	}

	public static boolean promptForYesNo(String prompt, boolean existing) {
		String inp = null;

		System.err.println(prompt + " [" + showYesOrNo(existing) + "]");

		return getYesOrNo(existing);
	}

	public static String showYesOrNo(boolean value) {
		return value ? "Y" : "N";
	}

	/** return an interned String which is a different instance from that specified
	 * in the param.
	 */
	public static String getInternedName(String name) {
		// Throws NullPointerException if name is null.
		return new String(name.toCharArray()).intern();
	}

	/** get a number as a string with commas every 3 digits.
	 */
	public static String comma(int num) {
		return comma(Integer.toString(num));
	}

	/** get a number as a string with commas every 3 digits.
	 */
	public static String comma(long num) {
		return comma(Long.toString(num));
	}

	/** get a number as a string with commas every 3 digits
	 */
	public static String comma(String num) {

		// A leading minus is peeled off and re-added so it is never counted as a digit; the rest
		// is expected to be digits only.
		if (num.startsWith("-"))
			return new StringBuffer("-").append(comma(num.substring(1))).toString();

		int pos = num.length();
		// Commas needed is (digits-1)/3, so "1234567" gives (7-1)/3 = 2 and a 9-char result
		// "1,234,567"; up to 3 digits come back unchanged.
		int commas = (pos-1) / 3;

		if (commas < 1) {
			return num;
		} else {
			int retLen = pos + commas;
			char[] ret = new char[retLen];
			// Fills the result from the right, so every fourth slot (i%4 == 3) is a comma and the
			// rest take digits from the end of num.
			for (int i = 0; i < retLen; i++) {
				if (i%4 == 3) {
					ret[retLen-i-1] = ',';
				} else {
					pos--;
					ret[retLen-i-1] = num.charAt(pos);
				}
			}
			return new String(ret);
		}
	}

	/** display used/total mem before and after a garbage collection, and how long it took.
	 */
	public static void showMem() {
		long t0 = 0;

		String m1 = getUsedAndTotalMem();
		// t0 brackets only the System.gc() call, so the two memory readings are not part of the
		// reported time.
		t0 = System.currentTimeMillis();
		System.gc();
		t0 = System.currentTimeMillis() - t0;
		String m2 = getUsedAndTotalMem();

		System.out.println(m1 + " ---- in " + comma(t0) + "ms ----> " + m2);
	}

	/** get mem usage data
	*/
	public static String getUsedAndTotalMem() {
			long total = Runtime.getRuntime().totalMemory()/(1024*1024);
			// Total and free are each rounded down to whole MB before subtracting, e.g. 10.5 MB
			// total and 3.9 MB free show as 10 - 3 = 7 used.
			long used = total - (Runtime.getRuntime().freeMemory()/(1024*1024));
			return comma(used) + "/" + comma(total) + " mb";
	}

	/** record start time for lightweight perf measurement
	 */
	private static long t0 = 0;

	/** record start time for lightweight perf measurement
	 * debug has to be turned on in Debug for this to operate
	 */
	public static void timeStart() {
		// Both timeStart and timeEnd do nothing unless Debug is on, so a start recorded while it
		// was off is not updated.
		if (Debug.isOn())
			t0 = System.currentTimeMillis();
	}

	/** display end time for lightweight perf measurement
	 * debug has to be turned on in Debug for this to operate
	 */
	public static void timeEnd(String s) {
		if (Debug.isOn())
			Debug.out(s + " : " + (int)(System.currentTimeMillis() - t0));
	}

	/** return whether file exists
	 */
	public static boolean fileExists(String filename) {
		File f = new File(filename);
		// Directories count as not existing.
		if (f.exists() && f.isFile())
			return true;
		else
			return false;
	}

	/** return whether file1 is newer than file2; true if file2 does not exist
	 */
	public static boolean fileNewer(String file1, String file2) {
		// file2 is tested first, so when neither file exists the result is true.
		if (!fileExists(file2)) {
			return true;
		} else if (!Util.fileExists(file1)) {
			return false;
		} else {
			File f1 = new File(file1);
			File f2 = new File(file2);
			if (f1.lastModified() > f2.lastModified())
				return true;
			else
				return false;
		}
	}

	/** get the formatted modification date of a file, or null if it does not exist
	 */
	public static String fileModDate(String file) {
		if (!fileExists(file)) {
			return null;
		} else {
			Date d = new Date(new File(file).lastModified());
			String ds = DateFormat.getDateTimeInstance().format(d);
			return ds;
		}
	}

	/** delete a file, returning true/false whether it succeeded
	 */
	public static boolean fileDelete(String filename) {
		File f = new File(filename);
		return f.delete();
	}
	
	/** swap two elements in an array
	 */
	static void arraySwap(Object[] array, int index1, int index2) {
		Object tmp;
		tmp = array[index1];
		array[index1] = array[index2];
		array[index2] = tmp;
	}
}
