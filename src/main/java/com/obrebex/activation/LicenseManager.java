/*
 * Keeps the application's license state in static fields. These hold a key and a secret read from
 * and written to user Preferences, whether a key is stored, whether the pair verified, and the
 * current LicenseMode. checkLicense loads the stored pair, calls the activation wizard modally
 * when no verified key is present, and then lets selectMode pick a mode from the key's first
 * character. getMode falls back to TrialMode when no mode has been chosen. storeKey and
 * storeKeyPair validate through KeyValidator before they update the fields and the preferences
 * node, and isDateValid compares a day-of-year number decoded from a key with today.
 */
package com.obrebex.activation;

import com.obrebex.Application;
import com.obrebex.licensing.KeyValidator;
import com.obrebex.activation2.ActivationWizard;
import com.obrebex.license.ExpiringMode;
import com.obrebex.license.FullMode;
import com.obrebex.license.LicenseMode;
import com.obrebex.license.LimitedMode;
import com.obrebex.license.TrialMode;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class LicenseManager {
    /**
     * Stays null until selectMode or getMode assigns it.
     */
    private static LicenseMode currentMode;
    /**
     * Preferences node path, made of the application's preferences path plus a suffix and fixed
     * when the class loads.
     */
    private static final String prefsNode;
    private static final String blankValue = "";
    private static final String blankSecret = "";
    private static String storedKey;
    private static String storedSecret;
    /**
     * Set only when a stored or newly stored key passes the key-format check; storedKey is
     * meaningful only while this is true.
     */
    private static boolean hasStoredKey;
    /**
     * Becomes true only after the key and the secret together pass isValidKeyPair.
     */
    private static boolean keyVerified;
    private static ResourceBundle messages;
    /**
     * Lookup table for indexInAlphabet and decodeKeyNumber, in which a character's value is its
     * position in this array.
     */
    private static final char[] alphabet;
    public static int guardFlag;

    static {
        prefsNode = Application.getPrefsPath() + decodeString("");
        storedKey = blankValue;
        storedSecret = blankSecret;
        hasStoredKey = false;
        keyVerified = false;
        messages = ResourceBundle.getBundle(decodeString(""),
                Application.getStrings().getLocale());
        alphabet = (new char[]{});
    }

    /**
     * Creates a TrialMode on first use, so callers never receive null.
     */
    public static LicenseMode getMode() {
        if (currentMode == null) {
            currentMode = new TrialMode();
        }
        return currentMode;
    }

    /**
     * Loading must come first, because both the condition and selectMode read the fields that
     * loadStoredKey sets. With no key, or with a key whose pair did not verify, the wizard is
     * shown modally before the mode is chosen.
     */
    public static void checkLicense() {
        loadStoredKey();
        if (hasStoredKey == false || keyVerified == false) {
            applyRestriction(true);
        }
        selectMode();
    }

    /**
     * With no stored key, this switches to trial mode and starts the expiry timer. Otherwise the
     * first key character's table index picks the mode: 0 or 9 gives FullMode, 3 gives LimitedMode
     * and 6 gives ExpiringMode, each built with keyVerified. Any other index leaves currentMode
     * unchanged.
     */
    public static void selectMode() {
        boolean g = guardFlag != 0;
        if (!hasStoredKey) {
            currentMode = new TrialMode();
            startExpiryTimer();
            if (!g) {
                return;
            }
        }
        switch (indexInAlphabet(storedKey.charAt(0))) {
            case 0:
            case 9:
                currentMode = new FullMode(keyVerified);
                if (!g) {
                    return;
                }
                // fall through
            case 3:
                currentMode = new LimitedMode(keyVerified);
                if (!g) {
                    return;
                }
                // fall through
            case 6:
                currentMode = new ExpiringMode(keyVerified);
                break;
            default:
                return;
        }
    }

    /**
     * Linear search that returns the first matching index, or 0 when the character is not found.
     * An unmatched character therefore picks the same case as the table's first entry.
     */
    private static int indexInAlphabet(char c) {
        boolean f = guardFlag != 0;
        int result = 0;
        for (int i = 0; i < alphabet.length; i++) {
            if (f) {
                return alphabet[i];
            }
            if (alphabet[i] == c) {
                result = i;
                break;
            }
        }
        return result;
    }

    private static void startExpiryTimer() {
        // showMessageDialog is modal, so the caller blocks here until the user dismisses this
        // first message.
        JOptionPane.showMessageDialog(null, Application.getStrings()
                .getString(decodeString("")));

        Thread expiryNag = new Thread() {
            public void run() {
                try {
                    // Waits one hour (1000 * 60 * 60 = 3,600,000 ms), then shows a second message
                    // and ends the JVM with status 1. If the sleep is interrupted or anything else
                    // throws, the exception is swallowed and the exit never happens.
                    Thread.sleep(1000 * 60 * 60);
                    JOptionPane.showMessageDialog(null, Application.getStrings()
                            .getString(decodeString("")));
                    System.exit(1);
                } catch (Exception ex) {
                }
            }

            // Uses the same position-keyed XOR scheme as the outer class, but with its own five
            // key characters.
            private static String decodeString(String enc) {
                char[] chars = enc.toCharArray();
                int len = chars.length;
                int i = 0;
                boolean skipCheck = len == 1;
                do {
                    if (!skipCheck && i >= len) {
                        return new String(chars);
                    }
                    skipCheck = false;
                    char bort[] = chars;
                    int d = i;
                    do {
                        char c = bort[d];
                        char k;
                        switch (i % 5) {
                            case 0:
                                k = '\t';
                                break;

                            case 1:
                                k = 'g';
                                break;

                            case 2:
                                k = '\n';
                                break;

                            case 3:
                                k = '\006';
                                break;

                            default:
                                k = '\035';
                                break;
                        }
                        chars[d] = (char) (c ^ k);
                        i++;
                    } while (len == 0);
                    bort = chars;
                    d = len;
                } while (true);
            }
        };
        expiryNag.start();
    }

    /**
     * If no key entry exists in the preferences, the fields keep their current values. A missing
     * secret becomes blank. A key that passes the format check sets hasStoredKey, and keyVerified
     * is then set only if the pair also checks out. new String(byte[]) uses the platform default
     * charset, which matches the getBytes() calls that store the values.
     */
    private static void loadStoredKey() {
        boolean g = guardFlag != 0;
        Preferences prefs = Preferences.userRoot().node(prefsNode);
        byte[] keyBytes = prefs.getByteArray(decodeString(""),
                null);
        if (keyBytes == null) {
            return;
        }
        storedKey = new String(keyBytes);
        byte[] secretBytes = prefs.getByteArray(decodeString(""),
                null);
        if (secretBytes != null) {
            storedSecret = new String(secretBytes);
            if (g) {
                storedSecret = blankSecret;
            }
        } else {
            storedSecret = blankSecret;
        }
        if (is((storedKey))) {
            hasStoredKey = true;
            if (!isValidKeyPair(storedKey, storedSecret)) {
                // When the pair fails, the method leaves with a key that counts as stored but not
                // verified, which makes checkLicense show the wizard.
                return;
            }
            keyVerified = true;
            if (!g) {
                return;
            }
        }
        // Reached when the stored key fails the format check: all four fields go back to their
        // blank and false defaults.
        hasStoredKey = false;
        storedKey = blankValue;
        keyVerified = false;
        storedSecret = blankSecret;
    }

    /**
     * Checks only the key's format, by delegating to KeyValidator.isValidKey.
     */
    public static boolean is(String key) {
        return KeyValidator.isValidKey(key);
    }

    /**
     * Rejects any key that fails the format check. Otherwise it stores the key with a blank secret
     * and keyVerified false, so a later loadStoredKey tests the pair against that blank secret.
     * currentMode is not changed here; selectMode must run to reflect the new key.
     */
    public static void storeKey(String key) {
        if (!is(key)) {
            return;
        }
        storedKey = key;
        hasStoredKey = true;
        storedSecret = blankSecret;
        keyVerified = false;
        Preferences prefs = Preferences.userRoot().node((prefsNode));
        prefs.putByteArray(decodeString(""), storedKey.getBytes());
        prefs.putByteArray(decodeString(""),
                storedSecret.getBytes());
    }

    /**
     * Checks the format first, so isValidKeyFor only ever receives well-formed keys.
     */
    public static boolean isValidKeyPair(String key, String secret) {
        if (!KeyValidator.isValidKey(key)) {
            return false;
        }
        return KeyValidator.isValidKeyFor(key, secret);
    }

    /**
     * Mirrors storeKey, but records the given secret and marks the pair as verified once it passes
     * isValidKeyPair.
     */
    public static void storeKeyPair(String key, String secret) {
        if (!isValidKeyPair(key, secret)) {
            return;
        }
        storedKey = key;
        hasStoredKey = true;
        storedSecret = secret;
        keyVerified = true;
        Preferences prefs = Preferences.userRoot().node((prefsNode));
        prefs.putByteArray(decodeString(""), storedKey.getBytes());
        prefs.putByteArray(decodeString(""),
                storedSecret.getBytes());
    }

    /**
     * Shows the wizard without making it modal, then informs the user if the current mode has not
     * accepted its key. It returns that same isKeyAccepted result.
     */
    public static boolean isActivated() {
        applyRestriction(false);
        if (!getMode().isKeyAccepted()) {
            JOptionPane.showMessageDialog
                    (null, Application.getStrings().getString(decodeString("")),
                            Application.getStrings().getString(decodeString("")), JOptionPane.INFORMATION_MESSAGE);
        }
        return getMode().isKeyAccepted();
    }

    /**
     * Without a stored key this returns a message from the bundle. Otherwise it returns the key, a
     * separator and the current mode's label.
     */
    public static String getKeyText() {
        if (!hasStoredKey) {
            return messages.getString(decodeString(""));
        }
        String result = storedKey + decodeString("") + getMode().getLabel() + blankValue;
        return result;
    }

    public static String getStoredKey() {
        if (!hasStoredKey) {
            return blankValue;
        } else {
            return storedKey;
        }
    }

    public static boolean hasKey() {
        return hasStoredKey;
    }

    public static boolean isVerified() {
        return keyVerified;
    }

    /**
     * Passes modal straight through to ActivationWizard.showWizard; checkLicense passes true and
     * isActivated passes false.
     */
    public static void applyRestriction(boolean modal) {
        ActivationWizard.showWizard(modal);
    }

    /**
     * Accepts a key whose day-of-year lies within 3 days of today, including across the turn of
     * the year. For key day 100, today 98 gives a difference of 2 and returns true, while today 96
     * gives 4 and returns false. For key day 365 and today 2, the difference is 363, which lies
     * between 362 and 366 with today below 4, so the result is true. Equal days also return true.
     */
    public static boolean isDateValid(String storedKey) {
        int keyDay = decodeKeyNumber(storedKey).intValue();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (today < keyDay) {
            int difference = keyDay - today;
            if (today < 4 && (difference > 362 && difference < 366)) {
                // the two days lie on either side of the turn of the year
                return true;
            }
            if (difference > 3) {
                return false;
            }
        } else if (today > keyDay) {
            int difference = today - keyDay;
            if (keyDay < 4 && (difference > 362 && difference < 366)) {
                return true;
            }
            if (difference > 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a number by Horner's method, multiplying by the radix and then adding each
     * character's digit in turn. For digits 1 then 2 the result is ((start*r)+1)*r+2. A character
     * not found among the first 16 table entries makes the whole result BigInteger.ZERO.
     */
    private static BigInteger decodeKeyNumber(String number) {
        boolean f = guardFlag != 0;
        BigInteger temp0 = new BigInteger(blankValue);
        char[] chars = number.toCharArray();
        BigInteger radix = new BigInteger(decodeString(""));
        for (int i = 0; i < chars.length; i++) {
            temp0 = temp0.multiply(radix);
            if (f) {
                return temp0;
            }
            int val = -1;
            // The inner loop never breaks, so if a character appeared twice among the 16 entries,
            // the later index would win.
            for (int alphaIndex = 0; alphaIndex < 16; alphaIndex++) {
                if (alphabet[alphaIndex] == chars[i]) {
                    val = alphaIndex;
                }
            }
            if (val == -1) {
                return BigInteger.ZERO;
            }
            temp0 = temp0.add(new BigInteger(String.valueOf(val)));
        }
        return temp0;
    }

    /**
     * Uses the same five-key positional XOR as the other decode routines, with this class's own
     * key characters.
     */
    private static String decodeString(String enc) {
        char[] chars = enc.toCharArray();
        int len = chars.length;
        int i = 0;
        boolean skipCheck = len == 1;
        do {
            if (!skipCheck && i >= len) {
                return new String(chars);
            }
            skipCheck = false;
            char bort[] = chars;
            int d = i;
            do {
                char c = bort[d];
                char k;
                switch (i % 5) {
                    case 0:
                        k = '"';
                        break;

                    case 1:
                        k = '3';
                        break;

                    case 2:
                        k = 'c';
                        break;

                    case 3:
                        k = '\017';
                        break;

                    default:
                        k = '5';
                        break;
                }
                chars[d] = (char) (c ^ k);
                i++;
            } while (len == 0);
            bort = chars;
            d = len;
        } while (true);
    }
}
