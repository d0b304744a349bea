/*
 * Declares an empty public class with only a no-argument constructor.
 */
package com.obrebex.activation;

public class KeyPlaceholder {
    public KeyPlaceholder() {
    }
}
