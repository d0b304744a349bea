/*
 * Declares one action with no arguments and no result, run through execute.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

public interface Task {

  /**
   * executes something
   * 
   */
  public void execute();

}
