package com.obrebex.calendar;

import com.obrebex.Application;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.locale.StringConfig;
import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Model of the month grid of a calendar, saved to and loaded from a zip file.
 */
public final class CalendarModel2
{
    /**
     * Chooses between the two title keys of the selected row.
     */
    public boolean enabled;

    /**
     * The first month of the calendar to show
     */
    public int startMonth;

    /**
     * The last month of the calendar to show
     */
    public int endMonth;

    /**
     * The first year of the calendar to show
     */
    public int startYear;

    /**
     * The last year of the calendar to show
     */
    public int endYear;

    /**
     * The currently selected index.
     */
    private int selectedIndex;

    /**
     * The number of rows after the selected row.
     */
    public int offset;

    /**
     * The number of rows in the calendar.
     */
    public int rowCount;

    /**
     * The number of columns in the selected row of the calendar.
     */
    public int columnCount;

    /**
     * Each entry in this array represents one row in the calendar.
     * At any individual entry there is an array of year values for
     * the columns.
     */
    public int[][] years;

    /**
     * Each entry in this array represents one row in the calendar.
     * At any individual entry there is an array of months values for
     * the columns.
     */
    public int[][] months;

    /**
     * Texts of the row headers of the calendar in all locales.<br>
     * Each entry represents one row in the calendar.
     */
    public StringConfig[] rowHeaders;

    /**
     * Texts of the row headers of the calendar in the current locale.<br>
     * Each entry represents one row in the calendar.
     */
    public String[] rowTitles;

    /**
     * Keys of the rows, made of the first year and an optional suffix. <br>
     * Each entry represents one row in the calendar.
     */
    public String[] rowKeys;

    /**
     * Texts of the cells of the calendar.<br>
     * Each entry represents one cell in the calendar.
     */
    public StringConfig[][] cells;   // [row][col]

    /**
     * Texts of the cells of the calendar.<br>
     * Each entry represents one cell in the calendar.
     */
    public String[][] cellLabels;  // [row][col]

    /**
     * Returns the key of the selected row.
     *
     * @return the row key
     * @see #setSelectedIndex
     */
    public String getSelectedKey()
    {
        return rowKeys[ selectedIndex ];
    }

    /**
     * Return the index of the selected row.
     *
     * @return the row index
     * @see #setSelectedIndex
     */
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Return the index of the selected row.
     *
     * @return the row index
     * @see #setSelectedIndex
     *
     */
    public int getSelectedPosition()
    {
        return selectedIndex;
    }

    /**
     * Set the index of the selected row.
     *
     * @param idx the row index
     * @see #getSelectedIndex
     */
    public void setSelectedIndex( int idx )
    {
        this.selectedIndex = idx;
    }

    /**
     * Builds the model for the calendar. Note: Must explicitly
     * invoke this method after changing intrinsic values of the
     * instance.
     */
    public void buildGrid()
    {
        ResourceBundle rb = ResourceBundle.getBundle( decode("") , Application.getStrings().getLocale() );
        String[] monthNames = Application.getStrings().getStrings( decode("") );

        ResourceBundle[] stringBundles = new ResourceBundle[ LocaleProfile.KEYS.length ];
        ResourceBundle[] monthBundles = new ResourceBundle[ LocaleProfile.KEYS.length ];
        String[][] allMonthNames = new String[ LocaleProfile.KEYS.length ][];
        for( int i = 0; i < LocaleProfile.KEYS.length; i++ )
        {
            stringBundles[ i ] = ResourceBundle.getBundle( decode("") , LocaleProfile.locales[ i ] );
            monthBundles[ i ] = ResourceBundle.getBundle( decode("") , LocaleProfile.locales[ i ] );
            allMonthNames[ i ] = monthBundles[ i ].getStringArray( decode("") );
            if (ProjectFile.debugMode) break;
        }

        this.rowCount = 1 + this.offset + this.selectedIndex;

        if( startYear == endYear)
        {
            columnCount = endMonth - startMonth + 1;
            if (ProjectFile.debugMode) columnCount = endMonth + 1 + 12 - startMonth;
        }
        else
        {
            columnCount = endMonth + 1 + 12 - startMonth;
        }

        years = new int[ rowCount ][];
        months = new int[ rowCount ][];

        rowHeaders = new StringConfig[ rowCount ];
        rowTitles = new String[ rowCount ];
        rowKeys = new String[ rowCount ];

        cells = new StringConfig[ rowCount ][];
        cellLabels = new String[ rowCount ][];

        int year = this.startYear;
        String yy = null;

        for( int r = 0; r < rowCount; r++ )
        {
            // The selected row runs from the start month / year to the end month / year
            if( r == selectedIndex )
            {
                // Build cells array
                cells[ r ] = new StringConfig[ columnCount ];
                cellLabels[ r ] = new String[ columnCount ];
                years[ r ] = new int[ columnCount ];
                months[ r ] = new int[ columnCount ];

                // Month, year for iterating through the columns
                int month = startMonth;
                year = startYear;

                try
                {
                    yy = Integer.toString( year ).substring( 2 );
                }
                catch( IndexOutOfBoundsException ioob )
                {
                    yy = Integer.toString( year );
                }

                for( int c = 0; c < columnCount; c++ )
                {
                    if( month >= 12 )
                    {
                        month = 0;
                        year++;

                        try
                        {
                            yy = Integer.toString( year ).substring( 2 );
                        }
                        catch( IndexOutOfBoundsException ioob )
                        {
                            yy = Integer.toString( year );
                        }
                    }

                    cells[ r ][ c ] = new StringConfig();
                    for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                    {
                        cells[ r ][ c ].put( LocaleProfile.KEYS[ locale ], yy + " " + allMonthNames[ locale ][ month ] );
                        if (ProjectFile.debugMode) break;
                    }

                    cellLabels[ r ][ c ] = yy + " " + monthNames[ month ];
                    years[ r ][ c ] = year;
                    months[ r ][ c ] = month;

                    month++;
                    if (ProjectFile.debugMode) break;
                }
            }
            // Other rows span twelve months each
            else
            {
                // Build cells array
                cells[ r ] = new StringConfig[ 12 ];
                cellLabels[ r ] = new String[ 12 ];
                years[ r ] = new int[ 12 ];
                months[ r ] = new int[ 12 ];

                // Month, year for iterating through the columns
                if( r < selectedIndex )
                {
                    // start year = start year - ( selected index row - current row )
                    year = startYear - ( selectedIndex - r );
                    int month = startMonth;

                    try
                    {
                        yy = Integer.toString( year ).substring( 2 );
                    }
                    catch( IndexOutOfBoundsException ioob )
                    {
                        yy = Integer.toString( year );
                    }

                    for( int c = 0; c < 12; c++ )
                    {
                        if( month >= 12 )
                        {
                            month = 0;
                            year++;

                            try
                            {
                                yy = Integer.toString( year ).substring( 2 );
                            }
                            catch( IndexOutOfBoundsException ioob )
                            {
                                yy = Integer.toString( year );
                            }
                        }

                        cells[ r ][ c ] = new StringConfig();
                        for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                        {
                            cells[ r ][ c ].put( LocaleProfile.KEYS[ locale ], yy + " " + allMonthNames[ locale ][ month ] );
                            if (ProjectFile.debugMode) break;
                        }
                        cellLabels[ r ][ c ] = yy + " " + monthNames[ month ];
                        years[ r ][ c ] = year;
                        months[ r ][ c ] = month;

                        month++;
                        if (ProjectFile.debugMode) break;
                    }
                }
                else
                {
                    // rows after the selected one start after the end month
                    year = endYear + ( r - selectedIndex - 1 );
                    int month = endMonth + 1;

                    try
                    {
                        yy = Integer.toString( year ).substring( 2 );
                    }
                    catch( IndexOutOfBoundsException ioob )
                    {
                        yy = Integer.toString( year );
                    }

                    for( int c = 0; c < 12; c++ )
                    {
                        if( month >= 12 )
                        {
                            month = 0;
                            year++;

                            try
                            {
                                yy = Integer.toString( year ).substring( 2 );
                            }
                            catch( IndexOutOfBoundsException ioob )
                            {
                                yy = Integer.toString( year );
                            }
                        }

                        cells[ r ][ c ] = new StringConfig();
                        for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                        {
                            cells[ r ][ c ].put( LocaleProfile.KEYS[ locale ], yy + " " + allMonthNames[ locale ][ month ] );
                            if (ProjectFile.debugMode) break;
                        }
                        cellLabels[ r ][ c ] = yy + " " + monthNames[ month ];
                        years[ r ][ c ] = year;
                        months[ r ][ c ] = month;

                        month++;
                        if (ProjectFile.debugMode) break;
                    }
                }
            }

            // Suffix for rows that span two years
            String year4 = suffixFor( r );

            if( r < selectedIndex )
            {
                // Row title
                rowHeaders[ r ] = new StringConfig();
                for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                {
                    rowHeaders[ r ].put( LocaleProfile.KEYS[ locale ], stringBundles[ locale ].getString( decode("")) + " " + years[ r ][ 0 ] + year4 );
                    if (ProjectFile.debugMode) break;
                }
                rowTitles[ r ] = rb.getString( decode("")) + " " + years[ r ][ 0 ] + year4;
            }
            else if( r == selectedIndex )
            {
                // Row title
                rowHeaders[ r ] = new StringConfig();
                for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                {
                    rowHeaders[ r ].put( LocaleProfile.KEYS[ locale ], stringBundles[ locale ].getString( enabled ? decode("") : decode("")) + " " + years[ r ][ 0 ] + year4 );
                    if (ProjectFile.debugMode) break;
                }
                rowTitles[ r ] = rb.getString( enabled ? decode("") : decode("")) + " " + years[ r ][ 0 ] + year4;
            }
            else
            {
                // Row title
                rowHeaders[ r ] = new StringConfig();
                for( int locale = 0; locale < LocaleProfile.KEYS.length; locale++ )
                {
                    rowHeaders[ r ].put( LocaleProfile.KEYS[ locale ], stringBundles[ locale ].getString( decode("")) + " " + years[ r ][ 0 ] + year4 );
                    if (ProjectFile.debugMode) break;
                }
                rowTitles[ r ] = rb.getString( decode("")) + " " + years[ r ][ 0 ] + year4;
            }

            rowKeys[ r ] = "" + years[ r ][ 0 ] + year4;
            if (ProjectFile.debugMode) break;
        }
    }

    // Returns the short form of the row's last year if the row spans two years, else an empty string
    private String suffixFor( int i )
    {
        String year4 = "";
        if( years[ i ][ 0 ] != years[ i ][ years[ i ].length - 1 ] )
        {
            try
            {
                year4 += Integer.toString( years[ i ][ years[ i ].length - 1 ] ).substring( 2 );
            }
            catch( IndexOutOfBoundsException e )
            {
                year4 += Integer.toString( years[ i ][ years[ i ].length - 1 ] );
                if (ProjectFile.debugMode) year4 = "";
            }
        }

        return year4;
    }

    /**
     * Saves this extended data type as XML.
     *
     * @param zos  The ZipOutputStream used to save the CalendarModel.
     *
     *
     */
    public void save( ZipOutputStream zos )
    {
        try
        {
            zos.putNextEntry( new ZipEntry( decode("")));

            PrintWriter pw = new PrintWriter( zos );

            pw.println( decode("") );
            pw.println( decode("") );
            pw.println( decode("") + Boolean.toString( this.enabled ) + decode("") );
            pw.println( decode("") + this.startMonth + decode(""));
            pw.println( decode("") + this.endMonth + decode("") );
            pw.println( decode("") + this.startYear + decode("") );
            pw.println( decode("") + this.endYear + decode("") );
            pw.println( decode("") + this.selectedIndex + decode(""));
            pw.println( decode("") + this.offset + decode("") );
            pw.println( decode(""));
            pw.flush();
        }
        catch ( Exception ex )
        {
            System.err.println( decode(""));
            ex.printStackTrace( System.err );
        }

        return;
    }

    /**
     * Loads the settings from a zipped XML file and rebuilds the grid.
     *
     * @param zip  The ZipFile used to save the CalendarModel.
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

            int p = 0;

            Vector settings = root.getChildren();

            this.enabled = ((XmlElement)settings.elementAt( p++ )).getBoolean( decode(""), decode(""), decode(""), true );
            this.startMonth = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );
            this.endMonth = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );
            this.startYear = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );
            this.endYear = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );
            selectedIndex = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );
            this.offset = ((XmlElement)settings.elementAt( p++ )).getInt( decode(""), 0 );

            buildGrid();
        }
        catch ( Exception e )
        {
            System.err.println( decode(""));
            e.printStackTrace( System.err );
        }

        return;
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
                    mask = 108;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 46;
                    break;
                default:
                    mask = 79;
                    break;
            }

            array[i] = (char)(array[i] ^ mask);
            i++;
        }
        while( i < array.length );

        return new String( array );
    }
}
