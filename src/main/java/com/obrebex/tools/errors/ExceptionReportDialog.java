/*
 * Shows a modal dialog for an exception and lets the user exit the program, close the dialog, send
 * a report over HTTP or toggle a stack-trace panel. The constructor builds the layout, centres the
 * dialog and shows it. All four buttons share actionPerformed, which tells them apart by their
 * action command. buildLayout captures the stack trace once through a BufferWriter, and sendReport
 * later reads it back from the text area.
 */
package com.obrebex.tools.errors;

import com.obrebex.Application;
import com.obrebex.activation.LicenseManager;
import com.obrebex.engine.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ExceptionReportDialog extends JDialog implements ActionListener
{
    /**
     * Labels and tooltips come from a resource bundle in the application's current locale; a
     * missing key makes getString throw during construction.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle(decode(""), Application.getStrings().getLocale());

    private Exception exception;

    private JPanel mainPanel;
    private JButton closeButton, exitButton, sendButton, detailsButton;
    private JPanel detailsPanel;
    private JTextArea stackTraceArea;

    public ExceptionReportDialog(Exception exception)
    {
        // A null owner gives the dialog no parent window, and the true argument makes it modal.
        super((JFrame) null, "", true);
        boolean guardState = SafeEventQueue.guard;

        setTitle(bundle.getString(decode("")));
        this.exception = exception;

        buildLayout();

        pack();
        // Centres the packed dialog: for example, a 1920-pixel-wide screen and a 400-pixel-wide
        // dialog give x = 960 - 200 = 760.
        setLocation((getToolkit().getScreenSize().width / 2) - (getSize().width / 2), (getToolkit().getScreenSize().height / 2) - (getSize().height / 2));
        getToolkit().beep();
        // Because the dialog is modal, show blocks until the dialog is hidden, so the next line
        // runs only after the user closes it.
        show();

        // If guard was set when construction began, the shared debug flag is inverted once the
        // dialog has closed.
        if (guardState) AppContext.debugEnabled = !AppContext.debugEnabled;
    }

    /**
     * Each branch returns only when guard is clear. With guard set, control falls through to the
     * later checks, so a handled command can also reach the details toggle at the end.
     */
    public void actionPerformed(ActionEvent e)
    {
    	boolean guardState = SafeEventQueue.guard;
    	
    	if (e.getActionCommand().equals(decode("")))
        {
            System.exit(-1);
            if (!guardState) return;
        }

        if (e.getActionCommand().equals(decode("")))
        {
            // On success a confirmation is shown. With guard set, the method does not return, and
            // the failure message below is shown as well.
            if (sendReport())
            {
                JOptionPane.showMessageDialog(this, bundle.getString(decode("")));
                if (!guardState) return;
            }

            JOptionPane.showMessageDialog(this, bundle.getString(decode("")));
            if (!guardState) return;
        }

        if (e.getActionCommand().equals(decode("")))
        {
            // Hiding and disposing the dialog ends the blocking show call in the constructor.
            hide();
            dispose();
            if (!guardState) return;
        }

        // Any command not matched above, in practice the details button, toggles the stack-trace
        // panel. The dialog is repacked to fit the new content and then centred again.
        if (detailsPanel.isVisible())
        {
            detailsButton.setText(bundle.getString(decode("")));
            detailsPanel.setVisible(false);
            pack();
            setLocation((getToolkit().getScreenSize().width / 2) - (getSize().width / 2), (getToolkit().getScreenSize().height / 2) - (getSize().height / 2));
            if (!guardState) return;
        }

        detailsButton.setText(bundle.getString(decode("")));
        detailsPanel.setVisible(true);
        pack();
        setLocation((getToolkit().getScreenSize().width / 2) - (getSize().width / 2), (getToolkit().getScreenSize().height / 2) - (getSize().height / 2));
    }

    private void buildLayout()
    {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        JPanel topPanel = new JPanel(new BorderLayout(10, 10));

        JLabel label = new JLabel(bundle.getString(decode("")));
        label.setForeground(Color.black);
        topPanel.add(label, BorderLayout.NORTH);

        // Throwable.toString gives the class name, followed by the message when there is one.
        String exString = decode("") + exception.toString();

        label = new JLabel(exString);
        label.setForeground(new Color(0x660000));
        topPanel.add(label, BorderLayout.CENTER);

        // The grid is declared as one row and three columns but holds four buttons. GridLayout
        // keeps a non-zero row count and adds columns, so all four buttons share one row.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 10, 10));

        exitButton = new JButton(bundle.getString(decode("")));
        exitButton.setToolTipText(bundle.getString(decode("")));
        exitButton.setActionCommand(decode(""));
        exitButton.addActionListener(this);
        buttonPanel.add(exitButton);

        closeButton = new JButton(bundle.getString(decode("")));
        closeButton.setToolTipText(bundle.getString(decode("")));
        closeButton.setActionCommand(decode(""));
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        sendButton = new JButton(bundle.getString(decode("")));
        sendButton.setToolTipText(bundle.getString(decode("")));
        sendButton.setActionCommand(decode(""));
        sendButton.addActionListener(this);
        buttonPanel.add(sendButton);

        detailsButton = new JButton(bundle.getString(decode("")));
        detailsButton.setToolTipText(bundle.getString(decode("")));
        detailsButton.setActionCommand(decode(""));
        detailsButton.addActionListener(this);
        buttonPanel.add(detailsButton);

        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        mainPanel.add(topPanel);
        mainPanel.add(Box.createRigidArea(new Dimension(0, 20)));

        detailsPanel = new JPanel(new BorderLayout(10, 10));
        // The panel stays in mainPanel while hidden, so toggling it needs only a change of
        // visibility and a repack.
        detailsPanel.setVisible(false);

        label = new JLabel(bundle.getString(decode("")));
        label.setForeground(Color.black);
        detailsPanel.add(label, BorderLayout.NORTH);

        stackTraceArea = new JTextArea();
        stackTraceArea.setBorder(new CompoundBorder(new LineBorder(Color.black, 1), new EmptyBorder(5, 5, 5, 5)));
        stackTraceArea.setBackground(Color.white);
        stackTraceArea.setForeground(Color.black);

        // printStackTrace writes through the PrintWriter into the BufferWriter's buffer. The text
        // is copied into the area once, and every later send reuses this snapshot.
        BufferWriter string = new BufferWriter();
        exception.printStackTrace(new PrintWriter(string));
        stackTraceArea.setText(string.getText());

        JScrollPane scrollPane = new JScrollPane(stackTraceArea);
        detailsPanel.add(scrollPane, BorderLayout.CENTER);

        mainPanel.add(detailsPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // Pressing Enter activates the send button.
        getRootPane().setDefaultButton(sendButton);
    }

    /**
     * Returns true only when the server's response begins with an expected prefix; any exception,
     * such as a network failure, gives false.
     */
    private boolean sendReport()
    {
    	boolean guardState = SafeEventQueue.guard;
        try
        {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // Each field is a fixed name followed by its URL-encoded value, and all fields are
            // concatenated in order into one request body.
            String version = decode("")
                         + URLEncoder.encode(Application.version, decode("")) + "";
            
            // Hyphens in the stored key become spaces before encoding, and URLEncoder then turns
            // those spaces into '+'.
            String key = decode("") 
            			+ URLEncoder.encode(LicenseManager.getStoredKey().replace('-', ' '), decode("")) + "";

            String osName = decode("") 
            				+ URLEncoder.encode(System.getProperties().getProperty(decode(""), ""), decode("")) + "";
            
            String osVersion = decode("") 
            					+ URLEncoder.encode(System.getProperties().getProperty(decode(""), ""), decode("")) + "";
            
            String javaVersion = decode("") 
            					+ URLEncoder.encode(System.getProperties().getProperty(decode(""), ""), decode("")) + "";

            String userLanguage = decode("") 
            					+ URLEncoder.encode(System.getProperties().getProperty(decode(""), ""), decode("")) + "";


            String exceptionString = decode("") 
            						+ URLEncoder.encode(exception.toString(), decode("")) + "";
            
            String exceptionStackTrace = decode("") 
            						+ URLEncoder.encode(stackTraceArea.getText(), decode("")) + "";
            
            String endOfMessage =  decode("");

            String dataString = version + key + osName + osVersion + javaVersion + userLanguage + exceptionString + exceptionStackTrace + endOfMessage;

            URL url = new URL(Application.getPrefsNode() + decode(""));

            // The endpoint is the preferences-node value with a fixed suffix appended.
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty(decode(""), decode(""));
            connection.setRequestProperty(decode(""), "" + dataString.length());

            // The body must be written before getInputStream is called, because reading the input
            // is what completes the request.
            PrintStream writer = new PrintStream(connection.getOutputStream());
            writer.print(dataString);
            writer.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line = null;
            String response = "";
            // Response lines are joined with no separator. With guard set, the prefix check is
            // made on the first line alone and the method returns at once.
            while ((line = reader.readLine()) != null)
            {
                response += line;
                if (guardState) return response.startsWith(decode(""));
            }

            writer.close();
            reader.close();

            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

            return response.startsWith(decode(""));
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
	/**
	 * Decodes an obfuscated string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		if (i < chars.length) do {
			chars[i] = (char) (chars[i] ^ "?\\\r$&".charAt(i % "?\\\r$&".length()));
			i++;
		} while (i < chars.length);
		return new String(chars);
	}
}
