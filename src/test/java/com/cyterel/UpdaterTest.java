package com.cyterel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import updateserver.UpdateServer;

public class UpdaterTest {

    /** A plain-text info page: the updater builds its pages on its own thread beside Swing's, and an HTML page laid out by both at once can lock the layout now and then. */
    private static final String UPDATE_INFO = "CV=99999\nCN=9.9\nFILE=<data.bin><data.bin>\nINFO=<info.txt>\n";

    private ResourceBundle res = ResourceBundle.getBundle("com/cyterel/locale/Resources");
    private File install;
    private File site;
    private PrivateKey privateKey;
    /** Seeded, so that the signature compresses the same way each run: its first read from the archive falls short. */
    private SecureRandom random;
    private byte[] oldData = content(1500, 1);
    private byte[] newData = content(2500, 7);
    private Updater updater;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        install = Files.createTempDirectory("install").toFile();
        site = Files.createTempDirectory("site").toFile();
        random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(1);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024, random);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        DSAPublicKey key = (DSAPublicKey) pair.getPublic();
        write(new File(install, "PKEY.dat"), (key.getParams().getG() + "\n" + key.getParams().getP() + "\n"
                + key.getParams().getQ() + "\n" + key.getY() + "\n").getBytes());
        write(new File(install, "data.bin"), oldData);
    }

    @After
    public void tearDown() {
        if (updater != null) {
            updater.dispose();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void installsSignedFileFromServer() throws Exception {
        write(new File(site, "update.txt"), UPDATE_INFO.getBytes());
        write(new File(site, "info.txt"), "9.9".getBytes());
        write(new File(site, "data.bin"), newData);
        write(new File(site, "data.bin.sig"), sign(newData));
        server = new UpdateServer(site, 0);
        System.setProperty("updater.reportUrl", server.getBaseUrl() + "performUpdate.php");
        write(new File(install, "upconfig.txt"),
                ("APPNAME=Test\nHOST=" + server.getBaseUrl() + "\nFILE=update.txt\n").getBytes());

        updater = new Updater(new String[] { install.getPath() });
        click("1");
        click("4");
        waitFor("-1");

        assertTrue(hasLabel(res.getString("FINISH.TITLE")));
        assertArrayEquals(newData, Files.readAllBytes(new File(install, "data.bin").toPath()));
        assertArrayEquals(oldData, Files.readAllBytes(new File(install, "data.bin~").toPath()));
    }

    @Test
    public void installsArchiveFileWithCompressedSignature() throws Exception {
        installArchive(sign(newData));

        assertTrue(hasLabel(res.getString("FINISH.TITLE")));
        assertArrayEquals(newData, Files.readAllBytes(new File(install, "data.bin").toPath()));
    }

    @Test
    public void refusesArchiveFileWithBadSignature() throws Exception {
        installArchive(sign(content(2500, 8)));

        assertTrue(hasLabel(res.getString("ERROR.CERT")));
        assertArrayEquals(oldData, Files.readAllBytes(new File(install, "data.bin").toPath()));
        assertEquals(false, new File(install, "data.bin~").exists());
    }

    /** Builds a compressed update archive as Java's zip tools do and runs the updater on it. */
    private void installArchive(byte[] signature) throws Exception {
        File archive = new File(site, "update.mup");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
        entry(zip, "update.txt", UPDATE_INFO.getBytes());
        entry(zip, "info.txt", "9.9".getBytes());
        entry(zip, "data.bin", newData);
        entry(zip, "data.bin.sig", signature);
        zip.close();
        write(new File(install, "upconfig.txt"), "APPNAME=Test\nHOST=\nFILE=\n".getBytes());

        updater = new Updater(new String[] { install.getPath(), archive.getPath() });
        click("4");
        waitFor("-1");
    }

    private byte[] sign(byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withDSA");
        signature.initSign(privateKey, random);
        signature.update(data);
        return signature.sign();
    }

    private static byte[] content(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    private static void write(File file, byte[] data) throws Exception {
        Files.write(file.toPath(), data);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Waits until the Next button carries the command and is enabled, then clicks it. */
    private void click(String command) throws Exception {
        final JButton button = waitFor(command);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private JButton waitFor(String command) throws Exception {
        for (int i = 0; i < 600; i++) {
            JButton button = findButton(updater.getContentPane(), command);
            if (button != null && button.isEnabled()) {
                return button;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no enabled button with command " + command);
    }

    private static JButton findButton(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && command.equals(((JButton) child).getActionCommand())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton b = findButton((Container) child, command);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Waits a while for the label, as the updater enables the button before it builds the page. */
    private boolean hasLabel(String text) throws Exception {
        for (int i = 0; i < 50 && !hasLabel(updater.getContentPane(), text); i++) {
            Thread.sleep(100);
        }
        return hasLabel(updater.getContentPane(), text);
    }

    private static boolean hasLabel(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return true;
            }
            if (child instanceof Container && hasLabel((Container) child, text)) {
                return true;
            }
        }
        return false;
    }
}
