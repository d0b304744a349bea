/*
 * Adapts an ActionListener into a Swing Action. Each event reaches the wrapped listener as a new
 * ActionEvent that keeps the original source, id, timestamp and modifiers. When a command string
 * is supplied, it replaces the event's action command, so one listener can tell several actions
 * apart.
 */
package com.obrebex.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class ActionCommandForwarder extends AbstractAction {
    private ActionListener listener;
    private String command = null;

    /**
     * Without a command, the first forwarded event carries the original action command unchanged.
     */
    public ActionCommandForwarder(ActionListener l) {
        listener = l;
    }

    public ActionCommandForwarder(ActionListener l, String c) {
        listener = l;
        command = c;
    }

    public void actionPerformed(ActionEvent e) {
        if (command == null) {
            listener.actionPerformed(new ActionEvent(
                    e.getSource(), e.getID(), e.getActionCommand(),
                    e.getWhen(), e.getModifiers()));
            if (com.obrebex.gui.field.ParameterVerifier.flag == 0) {
                return;
            }
        }

        listener.actionPerformed(new ActionEvent(
                e.getSource(), e.getID(), command,
                e.getWhen(), e.getModifiers()));
    }
}
