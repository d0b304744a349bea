/*
 * Button listener that passes each action to the remove() method of the object
 * DialogKredit._access$100 returns for the stored dialog; the event itself is not used.
 */
package com.obrebex.finplan.loan.ui;

import com.obrebex.modules.finplan.bilanz.passiva.darlehen.DialogKredit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KreditRemoveListener implements ActionListener {
    private final DialogKredit dialog;

    KreditRemoveListener(DialogKredit dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        DialogKredit._access$100(dialog).remove();
    }
}
