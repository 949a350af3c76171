package com.calrovia.component.devicemanager.util;

public class StringUtils
{

    /**
     * Parses the three characters following the first one as an integer; returns 0 if that fails.
     */
    public static int parseSubstring(String fullName)
    {
        if (fullName == null || fullName.length() < 4)
            return 0;
        // Characters at indices 1 to 3, so "A123X" gives 123; a non-digit in them gives 0.
        String subString = fullName.substring(1, 4);
        try
        {
            return Integer.parseInt(subString);
        }
        catch (Exception e)
        {

        }
        return 0;
    }

    public static String removeColons(String mac)
    {
        // For example "AA:BB:CC" becomes "AABBCC"; mac must not be null.
        return mac.replaceAll(":", "");
    }
}
