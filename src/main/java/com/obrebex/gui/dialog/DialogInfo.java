package com.obrebex.gui.dialog;

/**
 * One pending warning of the editor's warning strip: its id (for "don't show again"),
 * title and message, and the dialog that shows it while open.
 */
public class DialogInfo {
    public static int flowFlag;

    public String id;
    public String title;
    public String message;
    public WarningDialog dialog;

    public DialogInfo(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }
}
