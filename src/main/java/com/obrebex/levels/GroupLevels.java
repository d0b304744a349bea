/*
 * Aggregates the levels of a GroupNode's children into one Levels view. Each measure walks the
 * children in index order, casts each one to LevelSource, lets the shared LevelSelector pick one
 * of its four sets and adds that set's matching measure. All eight overrides repeat this loop and
 * differ only in which measure they read. The static Levels.roundOutput flag is checked after each
 * addition, so while it is set the result is only the first child's contribution.
 */
package com.obrebex.levels;

import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.GroupNode;

// Sums the selected levels of every child of the group.
public class GroupLevels extends Levels {

    /**
     * Children are read again on every call, so children added to or removed from the group show
     * up in the next result without any refresh.
     */
    private GroupNode group;
    /**
     * Decides which of each child's four Levels sets is added; the same choice holds for every
     * measure.
     */
    private LevelSelector selector;
    
    public GroupLevels(AppContext config, GroupNode group, LevelSelector selector) {
        super(config);
        this.group = group;
        this.selector = selector;
    }
    
    @Override
    public double leftValue(int pos) {
        // Starts at 0.0, so a group with no children yields 0.0.
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            // The cast needs every child to implement LevelSource; any other child makes this
            // throw ClassCastException.
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.leftValue(pos);
            
            // The check comes after the addition, so with roundOutput set and children worth 2.0
            // and 3.0 the result is 2.0, not 5.0.
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double rightValue(int pos) {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.rightValue(pos);
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double leftAmount(int pos) {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.leftAmount(pos);
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double rightAmount(int pos) {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.rightAmount(pos);
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double leftAux(int pos) {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.leftAux(pos);
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double rightAux(int pos) {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.rightAux(pos);
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    /**
     * Totals take no position but use the same walk: children with left totals 10 and 4 give 14,
     * or 10 while roundOutput is set.
     */
    @Override
    public double leftTotal() {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.leftTotal();
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }

    @Override
    public double rightTotal() {
        double value = 0.0;
        int childCount = group.getChildCount();
        
        for(int i = 0; i < childCount; i++) {
            LevelSource src = (LevelSource) group.getChildAt(i);
            Levels srcLevels = selector.select(src);
            
            value += srcLevels.rightTotal();
            
            if (roundOutput) {
                break;
            }
        }
        
        return value;
    }
    
}
