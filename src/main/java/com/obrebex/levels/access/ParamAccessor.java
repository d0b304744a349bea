/*
 * Abstract adapter that exposes one parameter of a VoiceState in a fixed shape: an enabled flag, a
 * per-position value with its set flag, and a per-position offset with its locked flag. Each
 * subclass binds these to different VoiceState members.
 */
package com.obrebex.levels.access;

import com.obrebex.levels.VoiceState;

public abstract class ParamAccessor {

    protected VoiceState target;
    public static int sharedIndex;
    
    public ParamAccessor(VoiceState target) {
        this.target = target;
    }
    
    public abstract boolean isEnabled();
    public abstract void setEnabled(boolean enable);
    
    public abstract double getValue(int pos);
    public abstract void setValue(int pos, double value);
    
    public abstract boolean isSet(int pos);
    public abstract void setSet(int pos, boolean set);
    
    public abstract double getOffset(int pos);
    public abstract void setOffset(int pos, double offset);
    
    public abstract boolean isLocked(int pos);
    public abstract void setLocked(int pos, boolean locked);
}
