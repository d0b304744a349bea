/*
 * Returns a copy of a double, boolean or int array that is one slot longer, with the originals
 * first and the new last slot at its default value. Copying checks UndoRedoMenu.changeCount before
 * starting and after each element, and stops when it is nonzero.
 */
package com.obrebex.e.a.menu;

class ExpandEnd implements ArrayResizer {
    public boolean isExpanding() {
        return true;
    }

    public boolean isContracting() {
        return false;
    }

    /**
     * Returns the value of MODE_GROW.
     */
    public int getMode() {
        return 3;
    }

    public double[] resizeDouble(double[] arrayToResize) {
        // Example: [4.0, 7.0] becomes [4.0, 7.0, 0.0], and an empty input gives a single 0.0.
        double[] resizedArray = new double[arrayToResize.length + 1];

        // A nonzero changeCount here returns the array with every slot still at its default.
        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        int i=0; while (i < arrayToResize.length) {
            resizedArray[i] = arrayToResize[i];

            // Stopping here leaves every later slot at its default.
            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }

    public boolean[] resizeBoolean(boolean[] arrayToResize) {
        boolean[] resizedArray = new boolean[arrayToResize.length + 1];

        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        int i=0; while (i < arrayToResize.length) {
            resizedArray[i] = arrayToResize[i];

            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }

    public int[] resizeInt(int[] arrayToResize) {
        int[] resizedArray = new int[arrayToResize.length + 1];

        if (UndoRedoMenu.changeCount != 0) return resizedArray;
        int i=0; while (i < arrayToResize.length) {
            resizedArray[i] = arrayToResize[i];

            if (UndoRedoMenu.changeCount != 0) break;
            i++;
        }
        return resizedArray;
    }
}
