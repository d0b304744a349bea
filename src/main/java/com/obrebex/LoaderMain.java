/*
 * Prints a startup banner that includes Application.version and four system properties, then hands
 * an optional file from the command line to Application.start. Each printed literal is run through
 * decode before it is used. If the first argument is given but names no existing path, a message
 * is printed and startup goes on with null. Any other exception thrown from main is printed, with
 * its stack trace sent to standard error, and is not rethrown.
 */
package com.obrebex;

import java.io.File;
import java.io.FileNotFoundException;

public final class LoaderMain {

    // Reverses the XOR obfuscation of string literals (five-byte rotating key)
    private static String decode(String encoded) {
        // k counts character positions, and k % 5 picks one of five key values, so the key repeats
        // every five characters; for example, index 7 gives 7 % 5 = 2 and uses 0x5d. XOR is its
        // own inverse, so applying the same key twice gives back the input.
        int k = 0;
        char ac[] = encoded.toCharArray();
        char ac1[];
        // ac1 and ac point to the same array, so each character is overwritten in place, and a
        // String is built only once the loop ends.
        int i1 = (ac1 = ac).length;
        for (int j1 = 0; j1 < i1; j1++) {
            switch (k % 5) {
            case 0:
                ac[j1] = (char) (ac1[j1] ^ 0x19);
                break;

            case 1:
                ac[j1] = (char) (ac1[j1] ^ 0x51);
                break;

            case 2:
                ac[j1] = (char) (ac1[j1] ^ 0x5d);
                break;

            case 3:
                ac[j1] = (char) (ac1[j1] ^ 6);
                break;

            default:
                ac[j1] = (char) (ac1[j1] ^ 0x67);
                break;
            }
            k++;
        }

        return new String(ac);
    }

    public static void main(String args[]) {
        try {
            System.out.println(decode(""));
            System.out.println(decode("")
                    + Application.version
                    + decode(""));
            System.out.println(decode(""));
            System.out.println(decode(""));
            System.out.println(decode(""));
            System.out.println(decode(""));
            System.out.println(decode(""));
            System.out.println("");
            System.out.println(decode(""));
            System.out.println(decode("") + System.getProperties().getProperty(decode("")));
            System.out.println(decode("") + System.getProperties().getProperty(decode("")));
            System.out.println(decode("") + System.getProperties().getProperty(decode("")));
            System.out.println(decode("") + System.getProperties().getProperty(decode("")));
            System.out.println("");
            // file stays null when there are no arguments or the given path fails the check below,
            // and Application.start gets null in that case.
            File file = null;
            if (args.length != 0) {
                try {
                    System.out.println(decode("") + args[0]);
                    file = new File(args[0]);
                    // Creating a File does not test whether the path exists, so this check turns a
                    // missing path into a FileNotFoundException that the catch just below handles.
                    if (!file.exists()) {
                        throw new FileNotFoundException(args[0]);
                    }
                } catch (Exception exception) {
                    System.out.println(decode(""));
                    file = null;
                }
            }
            Application.start(file);
        } catch (Exception exception1) {
            System.out.println(decode(""));
            System.out.println(decode(""));
            exception1.printStackTrace(System.err);
            // The flush pushes the stack trace out of the standard error buffer right away.
            System.err.flush();
        }
    }
}
