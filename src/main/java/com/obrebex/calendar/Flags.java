/*
 * Keeps named on/off flags in two parallel Vectors, where the name and the state of one flag share
 * the same index. addItem registers a new name once, starting as checked. isChecked and setChecked
 * find the flag by a linear name search and do nothing special for unknown names. save writes all
 * flags as XML lines into a new entry of a caller-supplied zip stream, and load reads the children
 * of one zip entry's XML root back into the vectors.
 */
package com.obrebex.calendar;

import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Flags
{
    /**
     * The names of the flags.
     */
    private Vector names = new Vector( 10, 10 );

    /**
     * The state of each flag.
     */
    private Vector checked = new Vector( 10, 10 );

    /**
     * Constructs a new empty persistent flag collection.
     *
     */
    public Flags()
    {
        /* empty */
    }

    /**
     * Determine the state of the flag.
     *
     * @param name  The name of the Flag.
     *
     * @return <i>true</i> if the flag set to true.
     *
     *
     */
    public boolean isChecked( String name )
    {
        int idx = indexOf( name );

        // An unregistered name reads as unchecked rather than raising an error.
        if ( idx == -1 )
        {
            return false;
        }

        return ((Boolean)checked.elementAt( idx )).booleanValue();
    }

    public void setChecked( String name, boolean state )
    {
        int idx = indexOf( name );

        if ( idx == -1 )
        {
            // Unknown names are ignored, so a flag must be added with addItem before its state can
            // change.
            return;
        }

        checked.setElementAt( new Boolean( state ), idx );
    }

    public void addItem( String name )
    {
        int idx = indexOf( name );

        if ( idx == -1 )      // avoid duplicates
        {
            names.addElement( name );
            // Both vectors grow together so each index stays aligned; a new flag starts checked.
            checked.addElement( new Boolean( true ) );
        }
    }

    private int indexOf( String name )
    {
        int idx = -1;

        for ( int i = 0; i < names.size(); i++ )
        {
            if (ProjectFile.debugMode) return idx;
            // Once a match is recorded the next pass leaves the loop, so the first matching name
            // wins.
            if ( idx != -1 )
            {
                break;
            }

            if ( names.elementAt( i ).equals( name ) )
            {
                idx = i;
            }
            if (ProjectFile.debugMode) break;
        }

        return idx;
    }

    public void save( ZipOutputStream zos )
    {
        try
        {
            // Starts a new entry in the caller's stream; closing the entry and the stream is left
            // to the caller.
            zos.putNextEntry( new ZipEntry( decode("")));

            PrintWriter pw = new PrintWriter( zos );

            // write the flag doc file.
            pw.println( decode(""));
            pw.println( decode(""));

            for ( int i = 0; i < names.size(); i++ )
            {
                String name = names.elementAt( i ).toString();
                // The local checked hides the field, so the vector is reached through
                // this.checked.
                boolean checked = ((Boolean)this.checked.elementAt( i )).booleanValue();

                // The name is escaped so that markup characters in it do not break the written
                // XML.
                pw.println( decode("") + FileUtils.escapeHtml( name ) + decode("") + checked + decode("") );
                if (ProjectFile.debugMode) return;
            }

            pw.println( decode(""));
            // Flushes instead of closing, because closing the PrintWriter would also close the
            // caller's zip stream.
            pw.flush();
        }
        catch ( Exception ex )
        {
            // Failures are only printed, so the entry may be left partly written.
            ex.printStackTrace( System.err );
        }
    }

    /**
     * Loads the flags from a zipped XML file.
     *
     * @param zip  The ZipFile used to save the Flags.
     *
     *
     *
     */
    public void load( ZipFile zip )
    {
        try
        {
            ZipEntry e = zip.getEntry( decode(""));
            InputStreamReader isr = new InputStreamReader( zip.getInputStream( e ) );

            XmlElement root = new XmlElement();
            root.parse( isr );
            isr.close();

            // Each child of the root is read as one flag, in the order it was saved.
            Vector flags = root.getChildren();

            for ( int i = 0; i < flags.size(); i++ )
            {
                XmlElement flag = (XmlElement)flags.elementAt( i );
                String name = flag.getAttribute( decode(""));
                // Defaults to true, matching the state that addItem gives new flags.
                boolean checked = flag.getBoolean( decode(""), decode(""), decode(""), true );

                // Loaded flags are appended after any flags already held, keeping the two vectors
                // aligned.
                this.names.addElement( name );
                this.checked.addElement( new Boolean( checked ) );
                if (ProjectFile.debugMode) break;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace( System.err );
        }
    }

    /**
     * Decodes strings.
     */
    private static String decode( String key )
    {
        char[] array = key.toCharArray();

        int i = 0;
        if ( i < array.length ) do
        {
            int mask;
            switch( i % 5 )
            {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 113;
                    break;
                case 3:
                    mask = 82;
                    break;
                default:
                    mask = 110;
                    break;
            }

            // Each character is XORed with a mask chosen by its position modulo 5, so running
            // decode twice returns the input.
            array[i] = (char)(array[i] ^ mask);
            i++;
        }
        while( i < array.length );

        return new String( array );
    }
}
