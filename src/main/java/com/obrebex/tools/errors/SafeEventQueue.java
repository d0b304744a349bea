/*
 * EventQueue subclass that catches any Exception thrown while an AWT event is dispatched and shows
 * it in an ExceptionReportDialog.
 */
package com.obrebex.tools.errors;

import java.awt.AWTEvent;
import java.awt.EventQueue;

public class SafeEventQueue extends EventQueue
{
    public static boolean guard = false;
 
    protected void dispatchEvent(AWTEvent event)
    {
        try
        {
            super.dispatchEvent(event);
        }
        catch (Exception e)
        {
            // The dialog is modal, so dispatching resumes only after the user closes it.
            new ExceptionReportDialog(e);
        }
    }
}
