/*
 * Handles the "?" command. With no argument it prompts for the manager's general settings. With an
 * argument naming an accepted command, it looks up that feature and either prompts for its
 * settings or reports that it has none; any other argument prints nothing.
 */
package HR.dorroro;

import HR.welnezo.StringArray;
import HR.beldelix.Util;

public class Settings extends Feature
{
	private static final String copyright = 
		"Copyright (c) IBM Corporation 2003. All rights reserved.";

	void runImpl()
	{	
		if (arg==null) {
			Util.err("General settings :\n");
			manager.promptForSettings();
		
		} else if (Feature.commandAcceptedCombined(arg)) {
			Feature feature = Feature.featureForCommand(arg);
			if (feature.canPromptForSettings()) {
				Util.err("Settings for '" + feature + "' :\n");
				feature.promptForSettings();
			} else {
				Util.err("There are no settings for '"+feature+"'");
			}
		}
	}

	public int getOrder() {
		// The same high order value as Stats places this command near the end of the command
		// ordering.
		return Integer.MAX_VALUE-2;
	}

	public StringArray getCommands() {
		return new StringArray("? {cmd}");
	}


	public String toString() {
		return "Settings";
	}

	public String getDescription() {
		return 	"Commands marked '?' have settings which can be changed.\n"+
				"Run '?' on its own to modify general settings.";
	}

	public String getPrompt() {
		return null;
	}
}
