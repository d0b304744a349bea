/*
 * Package-private class with no fields, methods or behavior.
 */
package com.obrebex.finplan.loan.ui;

class Placeholder {
}
