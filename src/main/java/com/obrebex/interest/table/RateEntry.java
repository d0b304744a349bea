/*
 * Pairs a Period with a double rate as one row of a rate table. The constructor goes through load
 * and setRate. copy makes a new entry over the same Period instance. write prints the months and
 * rate between fixed text pieces on one line. loadFrom reads both values back from an XmlElement,
 * passing 0 and 0.0 as the defaults.
 */
package com.obrebex.interest.table;

import java.io.PrintWriter;

import com.obrebex.tools.xml.XmlElement;

public class RateEntry
{

    public RateEntry(Period period, double rate)
    {
        load(period);
        setRate(rate);
    }

    public RateEntry copy()
    {
        // Sharing the Period is harmless because Period has no setter; the rate is a primitive and
        // is copied by value.
        return new RateEntry(period, rate);
    }

    public void write(PrintWriter out)
    {
        out.print(xorText(""));
        // Each value sits between a literal and an empty string. Nothing ends the line until the
        // final println, so the four prints form one line.
        out.print( (new StringBuffer()).append(xorText("")).append(period.getMonths()).append("").toString());
        out.print( (new StringBuffer()).append(xorText("")).append(rate).append("").toString());
        out.println(xorText(""));
    }

    public void loadFrom(XmlElement e)
    {
        // loadFrom replaces both fields with new values and does not merge them with the current
        // ones.
        period = new Period(e.getInt(xorText(""), 0));
        rate = e.getDouble(xorText(""), 0.0D);
    }

    public Period getPeriod()
    {
        return period;
    }

    public void load(Period period)
    {
        this.period = period;
    }

    public double getRate()
    {
        return rate;
    }

    public void setRate(double rate)
    {
        this.rate = rate;
    }

    /**
     * Same position-keyed XOR transform as in Period, with this class's own five keys.
     */
    private static String xorText(String s)
    {
        char[] chars = s.toCharArray();
        int index = 0;
        // Each character is XORed with a key byte chosen by its position.
        if (index < chars.length) do
        {
            int key;
            switch(index % 5)
            {
            case 0:
                key = 0x37;
                break;
            case 1:
                key = 0x41;
                break;
            case 2:
                key = 0xd;
                break;
            case 3:
                key = 0x6b;
                break;
            default:
                key = 0x55;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while(index < chars.length);
        return new String(chars);
    }
    private Period period;
    private double rate;
}
