// Stand-in for one of the Alloy look and feel's themes, which no registry serves.
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.AlloyTheme;

public class AcidTheme extends AlloyTheme {
}
