// Stand-in for the Alloy look and feel's theme, which no registry serves: a plain marker class.
package com.incors.plaf.alloy;

public abstract class AlloyTheme {
}
