/*
 * Returns a one-slot-shorter copy of a double, boolean or int array that drops the last element.
 * It stops early, leaving default-filled slots, whenever UndoRedoMenu.changeCount is nonzero.
 * Direction answers come only from isExpanding4 and isContracting4. The interface's isExpanding
 * and isContracting throw AbstractMethodError.
 */
package com.obrebex.e.a.menu;

class TrimEndAlt implements ArrayResizer {

    public boolean isExpanding4() {
        return true;
    }

    public boolean isContracting4() {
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
        // Returns the value of MODE_TRIM.
        return 2;
    }

    public double[] resizeDouble(double[] arrayToResize) {
        // Needs at least one element, because an empty input makes the size -1 and throws
        // NegativeArraySizeException.
        double[] resizedArray = new double[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        // The loop bound is the result length, so [1.0, 2.0, 3.0] becomes [1.0, 2.0].
        for (int i = 0; i < resizedArray.length; i++) {
            resizedArray[i] = arrayToResize[i];
            // Returning here leaves the slots after i at their default.
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }

    public boolean[] resizeBoolean(boolean[] arrayToResize) {
        boolean[] resizedArray = new boolean[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        for (int i = 0; i < resizedArray.length; i++) {
            resizedArray[i] = arrayToResize[i];
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }
    
    public int[] resizeInt(int[] arrayToResize) {
        int[] resizedArray = new int[arrayToResize.length - 1];
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        for (int i = 0; i < resizedArray.length; i++) {
            resizedArray[i] = arrayToResize[i];
            if (UndoRedoMenu.changeCount != 0) return resizedArray;
        } 
        return resizedArray;
    }
}
