package com.obrebex.nav;

import java.util.Vector;

/**
 * What the navigation tree of an open project remembers while the tree is rebuilt:
 * the kind of the selected page and, per page, whether it has been shown (1) or not (0).
 */
public class NavigationState {
    public int selectedId;
    public Vector sectionFlags = new Vector();
}
