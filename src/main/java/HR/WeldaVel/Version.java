package HR.WeldaVel;

import HR.beldelix.Debug;

import java.util.StringTokenizer;

/*
 * Basic Version class to implement versioning/major/minor/tertiary.
 * 
 * Provides several basic methods which can be used to compare versions 
 * relative to versions providied for various features of 
 * HeapRoots.
 */
public class Version {
    private static final String copyright = "Copyright (c) IBM Corporation 2003. All rights reserved.";

    public static final int IBM = 1;
    public static final int SUN = 2;

    private int primaryVersion   = 0;
    private int secondaryVersion = 0;
    private int tertiaryVersion  = 0;
    private int build = 0;
    private int type = 0;
    private String release = null;

    /**
     * Constructor to create a Version object using a java.version string
     */
    public Version(String fullversion)
    {
        // The default tokenizer splits on whitespace, e.g. "java 1.4.2 Runtime Environment
        // cx-123".
        StringTokenizer tok = new StringTokenizer(fullversion);
        String version = null;
        String build = null;

        //The only supported JVM types right now are IBM and SUN
        if(fullversion.indexOf("Sun") != -1)
        {
            type = SUN;
        }
        else
        {
            type = IBM;
        }
        
        Debug.out("Version('" + fullversion + "')");

        //java
        if (tok.hasMoreTokens()) tok.nextToken();

        if (tok.hasMoreTokens())
        {
            version = tok.nextToken();  // get version
        }
        if (tok.hasMoreTokens()) tok.nextToken();  // "Runtime" def
        if (tok.hasMoreTokens()) tok.nextToken();  // Environment def
        if (tok.hasMoreTokens())
        {
            build = tok.nextToken();  // get build
        }

        if(version != null)
        {
            // "1.4.2" gives 1, 4, 2. "1.4" gives primary 1 and tertiary 4 with secondary 0,
            // because the last remaining number always goes to tertiary.
            if (version.indexOf(".") > 0)
            {
                primaryVersion = Integer.parseInt(version.substring(0,version.indexOf(".")));
                version = version.substring(version.indexOf(".")+1);
            }
            if (version.indexOf(".") > 0)
            {
                secondaryVersion = Integer.parseInt(version.substring(0,version.indexOf(".")));
                version = version.substring(version.indexOf(".")+1);
            }

            // A non-numeric remainder, such as a suffix after the last number, makes parseInt
            // throw NumberFormatException.
            tertiaryVersion = Integer.parseInt(version);
        }

        // "cx-123" gives release "cx" and build 123. Without a dash after the first character,
        // release stays null and build stays 0.
        if((build != null) && (build.indexOf("-") > 0))
        {
            release = build.substring(0,build.indexOf("-"));
            this.build = Integer.parseInt(build.substring(build.indexOf("-")+1));
        }
    }

    public boolean isIBM()
    {
        if (type==IBM) return true;
        return false;
    }

    public boolean isSun()
    {
        if (type==SUN) return true;
        return false;
    }

    /**
     * @param primary
     * @param secondary
     * @param tertiary
     */
    public Version(int primary, int secondary, int tertiary) {
        this(primary, secondary, tertiary, null, 0, 0);
    }

    /**
     * @param primary
     * @param secondary
     * @param tertiary
     * @param release
     */
    public Version(int primary, int secondary, int tertiary, String release) {
        this(primary, secondary, tertiary, release, 0, 0);
    }

    /**
     * @param primary
     * @param secondary
     * @param tertiary
     * @param type
     */
    public Version(int primary, int secondary, int tertiary, int type) {
        this(primary, secondary, tertiary, null, 0, type);
    }

    /**
     * @param primary
     * @param secondary
     * @param tertiary
     * @param release
     * @param build
     * @param type
     */
    public Version(int primary, int secondary, int tertiary, 
            String release, int build, int type) {
        primaryVersion   = primary;
        secondaryVersion = secondary;
        tertiaryVersion  = tertiary;
        this.build       = build;
        this.release = release;
        this.type = type;
    }

    public int getPrimaryVersion()
    {
        return primaryVersion;
    }

    public int getSecondaryVersion()
    {
        return secondaryVersion;
    }

    public int getTertiaryVersion()
    {
        return tertiaryVersion;
    }

    /**
     * Method to check the equality of two version tripples 
     * @param v - Version to compare with
     */
    public boolean equals(Version v) {

        if ((primaryVersion   == v.getPrimaryVersion())   && 
                (secondaryVersion == v.getSecondaryVersion()) &&
                (tertiaryVersion  == v.getTertiaryVersion()))
            {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method to check "if this < v"
     * @param v - Version to compare with
     */
    public boolean lessThan(Version v) {
        if (primaryVersion < v.getPrimaryVersion()) 
        {
            return true;
        }

        if (primaryVersion == v.getPrimaryVersion())
        {
            if (secondaryVersion < v.getSecondaryVersion())  
            {
                return true;
            }

            if (secondaryVersion == v.getSecondaryVersion()) 
            {
                if (tertiaryVersion < v.getTertiaryVersion()) 
                {
                    return true;       
                }
            }
        }

        return false;
    }

    /**
     * Method to check "if this > v"
     * @param v - Version to compare with
     */
    public boolean greaterThan(Version v) {
        // Derived as neither equal nor less, so it stays consistent with lessThan.
        if (equals(v) || lessThan(v))
        {
            return false;
        } else {
            return true;
        } 
    }

    /**
     * Method to check "if this >= v"
     * @param v - Version required to compare with
     */
    public boolean greaterThanOrEquals(Version v) {
        if (lessThan(v))
        {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Method to check "if this <= v"
     * @param v - Version required to compare with
     */
    public boolean lessThanOrEquals(Version v) {
        if (lessThan(v) || equals(v))
        {
            return true;
        } 

        return false;
    }

    public String toString()
    {
        // Type 0, which the int constructors use by default, prints no vendor prefix.
        String desc = (isIBM() ? "IBM " : "")
                + (isSun() ? "SUN " : "")
                + primaryVersion + "." 
                + secondaryVersion + "." 
                + tertiaryVersion;
        if (release != null)
        {
            desc+="-"+release;
        }
        // A build of 0 is omitted, so a parsed build 0 prints the same as no build.
        if (build != 0)
        {
            desc+="-"+build;
        }

        return desc;
    }
}
