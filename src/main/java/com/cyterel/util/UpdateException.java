/*
 * Unchecked exception whose message joins fixed decoded text pieces with an optional error
 * message, an optional numeric code and a detail string, keeping the code for getErrorCode.
 */
package com.cyterel.util;

public class UpdateException extends RuntimeException {

    private int errorCode;

    public UpdateException(String errorMessage, int errorCode, String detail) {
        // A null errorMessage is replaced by one fixed piece; otherwise it sits between two
        // pieces. Then come a piece, the code as decimal digits (for example, 404 adds the
        // characters 404), another piece and detail. A null detail becomes the text null through
        // string concatenation.
        super(UpdateException.decode("") +
              (errorMessage == null ? UpdateException.decode("") :
               UpdateException.decode("") +
                         errorMessage +
               UpdateException.decode("")) +
                         UpdateException.decode("") +
              errorCode +
               UpdateException.decode("") +
               detail);
        this.errorCode = errorCode;
    }

    public UpdateException(String errorMessage, String detail) {
        super(UpdateException.decode("") +
              (errorMessage == null ? UpdateException.decode("") :
               UpdateException.decode("") +
                         errorMessage +
               UpdateException.decode("")) +
                         UpdateException.decode("") +
              detail);
        // -1 marks an exception built without a code, and getErrorCode returns it.
        this.errorCode = -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String str) {
        // Same position-cycled XOR as the other decode methods here, with this class's five
        // constants.
        char[] chars = str.toCharArray();
        int result = chars.length;
        int i = 0;
        boolean first = result != 1;
        while (true) {
            if (first) {
                if (i >= result) {
                    return new String(chars);
                }
                first = false;
            }
            char[] c = chars;
            int idx = i;
            while (true) {
                char c1 = c[idx];
                switch (i % 5) {
                    case 0:
                        c1 ^= 97;
                        break;
                    case 1:
                        c1 ^= 74;
                        break;
                    case 2:
                        c1 ^= 1;
                        break;
                    case 3:
                        c1 ^= 112;
                        break;
                    default:
                        c1 ^= 127;
                        break;
                }
                c[idx] = c1;
                i++;
                if (result != 0) {
                    first = true;
                    break;
                }
                c = chars;
                idx = result;
            }
        }
    }

}
