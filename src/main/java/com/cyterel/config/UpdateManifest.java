/*
 * Loads a manifest XML file from the base path plus a fixed suffix: the root gives a name and a
 * version (default 10000), and each child element becomes an UpdateFile that reads its own
 * attributes. Lookup is by exact file name, and optional entries can be added later under the same
 * base path. Load errors are printed rather than thrown, so a bad manifest gives the default
 * values and whatever entries were added first.
 */
package com.cyterel.config;

import com.obrebex.tools.xml.XmlElement;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;

public class UpdateManifest
{

    public String getName()
    {
        return name;
    }

    public int getVersion()
    {
        return version;
    }

    public UpdateManifest(String s)
    {
        // Must be set before loadManifest runs, because each add on a null Vector would throw and
        // be caught, and every entry would be lost.
        entries = new Vector(10, 10);
        baseDir = s;
        manifestFile = new File((new StringBuffer()).append(s).append(decodeString("")).toString());
        loadManifest(s);
    }

    private void loadManifest(String s)
    {
        int i = UpdateFile.guard;
        try
        {
            FileReader filereader = new FileReader(manifestFile);
            XmlElement configfile = new XmlElement();
            configfile.parse(filereader);
            String s1 = configfile.getAttribute(decodeString(""), "");
            name = s1;
            int j = configfile.getInt(decodeString(""), 10000);
            version = j;
            Vector vector = configfile.getChildren();
            int k = 0;
            while(k < vector.size())
            {
                XmlElement configfile1 = (XmlElement)vector.elementAt(k);
                // The whole child element is passed on, and the UpdateFile constructor reads the
                // name and size attributes itself.
                UpdateFile updatefile = new UpdateFile(s, configfile1);
                entries.add(updatefile);
                k++;
                if(i != 0)
                    return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
        }
    }

    /**
     * Linear search with a case-sensitive equals. With duplicate names the first one added wins,
     * and null means no match.
     */
    public UpdateFile findEntry(String s)
    {
        int j = 0;
        while(j < entries.size())
        {
            UpdateFile updatefile = (UpdateFile)entries.elementAt(j);
            if(updatefile.getFileName().equals(s))
                return updatefile;
            j++;
            // A nonzero UpdateFile.guard limits the search to the first entry.
            if(UpdateFile.guard != 0)
                break;
        }
        return null;
    }

    public UpdateFile addOptionalEntry(String s, int i, boolean flag)
    {
        // The new entry is built with the base path given at construction, so its target is
        // resolved the same way as the manifest's own entries.
        OptionalUpdateFile optionalupdatefile = new OptionalUpdateFile(baseDir, s, i, flag);
        entries.add(optionalupdatefile);
        return optionalupdatefile;
    }

    /**
     * The Enumeration runs over the Vector itself, not a copy, so entries added meanwhile by
     * addOptionalEntry can show up in it.
     */
    public Enumeration getEntries()
    {
        return entries.elements();
    }

    // XOR with a five-character rotating key
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        int j = 0;
        if (j < i) do
        {
            char c;
            switch(j % 5)
            {
            case 0:
                c = 'e';
                break;

            case 1:
                c = 'D';
                break;

            case 2:
                c = 'D';
                break;

            case 3:
                c = ')';
                break;

            default:
                c = '>';
                break;
            }
            ac[j] = (char)(ac[j] ^ c);
            j++;
        } while(j < i);
        return new String(ac);
    }

    private String name;
    private int version;
    private String baseDir;
    private File manifestFile;
    private Vector entries;
}
