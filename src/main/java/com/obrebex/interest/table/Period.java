/*
 * Holds a month count as a value with no setter, used as the first column of a rate table. The
 * value -1 gets its own label with no number, and every other count is shown as the decimal number
 * followed by a suffix. matches compares only instances of exactly the same class by month count,
 * and hashCode returns that count. All label text comes from xorText.
 */
package com.obrebex.interest.table;

public class Period
{

    // Shared flag read by the table classes; non-zero switches them to alternate paths.
    public static int counter =0;

    public Period(int months)
    {
        this.months = months;
    }

    public int getMonths()
    {
        return months;
    }

    public String toString()
    {
        // -1 is the count given to new rows and to the last preset in the panel's period combo
        // box.
        if(months == -1)
            return xorText("");
        // The one-month case and the general case both build the decimal count followed by a
        // suffix literal.
        if(months == 1)
            return (new StringBuffer()).append(Integer.toString(months)).append(xorText("")).toString();
        return (new StringBuffer()).append(Integer.toString(months)).append(xorText("")).toString();
    }

    public boolean matches(Object obj)
    {
        // Null gives false, and because getClass is compared, a subclass instance never matches a
        // plain Period.
        if(obj == null)
            return false;
        else
        if(obj.getClass() != getClass())
            return false;
        else
            return ((Period)obj).getMonths() == getMonths();
    }

    public int hashCode()
    {
        return months;
    }

    /**
     * Returns a new string in which each character is XORed with one of five keys chosen by its
     * index modulo 5, so index 7 uses the key for remainder 2. Applying it twice gives back the
     * input. An empty input skips the loop.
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
                key = 0x24;
                break;
            case 1:
                key = 0x5;
                break;
            case 2:
                key = 0x2e;
                break;
            case 3:
                key = 0x1b;
                break;
            default:
                key = 0x41;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        } while(index < chars.length);
        return new String(chars);
    }
    private final int months;
}
