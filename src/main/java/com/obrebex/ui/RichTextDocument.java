/*
 * Builds a Swing styled document from the child nodes of a DOM element. Text-like nodes become
 * styled runs, some elements add further runs or embedded ItemPanel components looked up in
 * project.data.patternOffsets, and the rest set character or paragraph attributes whose defaults
 * come from project.data.projectFile.parts at the current style index. The attribute sets and
 * style index carry forward from sibling to sibling, so a tag affects the text that follows it.
 * writeTo walks the finished document one character at a time and prints markup where the style
 * index or an attribute value changes, while reapplyStyles refreshes attributes that were not set
 * explicitly. After updateHeader runs, the leading header rejects edits, and the overridden
 * insertString and remove keep typed text away from embedded components and report first-paragraph
 * changes to the callback item; many loops stop early when the static BaseNode.locked flag is set.
 */
package com.obrebex.ui;

import com.obrebex.ui.common.RowListener;
import com.obrebex.engine.AppContext;
import com.obrebex.tools.FileUtils;
import com.obrebex.h.display.ItemPanel;
import com.obrebex.h.display.ViewItem;

import java.awt.Color;
import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RichTextDocument extends DefaultStyledDocument {

  /**
   * Source of the style defaults (data.projectFile.parts, indexed by style number) and of the
   * entry-name to ViewItem map (data.patternOffsets) used when embedding components.
   */
  private AppContext project;
  /**
   * Receives setProperty(name, text) from notifyTextChanged whenever the first paragraph's text
   * after the header changes.
   */
  private Item callback;
  /**
   * Used as the property key for the callback and printed by writeTo between its opening markers.
   */
  private String name;
  /**
   * Stays -1 until updateHeader first runs; while -1, the offset guards accept every offset and
   * notifyTextChanged sends nothing. Afterwards, offsets below it are ignored by all four insert
   * and remove entry points.
   */
  private int headerEnd = -1;
  /**
   * Last text sent to the callback, so an edit that leaves the trimmed text unchanged does not
   * trigger another setProperty call.
   */
  private String lastText = "";
  /**
   * Optional view, used only to move the caret and to beep; while it is null, edits are still
   * adjusted or refused, just without those effects.
   */
  private JTextPane pane = null;

  public RichTextDocument(AppContext appContext, Item item,
                          String name, Element parentElement) {
    // Parsing runs inside the constructor while headerEnd is still -1, so every internal insert at
    // the growing end offset is accepted.
    project  = appContext;
    callback = item;
    this.name = name;
    parseElements(parentElement);
  }

  private void parseElements(Element parentElement) {
    try {
      // Style index used by the attribute helpers until a style element sets another one; writeTo
      // and reapplyStyles also treat 2 as the index of characters that carry none.
      int s = 2;
      // These flags record whether the most recent tag of each kind set an explicit value, so
      // applyStyle does not overwrite it with the style default. They are passed by value, so each
      // apply call sees the flags as they stood when it was made.
      boolean boldApplied = false, italicApplied = false, underlineApplied = false;
      boolean fontFamilyApplied = false, fontSizeApplied = false, foregroundApplied = false, alignmentApplied = false;
      SimpleAttributeSet as = new SimpleAttributeSet();
      SimpleAttributeSet paraAttrs = new SimpleAttributeSet();

      NodeList nodeList = parentElement.getChildNodes();
      int len = nodeList.getLength();
      for (int i = 0; i < len; i++) {
        // Stops parsing on the shared lock, keeping whatever has already been inserted.
        if (BaseNode.locked) { return; }
        Node node = nodeList.item(i);
        // These three names are compared before the Element check, so a matching node is inserted
        // through getNodeValue whether or not it is an element.
        if (node.getNodeName().equals(decryptString("")) ||
            node.getNodeName().equals(decryptString("")) ||
            node.getNodeName().equals(decryptString(""))) {
          insertText(node, as, paraAttrs);
        } else if (node instanceof Element) {
          Element element = (Element)node;
          if (node.getNodeName().equals(decryptString(""))) {
            insertNewline(as, paraAttrs);
          } else if (node.getNodeName().equals(""))
            s = applyStyle(element, as, boldApplied, italicApplied, underlineApplied,
                fontFamilyApplied, fontSizeApplied, foregroundApplied, alignmentApplied, paraAttrs);
          else if (node.getNodeName().equals(""))
            boldApplied = applyBold(element, as, s);
          else if (element.getNodeName().equals(""))
            italicApplied = applyItalic(element, as, s);
          else if (element.getNodeName().equals(""))
            underlineApplied = applyUnderline(element, as, s);
          else if (element.getNodeName().equals(""))
            fontFamilyApplied = applyFontFamily(element, as, s);
          else if (element.getNodeName().equals(""))
            fontSizeApplied = applyFontSize(element, as, s);
          else if (element.getNodeName().equals(""))
            foregroundApplied = applyForeground(element, as, s);
          else if (element.getNodeName().equals(""))
            alignmentApplied = applyAlignment(element, paraAttrs, as, s);
          else if (element.getNodeName().equals(decryptString("")))
            insertComponent(element, paraAttrs);
        }
      }
      // Applies the final character set at the end offset, which in a DefaultStyledDocument is the
      // implicit trailing newline, so the style in effect after the last child also covers the end
      // position.
      setCharacterAttributes(getLength(), 1, as, false);
    } catch (Exception ex) {
      // A bad number in any attribute (NumberFormatException), an out-of-range style index or a
      // bad location ends the whole parse here, leaving partly built content.
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Returns true only when the element carries the attribute and the lock is clear; otherwise the
   * alignment of parts[s] is written into paraAttrs and false is returned. For example, an
   * attribute value of "1" parses to StyleConstants.ALIGN_CENTER.
   */
  private boolean applyAlignment(Element element,
                                 SimpleAttributeSet paraAttrs,
                                 SimpleAttributeSet as, int s) {
    boolean isAA = false;
    if (element.hasAttribute(decryptString(""))) {
      isAA = true;
      paraAttrs.addAttribute(decryptString(""), "");
      StyleConstants.setAlignment(paraAttrs,
          Integer.parseInt(element.getAttribute(decryptString(""))));
      // When the lock is set, an explicit value is still written but then overwritten by the style
      // default below, and false is returned.
      if (!BaseNode.locked) { return isAA; }
    }

    isAA = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setAlignment(paraAttrs, project.data.projectFile.parts[s].alignment);

    return isAA;
  }

  /**
   * The attribute is parsed as a decimal int and passed to new Color(int), which keeps the low 24
   * bits as RGB with full alpha. writeTo prints getRGB(), which includes the alpha byte (opaque
   * black is -16777216); parseInt accepts the negative value and the constructor drops the high
   * byte, so opaque colours round-trip.
   */
  private boolean applyForeground(Element element,
                                  SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute(decryptString(""))) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setForeground(as,
          new Color(Integer.parseInt(element.getAttribute(decryptString("")))));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setForeground(as, project.data.projectFile.parts[s].color);

    return contains;
  }

  /**
   * Reads an integer point size from the attribute; without it, or under the lock,
   * parts[s].fontSize is used and false is returned.
   */
  private boolean applyFontSize(Element element,
                                SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute(decryptString(""))) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setFontSize(as,
          Integer.parseInt(element.getAttribute(decryptString(""))));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setFontSize(as, project.data.projectFile.parts[s].fontSize);

    return contains;
  }

  /**
   * Stores the family string as read from the attribute; writeTo escapes it with
   * FileUtils.escapeHtml when printing it back.
   */
  private boolean applyFontFamily(Element element,
                                  SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute(decryptString(""))) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setFontFamily(as, element.getAttribute(decryptString("")));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setFontFamily(as, project.data.projectFile.parts[s].fontFamily);

    return contains;
  }

  /**
   * The flag becomes true only when the attribute equals the compared string exactly; any other
   * value sets underline off while still counting as explicit.
   */
  private boolean applyUnderline(Element element,
                                 SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute("")) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setUnderline(as, element.getAttribute("").equals(""));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setUnderline(as, project.data.projectFile.parts[s].underline);

    return contains;
  }

  /**
   * Same pattern as applyUnderline: an exact string match gives italic, any other value gives an
   * explicit non-italic.
   */
  private boolean applyItalic(Element element, SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute("")) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setItalic(as, element.getAttribute("").equals(""));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setItalic(as, project.data.projectFile.parts[s].italic);

    return contains;
  }

  /**
   * Same pattern again for bold; the return value feeds boldApplied in parseElements.
   */
  private boolean applyBold(Element element, SimpleAttributeSet as, int s) {
    boolean contains = false;
    if (element.hasAttribute("")) {
      contains = true;
      as.addAttribute(decryptString(""), "");
      StyleConstants.setBold(as, element.getAttribute("").equals(""));
      if (!BaseNode.locked) { return contains; }
    }

    contains = false;
    as.addAttribute(decryptString(""), "");
    StyleConstants.setBold(as, project.data.projectFile.parts[s].bold);

    return contains;
  }

  /**
   * Reads the style index, stores it as an Integer in the character set so writeTo and
   * reapplyStyles can read it back per character, and fills in every attribute not set explicitly
   * from parts[s]. An index outside the parts array throws, which parseElements catches, ending
   * the parse.
   */
  private int applyStyle(Element element, SimpleAttributeSet as,
                         boolean boldApplied, boolean italicApplied,
                         boolean underlineApplied, boolean fontFamilyApplied,
                         boolean fontSizeApplied, boolean foregroundApplied,
                         boolean alignmentApplied, SimpleAttributeSet paraAttrs) {
    int s;
    s = Integer.parseInt(element.getAttribute(""));
    as.addAttribute("", new Integer(s));
    if (!fontFamilyApplied)
      StyleConstants.setFontFamily(as, project.data.projectFile.parts[s].fontFamily);
    if (!fontSizeApplied)
      StyleConstants.setFontSize(as, project.data.projectFile.parts[s].fontSize);
    if (!foregroundApplied)
      StyleConstants.setForeground(as, project.data.projectFile.parts[s].color);
    if (!boldApplied)
      StyleConstants.setBold(as, project.data.projectFile.parts[s].bold);
    if (!italicApplied)
      StyleConstants.setItalic(as, project.data.projectFile.parts[s].italic);
    if (!underlineApplied)
      StyleConstants.setUnderline(as, project.data.projectFile.parts[s].underline);
    if (!alignmentApplied)
      StyleConstants.setAlignment(paraAttrs, project.data.projectFile.parts[s].alignment);
    return s;
  }

  /**
   * Entry names with no ViewItem in patternOffsets are skipped silently. The panel is appended at
   * the document end, the current paragraph attributes go to its final character, and a Position
   * is created there so removeComponent can find it after later edits shift the offsets.
   */
  private void insertComponent(Element element,
                               SimpleAttributeSet paraAttrs) throws BadLocationException {

    String entryName = element.getAttribute(decryptString(""));
    ViewItem item = project.data.patternOffsets.get(entryName);
    if (item == null) { return; }

    ItemPanel panel;
    // Registers this document as the row listener when the item's component accepts one.
    if (item.getComponent() instanceof RowListener)
      ((RowListener)item.getComponent()).setListener(this);
    panel = new ItemPanel(project, item, this);

    SimpleAttributeSet bold = new SimpleAttributeSet();
    StyleConstants.setComponent(bold, panel);

    insertGuarded(getLength(), "", bold);
    setParagraphAttributes(getLength() - 1, 1, paraAttrs, false);
    panel.setPosition(createPosition(getLength() - 1));
  }

  private void insertText(Node node,
                          SimpleAttributeSet as, SimpleAttributeSet paraAttrs) throws BadLocationException {
    String nodeValue = node.getNodeValue().replace('\u00A0', ' ');
    int paraStart = getLength();
    insertGuarded(getLength(), nodeValue, as);
    // Paragraph attributes cover exactly the inserted span, starting at the end offset captured
    // before the insert.
    setParagraphAttributes(paraStart, nodeValue.length(), paraAttrs, false);
  }

  private void insertNewline(SimpleAttributeSet as,
                             SimpleAttributeSet paraAttrs) throws BadLocationException {
    insertGuarded(getLength(), "", as);
    // Paragraph attributes are set from the new end offset with length 1, which is the implicit
    // trailing position of the document.
    setParagraphAttributes(getLength(), 1, paraAttrs, false);
  }

  /**
   * The state variables hold the values printed most recently, so markup is emitted only at
   * changes. The *Contained flags track whether a character carries the explicit marker for an
   * attribute: gaining it prints an opening tag with the value, losing it prints a closing tag,
   * and the second group of checks reports value changes while the marker stays. For example, with
   * sizes 12 then 14 both explicit, k=0 prints 12 and k=1 prints 14.
   */
  public void writeTo(PrintWriter pw) {
    String fontFamily = "";
    int fontSize = -1;
    Color foreground = null;
    boolean bold = false;
    boolean italic = false;
    boolean underline = false;
    int alignment = Integer.MIN_VALUE;
    // Starts at -1 so the first character in the document prints its style index.
    int fontStyle = -1;
    boolean fontFamilyContained = false;
    boolean fontSizeContained = false;
    boolean foregroundContained = false;
    boolean boldContained = false;
    boolean italicContained = false;
    boolean underlineContained = false;
    boolean alignmentContained = false;

    pw.print(decryptString("") + name + decryptString(""));

    try {
      int len = getLength();
      AttributeSet as;
      AttributeSet pas;
      String text;
      int k = 0;
      while (k < len) {
        // Reads a single character per step, so each step looks up its own character and paragraph
        // elements.
        text = getText(k, 1);

        as = getCharacterElement(k).getAttributes();
        pas = getParagraphElement(k).getAttributes();

        Object fnObj = as.getAttribute("");
        // Returning here exits the whole method, so the closing line after the try block is not
        // printed.
        if (BaseNode.locked) { return; }
        int s = 2;
        // Characters without a stored index are written as style 2, the same default parseElements
        // starts with.
        if (fnObj != null) s = ((Integer) fnObj).intValue();

        if (s != fontStyle) {
          fontStyle = s;
          pw.print(decryptString("") + Integer.toString(fontStyle) + decryptString(""));
        }
        if (as.containsAttribute(decryptString(""), "") != fontFamilyContained) {
          fontFamilyContained = as.containsAttribute(decryptString(""), "");
          if (fontFamilyContained) {
            fontFamily = StyleConstants.getFontFamily(as);
            pw.print(decryptString("") + FileUtils.escapeHtml(fontFamily) + decryptString(""));
            if (BaseNode.locked) {
              fontFamily = "";
              pw.print(decryptString(""));
            }
          } else {
            fontFamily = "";
            pw.print(decryptString(""));
          }
        }
        if (as.containsAttribute(decryptString(""), "") != fontSizeContained) {
          fontSizeContained = as.containsAttribute(decryptString(""), "");
          if (fontSizeContained) {
            fontSize = StyleConstants.getFontSize(as);
            pw.print(decryptString("") + Integer.toString(fontSize) + decryptString(""));
            if (BaseNode.locked) {
              fontSize = -1;
              pw.print(decryptString(""));
            }
          } else {
            fontSize = -1;
            pw.print(decryptString(""));
          }
        }
        if (as.containsAttribute(decryptString(""), "") != foregroundContained) {
          foregroundContained = as.containsAttribute(decryptString(""), "");
          if (foregroundContained) {
            foreground = StyleConstants.getForeground(as);
            pw.print(decryptString("") + Integer.toString(foreground.getRGB()) + decryptString(""));
            if (BaseNode.locked) {
              foreground = null;
              pw.print(decryptString(""));
            }
          } else {
            foreground = null;
            pw.print(decryptString(""));
          }
        }
        if (as.containsAttribute(decryptString(""), "") != boldContained) {
          boldContained = as.containsAttribute(decryptString(""), "");
          if (boldContained) {
            bold = StyleConstants.isBold(as);
            pw.print(decryptString("") + (bold ? "" : "") + decryptString(""));
            if (BaseNode.locked) {
              bold = false;
              pw.print(decryptString(""));
            }
          } else {
            bold = false;
            pw.print(decryptString(""));
          }
        }
        if (as.containsAttribute(decryptString(""), "") != italicContained) {
          italicContained = as.containsAttribute(decryptString(""), "");
          if (italicContained) {
            italic = StyleConstants.isItalic(as);
            pw.print(decryptString("") + (italic ? "" : "") + decryptString(""));
            if (BaseNode.locked) {
              italic = false;
              pw.print(decryptString(""));
            }
          } else {
            italic = false;
            pw.print(decryptString(""));
          }
        }
        if (as.containsAttribute(decryptString(""), "") != underlineContained) {
          underlineContained = as.containsAttribute(decryptString(""), "");
          if (underlineContained) {
            underline = StyleConstants.isUnderline(as);
            pw.print(decryptString("") + (underline ? "" : "") + decryptString(""));
            if (BaseNode.locked) {
              underline = false;
              pw.print(decryptString(""));
            }
          } else {
            underline = false;
            pw.print(decryptString(""));
          }
        }
        if (pas.containsAttribute(decryptString(""), "") != alignmentContained) {
          alignmentContained = pas.containsAttribute(decryptString(""), "");
          if (alignmentContained) {
            alignment = StyleConstants.getAlignment(pas);
            pw.print(decryptString("") + Integer.toString(alignment) + decryptString(""));
            if (BaseNode.locked) {
              alignment = StyleConstants.ALIGN_LEFT;
              pw.print(decryptString(""));
            }
          } else {
            alignment = StyleConstants.ALIGN_LEFT;
            pw.print(decryptString(""));
          }
        }

        if (fontFamilyContained) {
          if (!StyleConstants.getFontFamily(as).equals(fontFamily)) {
            fontFamily = StyleConstants.getFontFamily(as);
            pw.print(decryptString("") + FileUtils.escapeHtml(fontFamily) + decryptString(""));
          }
        }
        if (fontSizeContained) {
          if (StyleConstants.getFontSize(as) != fontSize) {
            fontSize = StyleConstants.getFontSize(as);
            pw.print(decryptString("") + Integer.toString(fontSize) + decryptString(""));
          }
        }
        if (foregroundContained) {
          // foreground is non-null here because foregroundContained only becomes true after
          // foreground is read just above.
          if ((StyleConstants.getForeground(as).getRGB()) != foreground.getRGB()) {
            foreground = StyleConstants.getForeground(as);
            pw.print(decryptString("") + Integer.toString(foreground.getRGB()) + decryptString(""));
          }
        }
        if (boldContained) {
          if (StyleConstants.isBold(as) != bold) {
            bold = StyleConstants.isBold(as);
            pw.print(decryptString("") + (bold ? "" : "") + decryptString(""));
          }
        }
        if (italicContained) {
          if (StyleConstants.isItalic(as) != italic) {
            italic = StyleConstants.isItalic(as);
            pw.print(decryptString("") + (italic ? "" : "") + decryptString(""));
          }
        }
        if (underlineContained) {
          if (StyleConstants.isUnderline(as) != underline) {
            underline = StyleConstants.isUnderline(as);
            pw.print(decryptString("") + (underline ? "" : "") + decryptString(""));
          }
        }
        if (alignmentContained) {
          if (StyleConstants.getAlignment(as) != alignment) {
            alignment = StyleConstants.getAlignment(as);
            pw.print(decryptString("") + Integer.toString(alignment) + decryptString(""));
          }
        }

        // An embedded component is written as its item's escaped entry name instead of its own
        // character, so parsing it again looks the item up in patternOffsets.
        Component c = StyleConstants.getComponent(as);
        if (c != null) {
          ViewItem item = ((ItemPanel) c).getItem();
          pw.print(decryptString("") + FileUtils.escapeHtml(item.getEntryName()) + decryptString(""));
          if (BaseNode.locked) {
            text = replaceAll(FileUtils.escapeHtml(text.replace(' ', '\u00A0')),
                "", decryptString(""));
            pw.print(text);
          }
        } else {
          // Spaces become non-breaking before escaping, and a fixed substring is then substituted
          // through replaceAll.
          text = replaceAll(FileUtils.escapeHtml(text.replace(' ', '\u00A0')),
              "", decryptString(""));
          pw.print(
              text
          );
        }
        k++;
        if (BaseNode.locked) { break; }
      }
    } catch (Exception ex) {
      // After a failure the message and trace go to stderr, and the closing line below is still
      // printed.
      System.err.println(decryptString(""));
      ex.printStackTrace(System.err);
    }
    pw.println(decryptString(""));
  }

  /**
   * Re-derives non-explicit attributes from parts for characters whose stored index is 0, 1 or 2;
   * characters with no index or one outside that range are skipped. Attributes are copied and
   * written back only if something differs, so unchanged runs are left alone.
   */
  public void reapplyStyles() {
    int len = getLength();
    javax.swing.text.Element currParaElem = null;
    for (int k = 0; k < len; k++) {
      javax.swing.text.Element elem = getCharacterElement(k);
      javax.swing.text.Element parElem = getParagraphElement(k);
      AttributeSet as = elem.getAttributes();
      AttributeSet pas = parElem.getAttributes();
      Integer fnObj = (Integer) as.getAttribute("");
      if (fnObj == null || fnObj.intValue() < 0 ||
          (fnObj.intValue() >= 3 && !BaseNode.locked)) {
        if (BaseNode.locked) { break; }
        continue;
      }
      int s = fnObj.intValue();
      boolean changed = false;

      // Works on a copy so comparisons keep reading the original attributes while the new set is
      // built.
      SimpleAttributeSet newAS = new SimpleAttributeSet(as.copyAttributes());
      if (!as.containsAttribute(decryptString(""), "")) {
        if (!StyleConstants.getFontFamily(as).equals(project.data.projectFile.parts[s].fontFamily)) {
          StyleConstants.setFontFamily(newAS, project.data.projectFile.parts[s].fontFamily);
          changed = true;
        }
      }
      if (!as.containsAttribute(decryptString(""), "")) {
        if (StyleConstants.getFontSize(as) != project.data.projectFile.parts[s].fontSize) {
          StyleConstants.setFontSize(newAS, project.data.projectFile.parts[s].fontSize);
          changed = true;
        }
      }
      if (!as.containsAttribute(decryptString(""), "")) {
        if (StyleConstants.getForeground(as) != project.data.projectFile.parts[s].color) {
          StyleConstants.setForeground(newAS, project.data.projectFile.parts[s].color);
          changed = true;
        }
      }
      if (!as.containsAttribute(decryptString(""), "")) {
        if (StyleConstants.isBold(as) != project.data.projectFile.parts[s].bold) {
          StyleConstants.setBold(newAS, project.data.projectFile.parts[s].bold);
          changed = true;
        }
      }
      if (!as.containsAttribute(decryptString(""), "")) {
        if (StyleConstants.isItalic(as) != project.data.projectFile.parts[s].italic) {
          StyleConstants.setItalic(newAS, project.data.projectFile.parts[s].italic);
          changed = true;
        }
      }
      if (!as.containsAttribute(decryptString(""), "")) {
        if (StyleConstants.isUnderline(as) != project.data.projectFile.parts[s].underline) {
          StyleConstants.setUnderline(newAS, project.data.projectFile.parts[s].underline);
          changed = true;
        }
      }
      if (changed) setCharacterAttributes(k, 1, newAS, false);

      // Paragraph alignment is refreshed once per paragraph element, using the style of the first
      // character processed in it, and only where no explicit alignment marker is present.
      if (currParaElem != parElem) {
        SimpleAttributeSet newPAS = new SimpleAttributeSet(pas.copyAttributes());
        if (!pas.containsAttribute(decryptString(""), "")) {
          StyleConstants.setAlignment(newPAS, project.data.projectFile.parts[s].alignment);
          setParagraphAttributes(k, 1, newPAS, false);
        }
        currParaElem = parElem;
      }
      if (BaseNode.locked) { break; }
    }
  }

  /**
   * Removes three characters starting one before the panel's tracked offset through removeGuarded,
   * which skips the component refusal in remove. The item is reset and dropped from patternOffsets
   * even if the removal fails.
   */
  public void removeComponent(ItemPanel panel) {
    int offset = panel.getPosition().getOffset();
    try {
      removeGuarded(offset - 1, 3);
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
    panel.getItem().reset();
    project.data.patternOffsets.remove(panel.getItem().getEntryName());
  }

  // Replaces the header text up to the first space with the two given numbers.
  public void updateHeader(int me, int acq) {
    try {
      if (headerEnd == -1) {
        // The first call measures the header as everything up to and including the first space;
        // with no space, indexOf gives -1 and the header length becomes 0.
        headerEnd = getText(0, getLength()).indexOf(' ') + 1;
      }
      AttributeSet attrs = getCharacterElement(0).getAttributes();
      // The super methods skip the header guard and the text-change notification. headerEnd is 0
      // between remove and insert, so if the insert throws, the whole document stays editable.
      super.remove(0, headerEnd);
      headerEnd = 0;
      // Both numbers are shown one higher than the values passed in, and the new text takes the
      // attributes of the first character.
      String text = (me + 1) + "" + (acq + 1) + " ";
      super.insertString(0, text, attrs);
      headerEnd = text.length();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPane(JTextPane pane) {
    this.pane = pane;
  }

  /**
   * Clears the stored view whichever pane is passed in.
   */
  public void releasePane(JTextPane pane) {
    this.pane = null;
  }

  /**
   * Passes the text of the first paragraph after the header
   * to the callback when it has changed
   */
  private void notifyTextChanged() {
    try {
      if (headerEnd == -1) { return; }

      // The range runs to the end of the first paragraph, including its newline, which trim
      // removes.
      int end = getParagraphElement(0).getEndOffset();
      String text = getText(headerEnd, end - headerEnd).trim();
      if (lastText.equals(text)) return;
      lastText = text;
      callback.setProperty(name, text);
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Internal insert path: applies only the header guard, with no component adjustment and no
   * callback notification; offsets below headerEnd are dropped silently.
   */
  public void insertGuarded(int offset, String str,
                       AttributeSet attrs) throws BadLocationException {
    if (offset < headerEnd) { return; }
    super.insertString(offset, str, attrs);
  }

  public void insertString(int offset, String str,
                           AttributeSet attrs) throws BadLocationException {
    if (offset < headerEnd) return;
    // The end of the first paragraph is taken before the insert, so the check below compares
    // against the paragraph as it was.
    int end = getParagraphElement(0).getEndOffset();
    // Typed text is kept out of the block around an embedded component. If the target character is
    // a component the offset moves back one; if the character before it is a component it moves
    // forward one. With a component at 5, offset 5 becomes 4 and offset 6 becomes 7. The caret
    // follows when a pane is set.
    Component c = StyleConstants.getComponent(getCharacterElement(offset).getAttributes());
    if (c != null) {
      offset--;
      if (pane != null)
        pane.setCaretPosition(offset);
    }
    if (offset != 0) {
      c = StyleConstants.getComponent(getCharacterElement(offset - 1).getAttributes());
      if (c != null) {
        offset++;
        if (pane != null)
          pane.setCaretPosition(offset);
      }
    }
    super.insertString(offset, str, attrs);
    if (offset < end)
      notifyTextChanged();

  }

  /**
   * Refuses, with a beep when a pane is set, if any character in the range, the character just
   * before it, or the character just after it is a component. Only removals that start inside the
   * first paragraph notify the callback.
   */
  public void remove(int offs, int len) throws BadLocationException {
    if (offs < headerEnd) { return; }
    int end = getParagraphElement(0).getEndOffset();

    Component c = null;
    checks: {
      for (int k = 0; k < len; k++) {
        c = StyleConstants.getComponent(getCharacterElement(offs + k).getAttributes());
        // Under the lock the scan leaves the block at once, and only the component found at that
        // step decides whether to refuse.
        if (BaseNode.locked) { break checks; }
        if (c != null) {
          if (pane != null)
            pane.getToolkit().beep();
          return;
        }
      }
      if (offs != 0) {
        c = StyleConstants.getComponent(getCharacterElement(offs - 1).getAttributes());
        if (c != null) {
          if (pane != null)
            pane.getToolkit().beep();
          return;
        }
      }
      c = StyleConstants.getComponent(getCharacterElement(offs + len).getAttributes());
    }
    if (c != null) {
      if (pane != null)
        pane.getToolkit().beep();
      return;
    }
    super.remove(offs, len);
    if (offs < end)
      notifyTextChanged();
  }

  /**
   * Internal removal used by removeComponent: keeps the header guard but skips the component
   * checks and the notification.
   */
  public void removeGuarded(int offs, int len) throws BadLocationException {
    if (offs < headerEnd) return;
    super.remove(offs, len);
  }

  /**
   * Literal (non-regex) replacement that searches again from the start after each replacement. For
   * example, "a-b-c" with "-" and "+" becomes "a+b-c" and then "a+b+c", after which indexOf
   * returns -1.
   */
  private String replaceAll(String subject, String find, String replaceWith) {
    StringBuffer sb = new StringBuffer(subject);
    String tmp;
    int index = sb.toString().indexOf(find);
    while (index != -1) {
      sb.replace(index, index + find.length(), replaceWith);
      tmp = sb.toString();
      if (BaseNode.locked) { return tmp; }
      index = tmp.indexOf(find);
    }
    return sb.toString();
  }

  public void insertComponentAt(int offs, ViewItem item) {
    try {
      // The same component adjustment as insertString, so a new panel is not placed inside an
      // existing component's block.
      Component c = StyleConstants.getComponent(getCharacterElement(offs).getAttributes());
      if (c != null) {
        offs--;
      }
      if (offs != 0) {
        c = StyleConstants.getComponent(getCharacterElement(offs - 1).getAttributes());
        if (c != null) {
          offs++;
        }
      }

      ItemPanel panel = new ItemPanel(project, item, this);

      SimpleAttributeSet bold = new SimpleAttributeSet();
      StyleConstants.setComponent(bold, panel);

      SimpleAttributeSet paraAttr = new SimpleAttributeSet();
      StyleConstants.setAlignment(paraAttr, StyleConstants.ALIGN_CENTER);

      // Each of the three inserts goes to the same offset, so they end up in reverse call order,
      // and the component run sits between two runs carrying the character attributes found at
      // offs.
      AttributeSet as = getCharacterElement(offs).getAttributes();

      insertGuarded(offs, "", as);
      insertGuarded(offs, "", bold);
      insertGuarded(offs, "", as);
      // The component's paragraph is centred, and its Position is recorded at offs for
      // removeComponent.
      setParagraphAttributes(offs + 1, 1, paraAttr, false);
      panel.setPosition(createPosition(offs));

    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }

  /**
   * Has an empty body, so calling it has no effect.
   */
  public void flush() {
  }

  // XORs each character with a repeating five-value key
  private static String decryptString(String s) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;
    if (i < length) do {
      int key;
      // The key position is i % 5, so character 7 uses the key for position 2 (98). Applying XOR
      // twice with the same key restores the input, so the same routine both encodes and decodes.
      switch (i % 5) {
        case 0:
          key = 70;
          break;
        case 1:
          key = 99;
          break;
        case 2:
          key = 98;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 68;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    } while (i < length);
    return new String(chars);
  }
}
