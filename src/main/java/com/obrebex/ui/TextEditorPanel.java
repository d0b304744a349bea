/*
 * Shows one page of a version item in a styled text pane and keeps the chosen page in step with
 * the project file's name and alternate name. The constructor settles a document key, fetches that
 * page with version.getPage, attaches an undo listener and builds the controls. The combo box lets
 * the user pick another key, which rewrites a project-file field and reloads the page. Caret moves
 * send the selection's attributes to the parent's binding, and edits go into one UndoManager whose
 * state is reported to that binding. Scroll positions are stored in context.data under a key made
 * from the version's parent id, its position and the document key.
 */
package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.h.display.ViewItem;
import com.obrebex.ui.text.DocumentKit;
import com.obrebex.locale.LocaleProfile;
import com.obrebex.tools.IconCache;
import com.obrebex.ui.tabs.ScrollPosition;
import com.obrebex.gui.actions.ImageTabPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.Element;
import javax.swing.undo.UndoManager;

public class TextEditorPanel extends JPanel implements ActionListener, FocusListener
{
    private AppContext context;
    private ResourceBundle bundle;
    private Item version;
    private RichTextDocument document;
    private String documentKey;
    /**
     * When global is true and BaseNode.locked is false, the document key comes from the project
     * file's name; otherwise it comes from the alternate name.
     */
    private boolean global = false;
    private ImageTabPanel parent;
    private JComboBox modeBox;
    private JButton toggleButton;
    /**
     * One UndoManager serves every page this panel shows, and each new UndoListener empties it, so
     * switching pages starts with no history.
     */
    private UndoManager undoManager = new UndoManager();
    private JTextPane textPane;
    private JScrollPane scrollPane;

    public TextEditorPanel(AppContext context, ImageTabPanel parent, Item version, boolean global)
    {
        super();
        boolean flag = BaseNode.locked;
        bundle = ResourceBundle.getBundle(decrypt(""), Application.getStrings().getLocale());
        this.context = context;
        this.parent = parent;
        this.version = version;
        this.global = global;
        if (this.global)
        {
            documentKey = context.data.projectFile.getName();
        }
        if (!this.global || flag)
        {
            // A missing alternate name is filled from LocaleProfile.KEYS: KEYS[1] when the name
            // equals KEYS[0] and KEYS[2] otherwise. KEYS[2] also wins when BaseNode.locked is
            // true.
            if (context.data.projectFile.getAltName().equals(""))
            {
                if (context.data.projectFile.getName().equals(LocaleProfile.KEYS[0]))
                {
                    context.data.projectFile.setAltName(LocaleProfile.KEYS[1]);
                    if (flag)
                    {
                        context.data.projectFile.setAltName(LocaleProfile.KEYS[2]);
                    }
                } else
                {
                    context.data.projectFile.setAltName(LocaleProfile.KEYS[2]);
                }
            }
            documentKey = context.data.projectFile.getAltName();
        }
        // The page is fetched only after documentKey is settled, because the key chooses which
        // page is shown.
        document = this.version.getPage(documentKey);
        document.addUndoableEditListener(new UndoListener());
        buildUi();
        setGlobal(this.global);
        // This starts the panel with nothing to undo, whatever the setup steps recorded.
        undoManager.discardAllEdits();
    }

    private void buildUi()
    {
        setLayout(new BorderLayout(6, 6));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray, 1), BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        JPanel panel = new JPanel(new BorderLayout(12, 12));
        JLabel label = new JLabel(bundle.getString(decrypt("")));
        panel.add(label, BorderLayout.WEST);
        modeBox = new JComboBox(LocaleProfile.NAMES);
        // applyMode reads KEYS at the box's selected index, so NAMES and KEYS are used as parallel
        // arrays with indexOf giving the shared position.
        modeBox.setSelectedIndex(LocaleProfile.indexOf(documentKey));
        // A JComboBox item listener fires for the deselected item as well as the selected one, so
        // applyMode can run more than once per change.
        modeBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent itemEvent)
            {
                applyMode();
            }

        });
        panel.add(modeBox, BorderLayout.CENTER);
        toggleButton = new JButton(IconCache.getIcon(decrypt("")));
        toggleButton.addActionListener(this);
        panel.add(toggleButton, BorderLayout.EAST);
        add(panel, BorderLayout.NORTH);
        textPane = new JTextPane();
        textPane.addFocusListener(this);
        textPane.setEditorKit(new DocumentKit(DocumentKit.kit));
        // The document is set after the editor kit because setEditorKit installs a fresh default
        // document from the kit, which would replace this one.
        textPane.setDocument(document);
        document.setPane(textPane);
        textPane.setCaret(new BlinkingCaret());
        textPane.setCaretPosition(0);
        textPane.addCaretListener(new CaretStyleListener());
        textPane.setMargin(new Insets(5, 10, 5, 5));
        scrollPane = new JScrollPane(textPane);
        // This second margin call, 12 on every side, replaces the one set above.
        textPane.setMargin(new Insets(12, 12, 12, 12));
        add(scrollPane, BorderLayout.CENTER);
        setAlignmentX(0.0F);
    }

    public void refresh()
    {
        loadViewState();
    }

    public void saveState()
    {
        saveViewState();
    }

    // Key under which the scroll position of this view is remembered
    private String stateKey()
    {
        int sampleNumber = version.getParentNode().getId();
        int versionNumber = version.getPosition();
        String key = documentKey;
        // Each page of each version gets its own scroll entry, because the key combines the
        // parent's id, the version's position and documentKey.
        return new StringBuffer().append("").append(sampleNumber).append("").append(versionNumber).append("").append(key).toString();
    }

    private void saveViewState()
    {
        String s = stateKey();
        ScrollPosition p = context.data.findItem(s);
        if (p == null)
        {
            // The first save for a key creates and registers the entry, and later saves overwrite
            // it in place.
            p = new ScrollPosition();
            p.key = s;
            context.data.addItem(p);
        }
        p.savePosition(scrollPane);
    }

    private void loadViewState()
    {
        String stateKey = stateKey();
        ScrollPosition position = context.data.findItem(stateKey);
        // Nothing is restored until saveViewState has stored a position under this key.
        if (position != null)
        {
            position.restorePosition(scrollPane);
        }
    }

    private void applyMode()
    {
        String selectedKey = LocaleProfile.KEYS[modeBox.getSelectedIndex()];
        // Picking the key already held by the other project-file field disposes the parent instead
        // of switching. Otherwise the key is written to this panel's own field and the page is
        // reloaded.
        if (selectedKey != documentKey)
        {
            if (global)
            {
                if (selectedKey.equals(context.data.projectFile.getAltName()))
                {
                    parent.dispose();
                    return;
                }
            } else
            if (selectedKey.equals(context.data.projectFile.getName()))
            {
                parent.dispose();
                return;
            }
            if (global)
            {
                context.data.projectFile.setName(selectedKey);
                if (BaseNode.locked)
                {
                    context.data.projectFile.setAltName(selectedKey);
                }
            } else
            {
                context.data.projectFile.setAltName(selectedKey);
            }
            reloadDocument();
        }
    }

    public void reloadDocument()
    {
        // The key is read back from the project file, so this must run after the relevant field
        // has been updated.
        if (global)
        {
            documentKey = context.data.projectFile.getName();
            if (BaseNode.locked)
            {
                documentKey = context.data.projectFile.getAltName();
            }
        } else
        {
            documentKey = context.data.projectFile.getAltName();
        }
        modeBox.setSelectedIndex(LocaleProfile.indexOf(documentKey));
        // The old document releases the pane before the new one claims it. The new UndoListener
        // then clears the shared undo history.
        document.releasePane(textPane);
        document = version.getPage(documentKey);
        document.addUndoableEditListener(new UndoListener());
        textPane.setDocument(document);
        document.setPane(textPane);
        // The scroll position saved under the new key, if any, is restored.
        loadViewState();
    }

    public void setGlobal(boolean global)
    {
        boolean flag = BaseNode.locked;
        this.global = global;

        // The current key is written to the field for the new mode: the name when global, the
        // alternate name otherwise. The border turns black for global and light gray otherwise.
        // When BaseNode.locked is true, the global branch continues into the steps below as well.
        if (this.global)
        {
            context.data.projectFile.setName(documentKey);
            toggleButton.setIcon(IconCache.getIcon(decrypt("")));
            toggleButton.setToolTipText(bundle.getString(decrypt("")));
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1), BorderFactory.createEmptyBorder(12, 12, 12, 12)));

            if (!flag)
            {
                doLayout();
                repaint();
                return;
            }
        }

        context.data.projectFile.setAltName(documentKey);
        toggleButton.setIcon(IconCache.getIcon(decrypt("")));
        toggleButton.setToolTipText(decrypt(""));
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray, 1), BorderFactory.createEmptyBorder(12, 12, 12, 12)));
        doLayout();
        repaint();
    }

    public void actionPerformed(ActionEvent e)
    {
        // The toggle button and focus on the text pane both make this panel the parent's active
        // view.
        parent.setActiveView(this);
    }

    public void focusGained(FocusEvent focusEvent)
    {
        parent.setActiveView(this);
    }

    public void focusLost(FocusEvent focusEvent)
    {
    }

    public void applyStyle(ViewItem style)
    {
        int pos = textPane.getCaretPosition();
        // The style component goes in at the caret's current offset.
        document.insertComponentAt(pos, style);
    }

    public AttributeSet[] getAttributesRange(int offset, int length)
    {
        boolean flag = BaseNode.locked;
        // Entry i holds the attributes of the character at offset + i, so offset 3 and length 2
        // read characters 3 and 4. If BaseNode.locked is true, the array comes back still full of
        // nulls.
        AttributeSet result[] = new AttributeSet[length];
        for (int i = 0; i < length; i++)
        {
            if (flag)
            {
                return result;
            }
            result[i] = document.getCharacterElement(i + offset).getAttributes();
        }
        return result;
    }

    public AttributeSet getInputAttributes()
    {
        return textPane.getInputAttributes();
    }

    public int getAlignment()
    {
        // This is the alignment of the paragraph that holds the caret.
        return StyleConstants.getAlignment(getParagraphAttributes(textPane.getCaretPosition()));
    }

    public AttributeSet getParagraphAttributes(int offset)
    {
        Element p = document.getParagraphElement(offset);
        return p.getAttributes();
    }

    public void focusEditor()
    {
        textPane.requestFocus();
    }

    public void refreshUi()
    {
        textPane.updateUI();
    }

    public void setCharacterAttributes(AttributeSet as, boolean flag)
    {
        textPane.setCharacterAttributes(as, flag);
    }

    public void setParagraphAttributes(AttributeSet as, boolean flag)
    {
        textPane.setParagraphAttributes(as, flag);
    }

    public UndoManager getUndoManager()
    {
        return undoManager;
    }

    public void undo()
    {
        // The canUndo check avoids the CannotUndoException that UndoManager.undo throws when there
        // is nothing to undo. The binding is refreshed either way.
        if (undoManager.canUndo())
        {
            undoManager.undo();
        }
        if (parent.getBinding() != null)
        {
            parent.getBinding().updateUndoRedo(undoManager);
        }
    }

    public void redo()
    {
        // The same guard applies to redo, which throws CannotRedoException when nothing can be
        // redone.
        if (undoManager.canRedo())
        {
            undoManager.redo();
        }
        if (parent.getBinding() != null)
        {
            parent.getBinding().updateUndoRedo(undoManager);
        }
    }

    // XORs every character with a five-value cycling key
    private static String decrypt(String s)
    {
        char chars[] = s.toCharArray();
        int index = 0;
        // Same scheme as the key cycle below, for example index 6 gives 6 % 5 = 1 and key 27.
        if (index < chars.length) do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 69;
                break;

            case 1:
                key = 27;
                break;

            case 2:
                key = 77;
                break;

            case 3:
                key = 29;
                break;

            default:
                key = 67;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    private class CaretStyleListener
            implements CaretListener
    {
        public void caretUpdate(CaretEvent e)
        {
            if (parent.getBinding() == null)
            {
                return;
            }
            int dot = e.getDot();
            int mark = e.getMark();
            AttributeSet as[] = null;

            // With no selection, the attributes of the character before the caret are read, while
            // a caret at 0 falls to the last branch and reads character 0. For a selection from
            // mark 2 to dot 5, length 5 - 2 + 1 = 4 covers offsets 2 to 5.
            if ((dot == mark) && (mark != 0))
            {
                as = getAttributesRange(mark - 1, 1);
            }
            else
            if (dot > mark)
            {
                as = getAttributesRange(mark, (dot - mark) + 1);
            }
            else
            {
                as = getAttributesRange(dot, (mark - dot) + 1);
            }
            // Paragraph attributes are taken where the selection starts, at the smaller of dot and
            // mark.
            parent.getBinding().updateFromAttributes(as, getParagraphAttributes(mark < dot ? mark : dot));
        }

        private CaretStyleListener()
        {
        }

    }

    class UndoListener
            implements UndoableEditListener
    {
        public UndoListener()
        {
            // die() ends the held edits and discardAllEdits empties the list, then the binding is
            // told so its undo and redo controls match the empty history.
            undoManager.die();
            undoManager.discardAllEdits();
            if (parent.getBinding() != null)
            {
                parent.getBinding().updateUndoRedo(undoManager);
            }
        }

        public void undoableEditHappened(UndoableEditEvent e)
        {
            // Each edit is recorded first and the binding is refreshed afterwards, so its controls
            // reflect the new edit.
            undoManager.addEdit(e.getEdit());
            if (parent.getBinding() != null)
            {
                parent.getBinding().updateUndoRedo(undoManager);
            }
        }
    }

}
