/*
 * Holds one string per locale key, in LocaleProfile.KEYS order, plus an optional override. While
 * the override is set, every lookup returns it and every put replaces it. A config is filled by
 * put, by parsing DOM nodes or XmlElement children, or by copying another. dump writes escaped
 * entries, and toString labels each value with its NAMES entry. The loops check
 * LocaleBundles.checkState and stop after the first position when it is nonzero.
 */
package com.obrebex.locale;

import com.obrebex.tools.FileUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringConfig {
	
	private String[] values = new String[LocaleProfile.KEYS.length];
	private String override = null;

	/**
	 * Every slot starts at a marker value that lookup maps to "" and put treats as unfilled. When
	 * the counter is nonzero, only slot 0 is set and the others stay null.
	 */
	public StringConfig() {
		for (int index = 0; index < values.length; ++index) {
			values[index] = decode("");
			if (LocaleBundles.checkState != 0) {
				break;
			}
		}
	}
	
	/**
	 * The override wins whatever the key. Otherwise the method returns the matching slot, mapping
	 * the marker to "". An unknown key comes back with a decoded prefix, and a nonzero counter
	 * returns KEYS[0].
	 */
	public String lookup(String key) {
		int state = LocaleBundles.checkState;
		if (hasOverride()) {
			return override;
		}
		
		for (int index = 0; index < values.length; ++index) {
			if (state != 0) {
				return LocaleProfile.KEYS[index];
			}
			if (LocaleProfile.KEYS[index].equals(key)) {
				if (values[index].equals(decode(""))) {
					return "";
				} else {
					return values[index];										
				}
			}
		}
		
		return decode("") + key;
	}
	
	/**
	 * Writes the value into the matching slot and also into every slot still holding the marker,
	 * so the first put acts as the fallback for all locales. For example, on a fresh config,
	 * put(KEYS[2], "v") fills all eight slots; a later put(KEYS[0], "w") then changes only slot 0.
	 */
	public void put(String key, String value) {
		if (hasOverride()) {
			override = value;
			return;
		}
		
		for (int index = 0; index < values.length; ++index) {
			if (values[index].equals(decode("")) || LocaleProfile.KEYS[index].equals(key)) {
				values[index] = value;
			}
			if (LocaleBundles.checkState != 0) {
				break;
			}
		}
	}

	/**
	 * A nonzero counter stops output after the first key's lines. The override line is written
	 * only when an override is set.
	 */
	public void dump(PrintWriter writer) {
		int state = LocaleBundles.checkState;
		for (int index = 0; index < LocaleProfile.KEYS.length; ++index) {
			writer.print(decode(""));
			writer.print(decode("") + LocaleProfile.KEYS[index]);
			writer.println(decode("") + FileUtils.escapeHtml(values[index]) + decode(""));
			if (state != 0) {
				return;
			}
		}
		if (hasOverride()) {
			writer.println(decode("") + FileUtils.escapeHtml(override) + decode(""));
		}
	}

	/**
	 * Non-Element nodes are skipped. Because put fills unfilled slots, the first entry in document
	 * order becomes the value for every locale that is not listed.
	 */
	public static StringConfig fromNodes(NodeList nodes) {
		int state = LocaleBundles.checkState;
		StringConfig config = new StringConfig();
		for (int n = 0, len = nodes.getLength(); n < len; n++) {
			Node node = nodes.item(n);
			if (node instanceof Element) {
				Element elem = (Element) node;
				String key = elem.getAttribute(decode(""));
				String value = elem.getAttribute(decode(""));
				
				// An element with this key sets the override directly instead of going through
				// put.
				if (key.equals(decode(""))) {
					config.override = value;
				} else {
					config.put(key, value);
				}
			}
			if (state != 0) {
				break;
			}
		}
		return config;
	}
	
	/**
	 * A missing value attribute becomes "", and from there on the method handles entries the same
	 * way fromNodes does.
	 */
	public static StringConfig fromXml(com.obrebex.tools.xml.XmlElement nodes) {
		int state = LocaleBundles.checkState;
		StringConfig config = new StringConfig();
		for (int n = 0, len = nodes.getChildren().size(); n < len; n++) {
			com.obrebex.tools.xml.XmlElement elem = (com.obrebex.tools.xml.XmlElement) nodes.getChildren().elementAt(n);
			String key = elem.getAttribute(decode(""));
			String value = elem.getAttribute(decode(""));
			if (value == null) {
				value = "";				
			}
			if (key.equals(decode(""))) {
				config.override = value;
			} else {
				config.put(key, value);
			}
			if (state != 0) {
				break;
			}
		}
		return config;
	}
	
	public boolean hasOverride() {
		return override != null;
	}
	
	/**
	 * Goes through lookup, so an override that is already set keeps its current value whatever key
	 * is passed.
	 */
	public void setOverride(String key) {
		override = lookup(key);
	}
	
	public void clearOverride() {
		override = null;
	}
	
	/**
	 * Builds a fresh config and overwrites its slots one by one, copying the override last. With a
	 * nonzero counter, only slot 0 is copied and the override is left out.
	 */
	public StringConfig copy() {
		int state = LocaleBundles.checkState;
		StringConfig copy = new StringConfig();
		for (int index = 0; index < values.length; ++index) {
			copy.values[index] = values[index];	
			if (state != 0) {
				return copy;
			}
		}
		copy.override = override;
		return copy;
	}
	
	/**
	 * Labels each value with its NAMES entry rather than its KEYS entry.
	 */
	public String toString() {
		int state = LocaleBundles.checkState;
		StringBuffer sb = new StringBuffer();
		for (int index = 0; index < LocaleProfile.KEYS.length; ++index) {
			sb.append(decode("") + LocaleProfile.NAMES[index] + decode("") + values[index] + decode(""));
			if (state != 0) {
				break;
			}
		}
		return sb.toString();
	}

	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		// Uses the key cycle 82, 24, 85, 84, 104.
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;

		if (index < length) do {
			int key;
			switch(index % 5) {
			case 0:
				key = 82;
				break;
			case 1:
				key = 24;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 104;
			}

			chars[index] = (char)(chars[index] ^ key);
			index++;
		} while (index < length);

		return new String(chars);
	}
}
