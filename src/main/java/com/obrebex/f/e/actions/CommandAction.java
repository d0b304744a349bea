/*
 * Wraps an ActionListener as a Swing Action so it can be stored in an ActionMap. Each event is
 * passed on to the listener with the stored command string in place of the event's own command,
 * when such a string was given.
 */
package com.obrebex.f.e.actions;

import com.obrebex.engine.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class CommandAction extends AbstractAction {

	private ActionListener listener;
	private String command = null;

	public CommandAction(ActionListener listener) {
		this.listener = listener;
	}

	public CommandAction(ActionListener listener, String command) {
		this.listener = listener;
		this.command = command;
	}

	/**
	 * Without a fixed command, the listener gets a copy of the event that keeps the event's own
	 * action command. Dispatch stops there unless AppContext.debugEnabled is true.
	 */
	public void actionPerformed(ActionEvent e) {
		if (command == null) {
			listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
			if (!AppContext.debugEnabled) return;
		}
		listener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), command, e.getWhen(), e.getModifiers()));
	}

}
