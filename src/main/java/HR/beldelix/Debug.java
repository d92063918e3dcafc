/*
 * Holds two process-wide static switches, debug and verbose, and forwards messages to Util only
 * while they allow it. The switches are plain static fields, so every caller in the program sees
 * and changes the same state.
 */
package HR.beldelix;

public class Debug {
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	private Debug(){}

	private static boolean on = false, ver = false;

	public static boolean isOn(){
		return on;
	}

	public static boolean isVerbose(){
		if(on && ver){
			return true;
		} else {
			return false;
		}
	}

	public static void setOn(){
		on = true;
	}
	public static void setVerbose(){
		on = true;
		ver = true;
	}
	public static void setVerboseOff(){
		ver = false;
	}
	public static void setOff(){
		on = false;
	}
	public static void set(boolean debug, boolean verbose){
		on = debug;
		ver = verbose;
	}
	
	public static void outnocr(String data){
		if(on){
			Util.errnocr(data); 
		}
	}
	public static void out(String data){
		if(on){
			Util.err(data); 
		}
	}
	public static void out(Object data){
		if(data != null){
			data = data.toString();
		}
		out((String)data);
	}
	public static void out(){
		out("");
	}
	/**
	 * Checks only the verbose flag, but out checks the debug flag, so a message appears only when
	 * both are set.
	 */
	public static void outVerbose(String data){
		if(ver){
			out(data); 
		}
	}
	public static void outVerbose(){
		if(ver){
			out(); 
		}
	}
}
