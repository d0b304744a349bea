/*
 * Builds one Levels view out of a ProgramNode. Every measure asks the node for two of its sources,
 * passes each through the shared selector and adds the matching measure of the two chosen sets;
 * the program source is counted on both sides. Nothing is cached, so nodes and sets are looked up
 * again on each call.
 */
package com.obrebex.levels;

import com.obrebex.engine.AppContext;
import com.obrebex.sequencer.automation.ProgramNode;

// Left-side measures combine the sound and program sources, right-side ones the group and program sources.
public class StereoLevels extends Levels {

    /**
     * Supplies the sound, group and program nodes; the constructor stores the ProgramNode it
     * receives as parent here.
     */
    private ProgramNode primary;
    private LevelSelector selector;
    
    public StereoLevels(AppContext config, ProgramNode parent, LevelSelector selector) {
        super(config);
        this.primary = parent;
        this.selector = selector;
    }
    
    @Override
    public double leftValue(int pos) {
        // Example: a sound set with leftValue 0.4 and a program set with leftValue 0.6 give 1.0.
        Levels srcA = selector.select(primary.getSoundNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.leftValue(pos) + srcB.leftValue(pos);
    }

    @Override
    public double rightValue(int pos) {
        Levels srcA = selector.select(primary.getGroupNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.rightValue(pos) + srcB.rightValue(pos);
    }

    /**
     * Subtracts the two overrides above, so a left side of sound 1.0 plus program 0.5 against a
     * right side of group 0.25 plus program 0.5 gives 0.75.
     */
    @Override
    public double valueDifference(int pos) {
        return leftValue(pos) - rightValue(pos);
    }

    @Override
    public double leftAmount(int pos) {
        Levels srcA = selector.select(primary.getSoundNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.leftAmount(pos) + srcB.leftAmount(pos);
    }

    @Override
    public double rightAmount(int pos) {
        Levels srcA = selector.select(primary.getGroupNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.rightAmount(pos) + srcB.rightAmount(pos);
    }

    /**
     * Same subtraction for amounts, with both sides taken from the overridden leftAmount and
     * rightAmount.
     */
    @Override
    public double amountDifference(int pos) {
        return leftAmount(pos) - rightAmount(pos);
    }

    @Override
    public double leftAux(int pos) {
        Levels srcA = selector.select(primary.getSoundNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.leftAux(pos) + srcB.leftAux(pos);
    }

    @Override
    public double rightAux(int pos) {
        Levels srcA = selector.select(primary.getGroupNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.rightAux(pos) + srcB.rightAux(pos);
    }

    /**
     * Totals use the same pairing without a position: sound and program on the left, group and
     * program on the right.
     */
    @Override
    public double leftTotal() {
        Levels srcA = selector.select(primary.getSoundNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.leftTotal() + srcB.leftTotal();
    }

    @Override
    public double rightTotal() {
        Levels srcA = selector.select(primary.getGroupNode());
        Levels srcB = selector.select(primary.getProgramNode());
        
        return srcA.rightTotal() + srcB.rightTotal();
    }
}
