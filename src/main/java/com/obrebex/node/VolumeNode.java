/*
 * A tree node that holds one value per period and one override per sub-period of the current
 * period, each with a flag marking it as explicitly set. For the current period, totals come from
 * summing sub-period overrides, and computeTotal stores that sum back into values. For other
 * periods, a leaf returns its stored value and an inner node sums its children; the locked and
 * limited variants count only leaves carrying that flag. recalculate carries a leaf's current
 * total forward using growth rates that are chosen by the settings mode, and it skips periods
 * marked as set. The node saves and loads itself, and its whole subtree, as markup, and
 * ArrayResizer callbacks keep the array lengths in step with the project.
 */
package com.obrebex.node;

import com.obrebex.engine.AppContext;
import com.obrebex.e.a.menu.ArrayResizer;
import com.obrebex.locale.StringConfig;
import com.obrebex.audio.buffer.AudioBuffer;
import com.obrebex.audio.buffer.ChangeListener2;
import com.obrebex.tools.FileUtils;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;
import java.util.Vector;

// Tree node with per-period values and overrides; inner nodes sum up their children's values
public class VolumeNode extends TreeItem implements ChangeListener2
{
    private boolean enabled = true;
    /**
     * These are matched against getSettings().getMode() in getGlobalValues and isGlobalFlag.
     * MODE_FIXED and any unknown value fall to the default branch, which gives zero rates and a
     * false flag.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_PARENT = 2;
    public static final int MODE_CUSTOM = 3;
    public static final int MODE_FIXED = 4;
    /**
     * setInterpolation copies this value to every descendant.
     */
    private int interpolation = 2;
    private boolean locked = true;
    private boolean limited = true;
    /**
     * Indexed by period, from 0 to totalMonths - 1. An entry whose valueSet flag is true is never
     * overwritten by resetUnlocked or recalculate.
     */
    private double[] values;
    private boolean[] valueSet;
    /**
     * Indexed by sub-period and sized cellsPerRow + 1. getExplicitTotal treats any index at or
     * above cellsPerRow as a request for the whole current period.
     */
    private double[] overrides;
    private boolean[] overrideSet;
    private AudioBuffer settings;
    private boolean absolute;

    public AudioBuffer getSettings() {
        return settings;
    }

    /**
     * Sizes all four arrays from the tempo data. Every value starts at 0.0 and every set flag
     * starts false.
     */
    private VolumeNode(AppContext context) {
        super(context);
        int yearCount = context.data.tempo.totalMonths;
        int subPeriodCount = context.data.tempo.cellsPerRow;
        this.overrides = new double[subPeriodCount + 1];
        this.overrideSet = new boolean[subPeriodCount + 1];
        this.values = new double[yearCount];
        this.valueSet = new boolean[yearCount];
    }

    public VolumeNode(AppContext context, StringConfig locale, int type) {
        this(context);
        this.settings = new AudioBuffer(context, this, this.hasChildren());
        this.setLocale(locale);
        this.type = type;
    }

    /**
     * load may create settings from a child element. This fallback covers markup that has no such
     * element.
     */
    public VolumeNode(AppContext context, XmlElement element) {
        this(context);
        this.load(element);
        if(this.settings == null) {
            this.settings = new AudioBuffer(context, this, this.hasChildren());
        }

    }

    /**
     * Attributes that are absent fall back to these defaults: type 1, locked, limited and enabled
     * all true, and interpolation 2. Each child element is then sent by name to the reader for the
     * locale, the settings, the values or the child nodes.
     */
    protected void load(XmlElement element) {
        int s = TreeItem.flag;
        this.type = element.getInt(decode(""), 1);
        if(element.getAttribute(decode("")) != null) {
            this.setName(element.getAttribute(decode("")));
        }

        this.locked = element.getBoolean(decode(""), decode(""), decode(""), true);
        this.limited = element.getBoolean(decode(""), decode(""), decode(""), true);
        this.interpolation = element.getInt(decode(""), 2);
        this.enabled = element.getBoolean(decode(""), decode(""), decode(""), true);
        int count = element.getChildCount();
        Vector children = element.getChildren();

        for(int index = 0; index < count; ++index) {
            XmlElement child = (XmlElement)children.elementAt(index);
            if(child.getName().equals(decode(""))) {
                this.setLocaleFrom(child);
            }

            if(child.getName().equals(decode(""))) {
                this.settings = new AudioBuffer(this.app, this, this.hasChildren());
                this.settings.load(child);
            }

            if(child.getName().equals(decode(""))) {
                this.readValues(child);
            }

            if(child.getName().equals(decode(""))) {
                this.readChildren(child);
            }

            if(s != 0) {
                break;
            }
        }

        if(AppContext.debugEnabled) {
            ++s;
            TreeItem.flag = s;
        }

    }

    /**
     * Writes the flag attributes only when they are false, which is the opposite of the defaults
     * load applies, so a round trip restores the same values. Any exception is printed and the
     * output may stop part-way.
     */
    protected void write(PrintWriter writer) {
        try {
            // The name is escaped so that special characters in it cannot break the markup.
            writer.print(decode("") + this.type + decode("") + FileUtils.escapeHtml(this.getName()) + decode(""));
            if(!this.locked) {
                writer.print(decode(""));
            }

            if(!this.limited) {
                writer.print(decode(""));
            }

            writer.print(decode("") + this.interpolation + decode(""));
            if(!this.enabled) {
                writer.print(decode(""));
            }

            writer.println("");
            this.writeTo(writer);
            this.settings.save(writer);
            this.writeValues(writer);
            this.writeChildren(writer);
            writer.println(decode(""));
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    /**
     * Resizes the per-period arrays and the settings, then repeats the resize down the subtree so
     * every node's period arrays keep the same length.
     */
    public void onEvent(ArrayResizer resizer) {
        this.values = resizer.resizeDouble(this.values);
        this.valueSet = resizer.resizeBoolean(this.valueSet);
        this.getSettings().syncWithProject(resizer);
        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            this.getChild(index).onEvent(resizer);
            if(TreeItem.flag != 0) {
                break;
            }
        }

    }

    /**
     * Resizes only the sub-period arrays. The per-period arrays are left to onEvent.
     */
    public void onChange(ArrayResizer resizer) {
        this.overrides = resizer.resizeDouble(this.overrides);
        this.overrideSet = resizer.resizeBoolean(this.overrideSet);
        int childCount = this.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            this.getChild(index).onChange(resizer);
            if(TreeItem.flag != 0) {
                break;
            }
        }

    }

    /**
     * Writes two lists in a fixed order. The first holds the absolute flag followed by each
     * override with its set flag; the second holds each period value with its set flag. readValues
     * depends on this order, because it reads child 0 and then child 1.
     */
    private void writeValues(PrintWriter writer) {
        int s = TreeItem.flag;
        writer.println(decode(""));
        writer.println(decode("") + Boolean.toString(this.isAbsolute()) + decode(""));

        overrideList:
        {
            for(int index = 0; index < this.overrides.length; ++index) {
                writer.println(decode("") + this.overrides[index] + decode("") + this.overrideSet[index] + decode(""));
                if(s != 0) {
                    break overrideList;
                }
            }

            writer.println(decode(""));
            writer.println(decode(""));
        }

        for(int index = 0; index < this.values.length; ++index) {
            writer.println(decode("") + this.values[index] + decode("") + this.valueSet[index] + decode(""));
            if(s != 0) {
                return;
            }
        }

        writer.println(decode(""));
        writer.print(decode(""));
    }

    /**
     * Items are read by position, not by name. If a list has fewer items than the array, elementAt
     * throws, the error is printed and the remaining entries keep their previous values.
     */
    private void readValues(XmlElement element) {
        int s = TreeItem.flag;
        XmlElement list;

        overrideList:
        {
            try {
                list = (XmlElement)element.getChildren().elementAt(0);
                this.setAbsolute(list.getBoolean(decode(""), decode(""), decode(""), false));

                for(int index = 0; index < this.overrides.length; ++index) {
                    XmlElement item = (XmlElement) list.getChildren().elementAt(index);
                    this.overrides[index] = item.getDouble(decode(""), 0.0D);
                    this.overrideSet[index] = item.getBoolean(decode(""), decode(""), decode(""), false);
                    if(s != 0) {
                        break overrideList;
                    }
                }
            } catch (Exception ex) {
                System.err.println(decode("") + ex);
            }

            // The second list is fetched in its own try block, so a failure in the overrides list
            // still lets the period values load. If the second list is missing, the method returns
            // and leaves values unchanged.
            try {
                list = (XmlElement)element.getChildren().elementAt(1);
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
                return;
            }
        }

        try {
            for(int index = 0; index < this.values.length; ++index) {
                XmlElement item = (XmlElement) list.getChildren().elementAt(index);
                this.values[index] = item.getDouble(decode(""), 0.0D);
                this.valueSet[index] = item.getBoolean(decode(""), decode(""), decode(""), false);
                if(s != 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }

    }

    /**
     * The wrapper element is written only when children exist, so a leaf writes no children
     * element at all.
     */
    protected void writeChildren(PrintWriter writer) {
        int s = TreeItem.flag;
        int childCount = this.getChildCount();
        if(childCount > 0) {
            writer.println(decode(""));

            for(int index = 0; index < childCount; ++index) {
                ((VolumeNode)this.getChildAt(index)).write(writer);
                if(s != 0) {
                    return;
                }
            }

            writer.println(decode(""));
        }
    }

    /**
     * Each child element goes through the markup constructor, which calls load, so the whole
     * subtree is rebuilt recursively.
     */
    protected void readChildren(XmlElement element) {
        Vector children = element.getChildren();

        for(int index = 0; index < children.size(); ++index) {
            XmlElement child = (XmlElement)children.elementAt(index);
            VolumeNode node = new VolumeNode(this.app, child);
            this.addChild(node);
            if(TreeItem.flag != 0) {
                break;
            }
        }

    }

    /**
     * When this returns false, resetUnlocked and recalculate do nothing for this node or its
     * subtree.
     */
    public boolean isActive() {
        return this.isRemovable();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getInterpolation() {
        return this.interpolation;
    }

    public void setInterpolation(int interpolation) {
        this.interpolation = interpolation;

        for(int index = 0; index < this.getChildCount(); ++index) {
            ((VolumeNode)this.getChild(index)).setInterpolation(interpolation);
            if(flag != 0) {
                break;
            }
        }

    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLimited() {
        return this.limited;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    /**
     * Clears every period except the current position whose set flag is false, so that recalculate
     * can fill it again. For example, with position 2 and valueSet[4] true, only values[2] and
     * values[4] keep their contents.
     */
    private void resetUnlocked() {
        if(this.isActive()) {
            for(int index = 0; index < this.values.length; ++index) {
                if(index != this.app.getPosition() && !this.valueSet[index]) {
                    this.values[index] = 0.0D;
                }

                if(flag != 0) {
                    break;
                }
            }

        }
    }

    /**
     * For a leaf with growth enabled, the current total is scaled by vp and compounded forward.
     * With total 100 and d[0] = 10, values[pos + 1] becomes 110; with d[1] = 5, values[pos + 2]
     * becomes 115.5. The running total keeps compounding even where a set period is skipped, so a
     * fixed value does not feed into later periods.
     */
    private void recalculate() {
        int s = TreeItem.flag;
        if(this.isActive()) {
            if(this.getChildCount() == 0 && this.isGlobalFlag()) {
                // extend the detail period's total into the later periods using the growth rates
                double vp = 12 / this.app.data.tempo.cellsPerRow;
                // The array is indexed by year - position, so it needs at least totalMonths - 1 -
                // position entries.
                double[] d = this.getGlobalValues();
                double total = this.getTotal(this.app.getPosition()) * vp;

                for(int year = this.app.getPosition(); year < this.app.data.tempo.totalMonths - 1; ++year) {
                    double vpbonus = total * d[year - this.app.getPosition()] / 100.0D;
                    total += vpbonus;
                    if(s != 0) {
                        return;
                    }

                    if(!this.valueSet[year + 1]) {
                        this.values[year + 1] = total;
                    }

                    if(s != 0) {
                        break;
                    }
                }

                if(s != 0) {
                    return;
                }
            }

            // Inner nodes do no projection of their own; they only pass the recalculation down to
            // their children.
            for(int index = 0; index < this.getChildCount(); ++index) {
                ((VolumeNode) this.getChildAt(index)).recalculate();
                if(s != 0) {
                    break;
                }
            }

        }
    }

    public boolean isValueSet(int period) {
        return this.valueSet[period];
    }

    public void setValueSet(int period, boolean set) {
        this.valueSet[period] = set;
    }

    public void setValue(int period, double value) {
        this.values[period] = value;
    }

    /**
     * At the current position the result comes from computeTotal, which also stores it. For other
     * periods an inner node ignores its own values array and sums its children's totals.
     */
    public double getTotal(int period) {
        int s = TreeItem.flag;
        if(period == this.app.getPosition()) {
            return this.computeTotal();
        } else if(this.isLeaf()) {
            return this.values[period];
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getTotal(period);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    /**
     * Has the same structure as getTotal, but a leaf counts only if it is locked. An inner node's
     * own locked flag is not consulted.
     */
    public double getLockedTotal(int period) {
        int s = TreeItem.flag;
        if(period == this.app.getPosition()) {
            return this.getLockedTotalAll();
        } else if(this.isLeaf()) {
            return this.isLocked()?this.values[period]:0.0D;
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getLockedTotal(period);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    /**
     * Has the same structure as getTotal, but a leaf counts only if it is limited. An inner node's
     * own limited flag is not consulted.
     */
    public double getLimitedTotal(int period) {
        int s = TreeItem.flag;
        if(period == this.app.getPosition()) {
            return this.getLimitedTotalAll();
        } else if(this.isLeaf()) {
            return this.isLimited()?this.values[period]:0.0D;
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getLimitedTotal(period);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    /**
     * Gives a percentage of the parent's total, for example 25 out of 100 gives 25.0. A root node,
     * or a parent total of zero, gives 0.0 instead of dividing.
     */
    public double getShareOfParent(int period) {
        double parentTotal = 0.0D;
        if(this.getParent() != null) {
            parentTotal = ((VolumeNode)this.getParent()).getTotal(period);
        }

        if(parentTotal != 0.0D) {
            return 100.0D * this.getTotal(period) / parentTotal;
        } else {
            return 0.0D;
        }
    }

    public boolean isExplicit(int subPeriod) {
        return this.overrideSet[subPeriod];
    }

    /**
     * Recalculates only this node and its descendants. Ancestor sums are not stored here; they are
     * worked out each time a getter is called.
     */
    public void setOverride(int subPeriod, double value) {
        this.overrides[subPeriod] = value;
        this.overrideSet[subPeriod] = true;
        this.recalculate();
    }

    /**
     * A leaf returns its override whether or not it is flagged as set. An index at or above
     * cellsPerRow, such as the extra slot, returns the sum over all sub-periods.
     */
    public double getExplicitTotal(int subPeriod) {
        int s = flag;
        if(subPeriod >= this.app.data.tempo.cellsPerRow) {
            return this.computeTotal();
        } else if(this.isLeaf()) {
            return this.overrides[subPeriod];
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getExplicitTotal(subPeriod);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    /**
     * Unlike getExplicitTotal, there is no whole-period case here, so subPeriod must lie within
     * the overrides array.
     */
    public double getLockedExplicitTotal(int subPeriod) {
        int s = flag;
        if(this.isLeaf()) {
            return this.isLocked()?this.overrides[subPeriod]:0.0D;
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getLockedExplicitTotal(subPeriod);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    public double getLimitedExplicitTotal(int subPeriod) {
        int s = flag;
        if(this.isLeaf()) {
            return this.isLimited()?this.overrides[subPeriod]:0.0D;
        } else {
            double sum = 0.0D;
            int childCount = this.getChildCount();

            for(int index = 0; index < childCount; ++index) {
                sum += ((VolumeNode)this.getChildAt(index)).getLimitedExplicitTotal(subPeriod);
                if(s != 0) {
                    break;
                }
            }

            return sum;
        }
    }

    public double getExplicitShareOfParent(int subPeriod) {
        double parentTotal = 0.0D;
        if(this.getParent() != null) {
            parentTotal = ((VolumeNode)this.getParent()).getExplicitTotal(subPeriod);
        }

        if(parentTotal != 0.0D) {
            return 100.0D * this.getExplicitTotal(subPeriod) / parentTotal;
        } else {
            return 0.0D;
        }
    }

    /**
     * Sums the sub-period totals and stores the result at the current position. For example, with
     * cellsPerRow 3 and overrides 10, 20 and 30, values[position] becomes 60. The loop stays below
     * cellsPerRow, so the calls it makes to getExplicitTotal never come back into this method.
     */
    public double computeTotal() {
        int s = flag;
        double total = 0.0D;

        for(int index = 0; index < this.app.data.tempo.cellsPerRow; ++index) {
            total += this.getExplicitTotal(index);
            if(s != 0) {
                return total;
            }
        }

        this.setValue(this.app.getPosition(), total);
        return total;
    }

    /**
     * Unlike computeTotal, this method and getLimitedTotalAll return the sum without storing it.
     */
    public double getLockedTotalAll() {
        int s = flag;
        double total = 0.0D;

        for(int index = 0; index < this.app.data.tempo.cellsPerRow; ++index) {
            total += this.getLockedExplicitTotal(index);
            if(s != 0) {
                break;
            }
        }

        return total;
    }

    public double getLimitedTotalAll() {
        int s = flag;
        double total = 0.0D;

        for(int index = 0; index < this.app.data.tempo.cellsPerRow; ++index) {
            total += this.getLimitedExplicitTotal(index);
            if(s != 0) {
                break;
            }
        }

        return total;
    }

    public boolean isAbsolute() {
        return this.absolute;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }

    /**
     * A leaf resets its unset periods and then recalculates them. An inner node only recurses, so
     * the projection happens at the leaves.
     */
    public void onChanged() {
        int s = flag;
        if(this.getChildCount() == 0) {
            this.resetUnlocked();
            this.recalculate();
            if(s == 0) {
                return;
            }
        }

        for(int index = 0; index < this.getChildCount(); ++index) {
            ((VolumeNode)this.getChildAt(index)).onChanged();
            if(s != 0) {
                break;
            }
        }

    }

    /**
     * Chooses the growth-rate array by mode. MODE_PARENT climbs the tree until it finds a node in
     * another mode, and falls back to the tracker's values at the root.
     */
    public double[] getGlobalValues() {
        switch(this.getSettings().getMode()) {
        case MODE_DEFAULT:
            return this.app.data.effects.songStore.getTracker().getValues();
        case MODE_PARENT:
            if(this.getParent() != null) {
                return ((VolumeNode) this.getParent()).getGlobalValues();
            }

            return this.app.data.effects.songStore.getTracker().getValues();
        case MODE_CUSTOM:
            return this.getSettings().getValues();
        default:
            return new double[this.app.data.tempo.monthsAfter];
        }
    }

    /**
     * Resolves the mode through the same chain as getGlobalValues, so the enabled flag and the
     * rates always come from the same source.
     */
    public boolean isGlobalFlag() {
        switch(this.getSettings().getMode()) {
        case MODE_DEFAULT:
            return this.app.data.effects.songStore.getTracker().getEnabled();
        case MODE_PARENT:
            if(this.getParent() != null) {
                return ((VolumeNode) this.getParent()).isGlobalFlag();
            }

            return this.app.data.effects.songStore.getTracker().getEnabled();
        case MODE_CUSTOM:
            return this.getSettings().getEnabled();
        default:
            return false;
        }
    }

    public boolean hasChildren() {
        return this.getChildCount() != 0;
    }

    /**
     * Uses the same XOR scheme as the dialog's method, with its own five-key cycle.
     */
    private static String decode(String raw) {
        char[] chars = raw.toCharArray();
        int len = chars.length;
        int i = 0;

        if (i < len) do {
            char key;
            switch(i % 5) {
            case 0:
                key = 27;
                break;
            case 1:
                key = 36;
                break;
            case 2:
                key = 116;
                break;
            case 3:
                key = 86;
                break;
            default:
                key = 115;
                break;
            }

            chars[i] = (char)(chars[i] ^ key);
            ++i;
        } while(i < len);

        return new String(chars);
    }
}
