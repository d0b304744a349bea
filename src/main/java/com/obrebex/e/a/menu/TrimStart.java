/*
 * Returns a copy of a double, boolean or int array one slot shorter that drops the first element
 * and moves the rest down one index. UndoRedoMenu.changeCount is checked before and during
 * copying. A nonzero value stops the copy and leaves defaults in the unfilled slots.
 */
package com.obrebex.e.a.menu;

class TrimStart implements ArrayResizer {
    public boolean isExpanding() {
        return true;
    }

    public boolean isContracting() {
        return false;
    }

    public int getMode() {
        // Returns the value of MODE_APPEND.
        return 1;
    }

    public double[] resizeDouble(double[] arrayToResize) {
        // An empty input throws NegativeArraySizeException here. A one-element input gives an
        // empty array and the loop never runs.
        double[] resizedArray = new double[arrayToResize.length - 1];

        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        // Reading starts at index 1 and each value is written to i - 1, so [4, 7, 9] becomes [7,
        // 9].
        int i=1; while (i < arrayToResize.length) {
            resizedArray[i - 1] = arrayToResize[i];

            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }

    public boolean[] resizeBoolean(boolean[] arrayToResize) {
        boolean[] resizedArray = new boolean[arrayToResize.length - 1];

        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        int i=1; while (i < arrayToResize.length) {
            resizedArray[i - 1] = arrayToResize[i];

            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }
    
    public int[] resizeInt(int[] arrayToResize) {
        int[] resizedArray = new int[arrayToResize.length - 1];

        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        int i=1; while (i < arrayToResize.length) {
            resizedArray[i - 1] = arrayToResize[i];

            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }
}
