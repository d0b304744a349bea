/*
 * Returns a one-slot-shorter copy of a double, boolean or int array without its first element,
 * with the rest moved down one index. It stops early, leaving default-filled slots, when
 * UndoRedoMenu.changeCount is nonzero. Only isExpanding5 and isContracting5 give direction
 * answers. The interface's isExpanding and isContracting throw AbstractMethodError.
 */
package com.obrebex.e.a.menu;

class TrimStartAlt implements ArrayResizer {
    public boolean isExpanding5() {
        return true;
    }

    public boolean isContracting5() {
        return false;
    }

    // not implemented by this resizer
    public boolean isExpanding() {
        throw new AbstractMethodError();
    }

    // not implemented by this resizer
    public boolean isContracting() {
        throw new AbstractMethodError();
    }

    public int getMode() {
        // Returns the value of MODE_APPEND.
        return 1;
    }

    public double[] resizeDouble(double[] arrayToResize) {
        // Requires a non-empty input, since length 0 makes the size -1 and throws
        // NegativeArraySizeException.
        double[] resizedArray = new double[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        // Example: [5.0, 6.0] gives [6.0], and in the boolean version [true, false, true] gives
        // [false, true].
        for (int i = 1; i < arrayToResize.length; i++) {
            resizedArray[i - 1] = arrayToResize[i];
            // An early return leaves the slots from i onward at their default.
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }

    public boolean[] resizeBoolean(boolean[] arrayToResize) {
        boolean[] resizedArray = new boolean[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        for (int i = 1; i < arrayToResize.length; i++) {
            resizedArray[i - 1] = arrayToResize[i];
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }
    
    public int[] resizeInt(int[] arrayToResize) {
        int[] resizedArray = new int[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        for (int i = 1; i < arrayToResize.length; i++) {
            resizedArray[i - 1] = arrayToResize[i];      
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }
}
