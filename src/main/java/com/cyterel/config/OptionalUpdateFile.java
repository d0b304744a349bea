/*
 * An update entry that goes into the written file list only after install() has finished, because
 * writeEntry writes nothing until the installed flag is set.
 */
package com.cyterel.config;

import java.io.IOException;
import java.io.PrintWriter;

public class OptionalUpdateFile extends UpdateFile
{

    public OptionalUpdateFile(String s, String s1, int i, boolean flag)
    {
        super(s, s1, i);
        optional = false;
        installed = false;
        optional = flag;
    }

    public void writeEntry(PrintWriter printwriter)
    {
        if(installed)
            super.writeEntry(printwriter);
    }

    public void install()
        throws IOException
    {
        super.install();
        // Reached only if super.install() did not throw, so a failed install leaves the entry out
        // of the list.
        installed = true;
    }

    private boolean optional;
    private boolean installed;
}
