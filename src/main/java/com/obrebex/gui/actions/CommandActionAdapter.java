/*
 * Forwards Swing action events to a wrapped listener, passing along either the event's own action
 * command or a fixed command given at construction.
 */
package com.obrebex.gui.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class CommandActionAdapter
    extends AbstractAction
{
    private ActionListener listener;
    
    private String command = null;
    
    public CommandActionAdapter(ActionListener listener)
    {
        this.listener = listener;
    }
    
    public CommandActionAdapter(ActionListener listener, String command)
    {
        this.listener = listener;
        this.command = command;
    }
    
    /**
     * With no fixed command, the listener gets a copy carrying the incoming command; in compact
     * mode it then also gets a second copy whose command is the null field.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (this.command == null)
        {
            this.listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
            if (!ImageTabPanel.compactMode) {
                return;
            }
        }
        this.listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), this.command, e.getWhen(), e.getModifiers()));
    }
}
