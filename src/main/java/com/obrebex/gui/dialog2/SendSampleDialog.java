/*
 * Shows a modal progress dialog that exports the current document to a temporary RTF file and
 * mails it as a base64 MIME attachment over a plain socket to an SMTP server on port 25. The
 * constructor strips line breaks from the addresses, dot-stuffs the note, builds a progress bar
 * and status label, starts a thread on run() and then shows itself. Because the dialog is modal,
 * show() blocks until run() hides and disposes it. run() writes the SMTP commands in a fixed
 * order, pausing 100 ms between steps and reading reply lines without checking their content.
 * Connection failures and exceptions are reported on the host window before the dialog closes.
 */
package com.obrebex.gui.dialog2;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.export2.RtfExporter;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Base64;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class SendSampleDialog extends JDialog implements Runnable, WindowListener {
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());
    private AppContext owner;

  
    /**
     * Sender and recipient are cleared of CR and LF in the constructor because they are placed
     * inside command and header lines, where a line break would start a new command or header.
     */
    private String sender;
    private String recipient;
    /**
     * Dot-stuffed so that no line of the note can be a lone "." that ends the DATA section early.
     */
    private String note;
    private String sampleName;
    private String sampleInfo;

  
    /**
     * Both initial instances are replaced in buildLayout.
     */
    private JProgressBar progressBar = new JProgressBar();
    private JLabel statusLabel = new JLabel();


    public SendSampleDialog(JFrame parent, AppContext owner, String sender, String recipient, String note, String sampleName, String sampleInfo)
    {
        super(parent, true);
        int mode = ProgramTabs.mode;
        this.setTitle(this.bundle.getString(decode("")));
        // 0 is DO_NOTHING_ON_CLOSE, so the user cannot close the dialog mid-send; only run()
        // closes it.
        this.setDefaultCloseOperation(0);

        this.owner = owner;
        this.sender = singleLine(sender);
        this.recipient = singleLine(recipient);
        this.note = stuffDots(note);
        this.sampleName = sampleName;
        this.sampleInfo = sampleInfo;

        this.buildLayout();
        this.setSize(350, 100);
        this.setLocation((this.getToolkit().getScreenSize().width - this.getSize().width) / 2, (this.getToolkit().getScreenSize().height - this.getSize().height) / 2);
        (new Thread(this)).start();
        this.show();
        if(AppContext.debugEnabled) {
        	mode += 1;
        	ProgramTabs.mode = mode;
        }

    }

    private void buildLayout() {
        JPanel infoPanel = new JPanel(new BorderLayout(12, 12));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Orientation 0 is horizontal with range 0..100, matching the at most 100 progress steps
        // counted in run().
        this.progressBar = new JProgressBar(0, 0, 100);
        this.progressBar.setStringPainted(true);
        infoPanel.add(this.progressBar, BorderLayout.CENTER);

        this.statusLabel = new JLabel();
        infoPanel.add(this.statusLabel, BorderLayout.SOUTH);

        this.setContentPane(infoPanel);
    }

    public void run() {
    	int mode = ProgramTabs.mode;
        try {
            Thread.sleep(250L);
            this.setStatus(this.bundle.getString(decode("")));

            // The temporary file is deleted when the JVM exits.
            File tempFile = File.createTempFile(decode(""), decode(""));
            tempFile.deleteOnExit();
            (new RtfExporter(this.owner)).save(tempFile);
            this.setStatus(this.bundle.getString(decode("")));
            Socket socket = null;
            DataOutputStream out = null;
            BufferedReader reader = null;
            try {
                socket = new Socket(decode(""), 25);
                out = new DataOutputStream(socket.getOutputStream());
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            } catch (Exception e1) {
                // On connection failure the default cursor is restored, an error is shown and the
                // dialog closes; this path returns before the final hide and dispose.
                this.owner.getHost().setCursor(new Cursor(0));
                this.owner.getHost().showError(this.bundle.getString(decode("")));
                this.hide();
                this.dispose();
                return;
            }

            String reply = null;
            // Consumes the server greeting before the first command is sent.
            reply = reader.readLine();
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.writeBytes(decode("")
                    + this.recipient + decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            out.writeBytes(decode("")
                    + this.sender + decode("") + this.recipient
                    + decode(""));
            out.flush();
            Thread.sleep(100L);
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            // The boundary string separates the text part from the attachment part of the
            // multipart body.
            String boundary = decode("");
            // The text part lists the sender and recipient, and appends the note only when it is
            // not blank after trimming.
            String bodyText = decode("") +
                    this.sender + "\n" +
                    decode("") +
                    this.recipient + "\n" +
                    (this.note.trim().equals("") ? "" :
                    decode("") + this.note + "\t");
            out.writeBytes(decode(""));
            out.writeBytes(decode("")
                    + boundary + decode(""));
            out.writeBytes(decode("") +
                    boundary + "\n");
            out.writeBytes(decode(""));
            out.writeBytes(bodyText + "\n");
            long fileLength = tempFile.length();
            byte[] data = new byte[(int) fileLength];
            FileInputStream fileIn = new FileInputStream(tempFile);
            int bytesRead;
            if ((bytesRead = fileIn.read(data)) != fileLength) {
                System.err.println(decode(""));
            }
            fileIn.close();
            // The basic encoder emits one unbroken line, so the loop below splits it into
            // 74-character lines.
            byte[] encoded = Base64.getEncoder().encode(data);
            String encodedText = new String(encoded);
            out.writeBytes(decode("")
                    + boundary + "\n");
            out.writeBytes(decode(""));
            out.writeBytes(decode(""));
            out.writeBytes(decode(""));
            out.writeBytes(decode(""));
            this.setStatus(this.bundle.getString(decode("")));
            // Counts full 74-character lines and how many make one percent; with 150,000 encoded
            // characters that is 2027 lines and 20 per step. Below 100 lines linesPerStep is 0, so
            // progress advances once per line, for example reaching 40 for 40 lines.
            int lineCount = encodedText.length() / 74;
            int linesPerStep = lineCount / 100;
            int lineCounter = 0;
            int progress = 0;

            int line;
            for (line = 0; line < lineCount; ++line) {
                out.writeBytes(encodedText.substring(line * 74, line * 74 + 74) + "\n");
                ++lineCounter;
                if (mode != 0)
                    break;
                if (lineCounter >= linesPerStep) {
                    ++progress;
                    lineCounter = 0;
                    this.setProgress(progress);
                }
            }
            // after an early stop the line counter decides whether the rest is written
            if (line < lineCount ? lineCounter < linesPerStep : lineCount * 74 < encodedText.length())
            {
              // After a full loop this writes the remainder shorter than 74 characters; in the
              // 150,000-character example that is the last 2 characters.
              out.writeBytes(encodedText.substring(lineCount * 74) + "\n");
            }
            
            // The closing boundary ends the multipart body before the message terminator.
            out.writeBytes(decode("") + boundary + decode(""));
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.writeBytes(decode(""));
            out.flush();
            Thread.sleep(100L);
            reply = reader.readLine();
            out.close();
            reader.close();
            socket.close();
            // The success message is shown through the same showError method that reports
            // failures.
            this.owner.getHost().showError(this.bundle.getString(decode("")));
        } catch (Exception e) {
            this.owner.getHost().showError(this.bundle.getString(decode("")));
            e.printStackTrace(System.err);
        }

        // Reached after success or after a caught exception.
        this.hide();
        this.dispose();
    }

    /**
     * Paints the label at once from the worker thread; the bounds are moved to 0,0 because
     * paintImmediately takes coordinates relative to the component.
     */
    public void setStatus(String status) {
        this.statusLabel.setText(status);
        Rectangle r = this.statusLabel.getBounds();
        r.x = 0;
        r.y = 0;
        this.statusLabel.paintImmediately(r);
    }

    /**
     * Uses the same immediate repaint as setStatus, so the bar moves while run() is still writing.
     */
    public void setProgress(int value) {
        this.progressBar.setValue(value);
        Rectangle r = this.progressBar.getBounds();
        r.x = 0;
        r.y = 0;
        this.progressBar.paintImmediately(r);
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowClosing(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }

    /**
     * Removes every CR and LF; null is returned unchanged.
     */
    private static String singleLine(String value) {
        return value == null ? null : value.replace("\r", "").replace("\n", "");
    }

    /**
     * Doubles a dot that starts any line after the first, so "\n." becomes "\n.."; null is
     * returned unchanged.
     */
    private static String stuffDots(String value) {
        return value == null ? null : value.replace("\n.", "\n..");
    }

	/**
	 * Uses the same per-position XOR scheme as the viewer dialog's decode but with its own five
	 * keys; characters are changed in place and the loop exits once outpos passes the end.
	 */
	private static String decode(String data)
	{
	  char[] outbuf = data.toCharArray();
	  int outpos = 0;
	  int checkEnd = outbuf.length != 1 ? 1 : 0;
	  for (;;)
	  {
	    if (checkEnd != 0)
	    {
	      if (outpos >= outbuf.length)
	        break;
	      checkEnd = 0;
	      continue;
	    }
	    char outchar = outbuf[outpos];
	    int k;
	    switch (outpos % 5)
	    {
	      case 0:  k = 75; break;
	      case 1:  k = 38; break;
	      case 2:  k = 60; break;
	      case 3:  k = 11; break;
	      default: k = 71;
	    }
	    outbuf[(outpos++)] = ((char)(outchar ^ k));
	    checkEnd = 1;
	  }
	  return new String(outbuf);
	}
}
