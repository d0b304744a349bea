// Stand-in for one of the Alloy look and feel's themes, which no registry serves.
package com.incors.plaf.alloy.themes.bedouin;

import com.incors.plaf.alloy.AlloyTheme;

public class BedouinTheme extends AlloyTheme {
}
