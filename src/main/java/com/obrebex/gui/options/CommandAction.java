/*
 * Adapts an ActionListener into a Swing Action for key bindings. Each event is forwarded as a
 * fresh ActionEvent that copies the source, id, timestamp and modifiers.
 */
package com.obrebex.gui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class CommandAction extends AbstractAction {

    private ActionListener listener;
    private String commandName = null;

    public CommandAction(ActionListener listener) {
        this.listener = listener;
    }

    public CommandAction(ActionListener listener, String commandName) {
        this.listener = listener;
        this.commandName = commandName;
    }

    /**
     * With a command name set, the forwarded event carries that name in place of its own action
     * command. A key binding then reaches the listener the same way a click on the matching button
     * does.
     */
    public void actionPerformed(ActionEvent event) {
        if (commandName == null) {
            listener.actionPerformed(new ActionEvent(
                    event.getSource(),
                    event.getID(),
                    event.getActionCommand(),
                    event.getWhen(),
                    event.getModifiers()
            ));
            if (OptionsPanel.mode == 0) return;
        }

        listener.actionPerformed(new ActionEvent(
                event.getSource(),
                event.getID(),
                commandName,
                event.getWhen(),
                event.getModifiers()
        ));
    }
}
