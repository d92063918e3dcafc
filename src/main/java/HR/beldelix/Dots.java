/*
 * Prints a text progress bar of dots to one shared stream: reset sets the total and the stream,
 * done is called with the count reached so far, and finished pads the line and prints done.
 */
package HR.beldelix;

import java.io.PrintStream;

public class Dots{
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";
	private Dots(){
	}
	private static int total, dots;
	private final static int DOTS = 70;

	private static PrintStream out = System.out;

	public static void reset(int tot, String prompt, PrintStream out){		
		Dots.out = out;
		if(prompt != null)out.println(prompt);		
		total=tot;
		if(total==0)total=1;
		dots=0;
	}
	public static void reset(int tot, String prompt ){	
		reset(tot, prompt, System.out);
	}
	public static void reset(int tot){	
		reset(tot, null, System.out);
	}
	public static void done(int n){	
		// Scales n to between 0 and 71 dots; with total 140, n 70 gives 70*71/140 = 35 dots.
		int cur = (n * (DOTS+1)) / total;
		while(cur > dots){
			if((dots % DOTS) == 0 && dots > 0)out.println();
			dots++;
			out.print(".");
		} 
	}
	public static void finished(){	
		int left = (dots % DOTS == 0 && dots > 0) ? 0 : DOTS - (dots%DOTS);
		out.println(Util.repeatChar(' ', left)+" done.");
	}
}
