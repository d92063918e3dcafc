package HR.cyrilor;

import HR.WeldaVel.Version;
import HR.norrilor.HRManager;

import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Reads the leading lines of a heapdump to find the VM version and whether object lines carry
 * flags, then closes the reader.
 */
class VersionDetector {
	private static final String copyright =
		"Copyright (c) Example Vendor 2003. All rights reserved.";

	static final String VERSIONSTR = "// Version: ";

	private Version version;
	private boolean flags;
	
	public boolean hasFlags() {
		return flags;
	}
	
	public VersionDetector(LineNumberReader in)
		throws InvalidFormatException, IOException {
		try {
			version = detect(in);
		} finally {
			in.close();
		}
	}

	public Version getVersion() {
		return version;
	}

	private Version detect(LineNumberReader in)
		throws InvalidFormatException, IOException {

		String detect_string = null;
		try {
			detect_string = in.readLine();
		} catch (IOException e) {
			if (HRManager.verbose())
				e.printStackTrace();
			throw new InvalidFormatException(
				"Cannot read from heapdump : " + e.toString());
		}

		String version = null;
		String firstdataline = null;

		if (detect_string == null) {
			throw new InvalidFormatException("Empty heapdump");
		}
		if (detect_string.startsWith(VERSIONSTR)) {
			// Skips one character beyond the "// Version: " prefix as well.
			version = detect_string.substring(VERSIONSTR.length() + 1);
		} else {
			firstdataline = detect_string;
		}

		// Skips any further comment lines to reach the first object line, if there is one.
		while (firstdataline == null || firstdataline.startsWith("//")) {
			try {
				firstdataline = in.readLine();
				if (firstdataline == null) break;
			} catch (IOException e) {
				if (HRManager.verbose())
					e.printStackTrace();
				throw new InvalidFormatException(
					"Cannot read line" + in.getLineNumber());
			}
		}
		
		// Index 11 is the first character after an 8-digit address and a space, as in "0x12345678
		// <...", so a '<' there means flags.
		final int SIZE_START_POS = "0x12345678 ".length();
		if (firstdataline != null && firstdataline.charAt(SIZE_START_POS) == '<') {
			//objects carry flags
			flags = true;
		}
						
		//this next if statement will never be true unless the special if above has set it.
		if (version != null) {
			return new Version(version);
		} else { //version == null
			// The first line is a comment but not a version line, so the version is unknown.
			if (detect_string.startsWith("//")) {
				return null; //version unknown
			} else {
				//no version line: guess from whether flags are present
				if (flags)
					return new Version(1, 1, 8, 1);
				else {
					return new Version(1, 2, 2, 1);
				}
			}
		}
	}
}
