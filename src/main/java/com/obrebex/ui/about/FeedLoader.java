/*
 * Runs on its own thread, reads an XML document from a URL and copies two attributes of each
 * direct child of the root into the panel's nameItems and valueItems at matching indexes. It then
 * replaces the version box entries with the names in the same order. If anything throws, it swaps
 * a fallback bundle entry into the box instead.
 */
package com.obrebex.ui.about;

import com.obrebex.tools.xml.XmlElement;

import java.io.InputStreamReader;
import java.net.URL;

/**
 * Loads the version list of the panel from a remote XML document.
 */
class FeedLoader extends Thread {

  private final AboutPanel panel;

  FeedLoader(AboutPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    try {
      // Read the entries from the remote document
      XmlElement root = new XmlElement();
      root.parse(new InputStreamReader(new URL(decodeString("")).openStream()));
      // Only direct children of the root are read, and each child is cast to XmlElement.
      for (int i = 0; i < root.getChildCount(); i++) {
        XmlElement element = (XmlElement) root.getChildren().elementAt(i);
        AboutPanel.nameItemsOf(panel).addElement(element.getAttribute(decodeString(""), decodeString("")));
        AboutPanel.valueItemsOf(panel).addElement(element.getAttribute(decodeString(""), ""));
      }
      // Clearing first makes box index i match index i of both vectors.
      AboutPanel.versionBoxOf(panel).removeAllItems();
      for (int i = 0; i < AboutPanel.nameItemsOf(panel).size(); i++) {
        AboutPanel.versionBoxOf(panel).addItem(AboutPanel.nameItemsOf(panel).elementAt(i));
      }
    } catch (Exception e) {
      // Adding before removing keeps the box non-empty throughout: a box holding [initial] becomes
      // [initial, fallback] and then [fallback].
      AboutPanel.versionBoxOf(panel).addItem(AboutPanel.bundleOf(panel).getString(decodeString("")));
      AboutPanel.versionBoxOf(panel).removeItemAt(0);
    }
  }

  // Decodes an obfuscated string literal
  private static String decodeString(String s) {
    char[] chars = s.toCharArray();
    for(int i = 0, l = chars.length; i < l; i++) {
      // Each character is XORed with the key value for its index modulo 5.
      chars[i] ^= switch (i % 5) {
        case 0 -> 29;
        case 1 -> 88;
        case 2 -> 115;
        case 3 -> 23;
        default -> 25;
      };
    }
    return new String(chars);
  }
}
