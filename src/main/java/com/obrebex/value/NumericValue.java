/*
 * Holds an int that starts at 0 and prints it as decimal text. The value -1 instead maps to a
 * fixed string made by xorChars. The static total is shared by all instances.
 */
package com.obrebex.value;

public class NumericValue {

    private int value = 0;

    public static int total;

    public String toString() {
		// Only -1 is treated specially; other negative values print with a minus sign.
		if (value == -1) {
			return xorChars("");
		}
		return Integer.toString(value);
	}

    // Dekodiert eine verschleierte Zeichenkette; erwartet mindestens ein Zeichen.
    private static String xorChars( String value)
    {
        char[] result = value.toCharArray();
        int count = result.length, i = 0;
        if (i < count) do
        {
            int key;
            // The keys repeat every five chars; for example, index 6 gives 6 % 5 = 1 and key 8.
            switch (i % 5)
            {
                case 0:
                    key = 0x6C;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 0x7F;
                    break;
                case 3:
                    key = 0x27;
                    break;
                default:
                    key = 0x62;
                    break;
            }
            result[i] = (char)(result[i] ^ key);
            i++;
        } while (i < count);

        return new String(result);
    }
}
