/*
 * Reads an XML list file found at the base path plus a fixed suffix and builds one UpdateFile from
 * each child element's name and size attributes. Parsing happens in the constructor. A missing or
 * malformed file is printed to stderr and does not throw, so the list keeps only the entries added
 * before the failure.
 */
package com.cyterel.config;

import com.obrebex.tools.xml.XmlElement;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class UpdateFileList
{

    public UpdateFileList(String s)
    {
        baseDir = s;
        // Plain concatenation, so the base path needs its own trailing separator for the list file
        // to sit inside that folder.
        listFile = new File((new StringBuffer()).append(s).append(decodeString("")).toString());
        loadEntries(s);
    }

    private void loadEntries(String s)
    {
        int i = UpdateFile.guard;
        try
        {
            FileReader filereader = new FileReader(listFile);
            XmlElement configfile = new XmlElement();
            configfile.parse(filereader);
            Vector vector = configfile.getChildren();
            int j = 0;
            while(j < vector.size())
            {
                XmlElement configfile1 = (XmlElement)vector.elementAt(j);
                String s1 = configfile1.getAttribute(decodeString(""));
                // Entries without a size attribute get 1000.
                int k = configfile1.getInt(decodeString(""), 1000);
                // The same base path goes to every entry, so each target and backup path is built
                // from it.
                UpdateFile updatefile = new UpdateFile(s, s1, k);
                entries.add(updatefile);
                j++;
                // When the shared UpdateFile.guard is nonzero, loading stops after the first
                // entry.
                if(i != 0)
                    return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(System.err);
        }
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
                c = '.';
                break;

            case 1:
                c = '0';
                break;

            case 2:
                c = 'r';
                break;

            case 3:
                c = '{';
                break;

            default:
                c = '\002';
                break;
            }
            ac[j] = (char)(ac[j] ^ c);
            j++;
        } while(j < i);
        return new String(ac);
    }

    private String baseDir;
    private File listFile;
    /**
     * The initializer runs before the constructor body, so the Vector exists when loadEntries adds
     * to it; it starts with room for 10 and grows by 10.
     */
    private Vector entries = new Vector(10, 10);
}
