/*
 * Adapts an ActionListener into a Swing Action for ActionMap use. Each event is re-sent to the
 * listener with the stored command string in place of the event's own command.
 */
package com.obrebex.f.tabs;

import com.obrebex.engine.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

class CommandAction extends AbstractAction
{
	private ActionListener listener;
	private String command;

	public CommandAction(ActionListener listener) {
		this.command = null;
		this.listener = listener;
	}

	public CommandAction(ActionListener listener, String command) {
		// command is cleared and then assigned, so it ends up as the given value, null included.
		this.command = null;
		this.listener = listener;
		this.command = command;
	}

	public void actionPerformed(ActionEvent event) {
		// With a null command, the event's own command is forwarded, and again with null when
		// AppContext.debugEnabled is true.
		if (this.command == null) {
			this.listener.actionPerformed(new ActionEvent(event.getSource(), event.getID(), event.getActionCommand(), event.getWhen(), event.getModifiers()));
			if (!AppContext.debugEnabled) {
				return;
			}
		}

		this.listener.actionPerformed(new ActionEvent(event.getSource(), event.getID(), this.command, event.getWhen(), event.getModifiers()));
	}
}
