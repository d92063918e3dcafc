package HR.welnezo;

import HR.beldelix.Debug;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

/**
 * Methods can be added here that aren't normally available to the
 * Array types, this will make it more powerful than the other types of
 * arrays.
 **/

public class StringArray extends TypeArray
{
	private static final String copyright = 
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	/**
	 * The default capacity is 32.
	 */
	public StringArray() { this(DEFSIZE); }
	public StringArray(int size) { super(size,TypeWrapper.STRING); }

	public StringArray(boolean autoresize) 
	{ this(DEFSIZE); setAutoResize(autoresize); }

	/** Constructor that adds a String as the first element */
	public StringArray(String first)
	{ this(true); push(first); }
	
	/** Constructor that converts from String[]'s to StringArray */
	public StringArray(String [] array)
	{
		// Capacity matches the source exactly; a null array throws NullPointerException.
		super(array.length,TypeWrapper.STRING);
		used=array.length;
		// The String references are copied into arr, and all of them count as used.
		System.arraycopy(array,0,arr,0,used);
	}

	public String get(int index) 
	throws IllegalArgumentException 
	{ 
		checkBounds(index);
		return ((String[])arr)[index]; 
	}

	/** Stores value into nth position of the array */
	public void set(int index, String val) 
	throws IllegalArgumentException 
	{ 
		set(index); 
		((String[])arr)[index]=val; 
	}

	/** Insert at the next free position of the array */
	public void push(String val) throws IllegalArgumentException 
	{ set(used,val); }

	/** Insert an array of strings onto the end of this one */
	public void push(String [] values) throws IllegalArgumentException 
	{ 
		// Every value goes through push, so capacity depends on auto-resize.
		for (int i=0; i<values.length; i++)
			push(values[i]);
	}

	/** Provide mechanism to swap entries in the array */
	public Sorting.Swapper getSwapper()
	{
		// Writes a debug message on every call.
		Debug.out("Using StringArray Swapper for efficiency");

		return new Sorting.Swapper()
		{public void swap(int i1, int i2)
			{	
				// Swaps directly in arr without going through checkBounds.
				String tmp=((String[])arr)[i1];
				((String[])arr)[i1]=((String[])arr)[i2];
				((String[])arr)[i2]=tmp;
			}
		};
	}
	
	/** Interface for comparing elements, returns true if i1 < i2 */
	public Sorting.Comparitor getCompareLess()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				// String.compareTo is case-sensitive, so "B" sorts before "a"; a null element
				// throws NullPointerException.
				if (get(i1).compareTo(get(i2)) < 0) 
					return true;
				return false;
			}
		};
	}
	
	/** Interface for comparing elements, returns true if i1 < i2 */
	public Sorting.Comparitor getCompareLessIgnoreCase()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				if (get(i1).compareToIgnoreCase(get(i2)) < 0) 
					return true;
				return false;
			}
		};
	}

	/** Interface for comparing elements, returns true if i1 > i2 */
	public Sorting.Comparitor getCompareMore()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				// less() here answers "greater", so sorting by it yields descending order.
				if (get(i1).compareTo(get(i2)) > 0) 
					return true;
				return false;
			}
		};
	}

	/** Interface for comparing elements, returns true if i1 > i2 */
	public Sorting.Comparitor getCompareMoreIgnoreCase()
	throws IllegalStateException 
	{
		return new Sorting.Comparitor()
		{
			public boolean less(int i1, int i2)
			{
				// less() here answers "greater", ignoring case, so sorting by it yields descending
				// order.
				if (get(i1).compareToIgnoreCase(get(i2)) > 0) 
					return true;
				return false;
			}
		};
	}

	/**
	 * Makes a copy of this array with every line indented
	 * @param indent The number of spaces to indent each line by
	 * @return The indented copy of this StringArray
	 **/
	public StringArray indent(int indent)
	{
		String pad=Util.repeatChar(' ', indent);
		// res is sized to used and filled in order from index 0.
		StringArray res=new StringArray(used);

		for (int i=0; i<used; i++)
			res.set(i,pad+get(i));
		
		return res;
	}

	/**
	 * Separates lines into a number of lines that are a maximum 
	 * of lineLength in length. If the line needs word breaking,
	 * then it will try and do it on spaces.
	 * @param lineLength The maximum number of characters each line can
	 * occupy
	 * @return A StringArray with each sub line separated, this may mean
	 * that there are less or more lines returned than what is expected.
	 **/
	public StringArray wordWrapIntoLines(int lineLength)
	{
		// Auto-resizing because one input line may produce several output lines.
		StringArray wrapped=new StringArray(true);
	
		for (int i=0; i<used; i++) 
			wrapped.push(wordWrapIntoLines(get(i),lineLength));
		return wrapped;
	}

	/**
	 * Separates a single String into a number of lines that are 
	 * of a maximum of linewidth in length. 
	 * @param word The String to be wrapped
	 * @param linewidth The maximum number of characters each line can
	 * occupy
	 * @return A normal StringArray (not this instance) that contains
	 * as many lines of linewidth or less to hold the String.
	 * If the word wrapping needs to be done, the this method will
	 * attempt to do it on spaces
	 **/
	public static StringArray wordWrapIntoLines
				   (String word, int linewidth)
	{
		StringArray lines=new StringArray(true);

		// Existing newlines are kept as breaks, and tabs become spaces, before any wrapping.
		StringArray inp=splitIntoLines(word);
		char sep=' ';

		// For each of the supplied lines
		for (int i=0; i<inp.getUsed(); i++)
			{
				// Temp variable
				String remain=(inp.get(i)).trim();
				// The do-while runs at least once, so a blank input line still yields one empty
				// output line.
				do
					{
						String take;

						// Default region that we take from the String
						int nextregion=linewidth;
						
						// If we don't have enough characters to
						// put on an entire line
						if (linewidth>=remain.length()) 
							{
								// Take the remainding characters
								take=remain;
								remain="";
							}
						
						// If next char after region is a space
						else if (remain.charAt(linewidth)==sep)
							{
								// The break falls exactly on a space; the leading space left in
								// remain is trimmed below.
								take=remain.substring(0,linewidth);
								remain=remain.substring(linewidth);
							}
						
						// Else we need to break things up not at a convenient boundary!
						else
							{
								// Looks for the last space within the first linewidth characters.
								// For example, "hello world" at width 7 breaks at index 5, giving
								// "hello" and then "world".
								int lastspace=remain.lastIndexOf(sep,linewidth-1);
								
								// If we couldn't find a space at all, break
								// the word at linewidth
								if (lastspace==-1)
									{
										// With no space available, the word is cut hard at
										// linewidth.
										take=remain.substring(0,linewidth);
										remain=remain.substring(linewidth);
									}
								
								else
									{
										// remain was trimmed, so lastspace is above 0 and take is
										// never empty. A linewidth of at least 1 is needed for
										// each pass to consume characters.
										take=remain.substring(0,lastspace);
										remain=remain.substring(lastspace);
									}
							}
						
						// Add the line we're taking and remove white space prior to start
						lines.push(take);
						// trim also drops other leading and trailing whitespace, not only spaces.
						remain=remain.trim();
					}
				while (remain.length()>0);
			}
		return lines;
	}

	/**
	 * Separates a single String into a number of lines by 
	 * looking for new lines
	 * @param toProcess String to be split up into lines
	 **/
	public static StringArray splitIntoLines(String toProcess)
	{
		StringArray ret=new StringArray(true);

		// Eliminate all the tabs first, because it really buggers
		// up the indentation
		toProcess=toProcess.replace('\t',' ');

		// For the entire paragraph
		while (true)
			{
				// Find next new line otherwise take the end
				int newline=toProcess.indexOf('\n');
				// The last line needs no trailing newline and runs to the end of the text.
				if (newline==-1) newline=toProcess.length();
			
				// Add the line
				ret.push(toProcess.substring(0,newline));
			
				// If we're at the end, then we'll get an excep soon if
				// we access the end
				if (newline+1<toProcess.length())
					{
						// Take the rest of the paragraph
						toProcess=toProcess.substring(newline+1);
					}
				else break;
			}
		// For example, "a\n\nb" gives "a", "", "b"; "a\n" gives only "a"; and "" gives one empty
		// line.
		return ret;
	}

	/**
	 * Glues the StringArray provided to the right side of this
	 * StringArray. Each line of this is padded to gapSize
	 * characters before the matching line of the other is appended.
	 * If the lines for each side are not equal, the longer side
	 * will win.
	 * Perfect for merging 2 columns.
	 * @param rightSide A string array that is to be glued to the right side
	 * of this StringArray 
	 * @param gapSize The width the lines of this are padded to
	 * @return A new StringArray that contains same
	 **/
	public StringArray addToRightSide(StringArray rightSide, int gapSize)
	{
		// Find how many lines we need
		int total=Util.greatest(getUsed(),rightSide.getUsed());
		// Sized to the longer side and filled by push.
		StringArray res=new StringArray(total);
		
		// For each of the lines
		for (int c=0; c<total; c++)
			{
				// The shorter side contributes empty strings for its missing lines.
				String l=(c<getUsed()?get(c):"");
				String r=(c<rightSide.getUsed()?rightSide.get(c):"");
			
				res.push(Util.padString(l,gapSize)+ r);
			}
		return res;
	}
	
	/**
	 * Glues the StringArray provided to the right side of this
	 * StringArray, line by line, word wrapping each side.
	 * A line limit is provided to ensure that that the text width
	 * doesn't exceed that width
	 * Perfect for merging 2 columns with specified text width.
	 * @param rightSide A string array that is to be glued to the right side
	 * of this StringArray 
	 * @param leftWidth The width of the left column
	 * @param lineLimit The total width for each line
	 * @return A new StringArray that contains same
	 **/
	public StringArray addToRightSideWrap(StringArray rightSide, 
																				int leftWidth, int lineLimit)
	{
		// Will handle the wrapping of the two strings
		StringArray res=new StringArray(true);

		// Width left over for the right column
		int remain=lineLimit-leftWidth-1;

		// Only this side's line count is walked: rightSide must have at least as many lines, and
		// its extra lines are ignored.
		for (int i=0; i<getUsed(); i++)
			{
				// Each side of a line is wrapped on its own width, and an embedded newline splits
				// it further.
				StringArray lineL=new StringArray(get(i)).
					wordWrapIntoLines(leftWidth);
				StringArray lineR=new StringArray(rightSide.get(i)).
					wordWrapIntoLines(remain);

				// A one-character gap separates the columns. For example, lineLimit 80 with
				// leftWidth 20 pads the left to 21 and wraps the right at 59.
				res.push(lineL.addToRightSide(lineR,leftWidth+1));
			}
		return res;
			
	}
}
