/*
 * Walks the user through updating an installed application from a web server or a local zip
 * archive, as a series of screens that each replace the centre of one content panel. The
 * constructor reads upconfig.txt and the installed version. displayMask1 fetches the update
 * description on a background thread and chooses displayMask3 or displayMask2 by version number.
 * displayMask4 then downloads or extracts each listed file to a temporary file, checks every DSA
 * signature, backs up existing files and copies the new ones over them. Continue's action command
 * selects the next step in actionPerformed, and any failure sets errorMessage and shows
 * displayMask6.
 */
package com.cyterel;

import com.obrebex.Application;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own ActionListener for both bottom buttons. Values set by one screen's
 * background thread (rv, rn, filelist, infoURL and the byte counters) are read by later screens
 * and threads.
 */
public final class Updater
	extends JFrame
	implements ActionListener
{

	/**
	 * Source modes: modWEB reads everything through URLs built on hostbase, and modLOC reads
	 * everything from the zip archive in updateFile.
	 */
	private final static int modWEB = 1;
	private final static int modLOC = 2;

	/**
	 * Starts as web. The constructor switches to modLOC when a second argument names an existing
	 * file, and case 1 of actionPerformed sets the mode from the radio buttons.
	 */
	int			mode		= modWEB;
	ResourceBundle	res;
	/**
	 * Base directory with a trailing separator, so "tmp_" names, PKEY.dat and client paths can be
	 * appended to it directly.
	 */
	String		localPath;
	/**
	 * Local update archive. It is null unless modLOC was chosen with an existing file.
	 */
	File			updateFile	= null;
	String		appName;
	/**
	 * HOST from upconfig.txt. It is prefixed to hostfile, to the INFO name and to every server
	 * path without a separator, so it has to end with one itself.
	 */
	String		hostbase;
	/**
	 * FILE from upconfig.txt: the name of the update description, read relative to hostbase in web
	 * mode.
	 */
	String		hostfile;
    /**
     * Numeric installed version, compared with rv. The string form below is only shown on mask 3.
     */
    int installedVersionID;
	private String installedVersionString;
	/**
	 * CV of the available update. An update is offered only when it is greater than
	 * installedVersionID.
	 */
	int		rv;
	/**
	 * CN of the available update, shown on mask 3 and sent as NEWVERSION in the web report.
	 */
	String		rn;
	/**
	 * After displayMask1 succeeds, this is a file: URL of the local tmp_ copy of the info
	 * document, not the remote address.
	 */
	URL		infoURL;
	/**
	 * FILE of the update description: entries separated by ";", each holding a <server name>
	 * followed by a <client name>.
	 */
	String		filelist;
	/**
	 * Set before every call of displayMask6, which shows it as the error detail.
	 */
	String		errorMessage;

	/**
	 * Fonts shared by all screens: titles, bold field labels and plain body text.
	 */
	private Font	fontTitle	= new Font("SansSerif", Font.BOLD, 14);
	private Font	fontLabel	= new Font("SansSerif", Font.BOLD, 12);
	private Font	fontText	= new Font("SansSerif", Font.PLAIN, 12);

	// Oberflächen-Elemente

	/** Contentpane */
	JPanel			main;
	// Button-Elemente im untersten Bereich
	private JButton	btnCancel;
	/**
	 * Its action command tells actionPerformed what the next press does, and each screen rewrites
	 * it.
	 */
	private JButton	btnContinue;
	// Mitte von Maske 1
	private JRadioButton	rbtnWeb;
	private JRadioButton	rbtnFile;
	/**
	 * Path of the local archive. It is enabled only while rbtnFile is selected.
	 */
	private JTextField	txtLocation;
	private JButton	btnSetLocation;
	// Maske 4
	JProgressBar	progressBar;
	JLabel		labStatus;
	JLabel		labTime;
	// Elemente für Maske 4
	JPanel			panInstall;
	JLabel		labCert;
	JLabel		labBackup;
	JLabel		labInst;

	/**
	 * Needs the base directory as the first argument and optionally an update archive as the
	 * second. Without arguments it prints a hint and exits with status 0.
	 */
	public static void main( String[] args )
	{
		if ( args == null || args.length == 0 )
		{
			System.out.println("Please specify base directory");
			System.exit(0);
		}
		// A failure to set the system look and feel is ignored, and Swing's default stays in
		// effect.
		try
		{
			UIManager.setLookAndFeel(UIManager
				.getSystemLookAndFeelClassName());
		}
		catch ( Exception exc )
		{}
		final Updater instance = new Updater(args);
		// Because the constructor sets DO_NOTHING_ON_CLOSE, closing the window only acts through
		// initExit's confirmation.
		instance.addWindowListener(
			new WindowAdapter()
			{

				public void windowClosing( WindowEvent e )
				{
					instance.initExit();
				}

			});
	}

	/** Initialisierung */
	public Updater( String[] args )
	{
		super();

		// The window must not close by itself, because the updater may be in the middle of writing
		// files.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Resourcen laden
		// Sprachcode aus den Preferences lesen, LocaleCode ensprechend setzen
		Preferences prefs = Preferences.userRoot().node("/com/obrebex/app");
		// A stored value of -1 means no language was saved, so one is derived from the default
		// locale. Switzerland with Italian gives 3, other Swiss locales 0, Germany 1, Austria 2
		// and every other country 0.
		int langCode = prefs.getInt("langcode",-1);
		if (langCode==-1)
		{
			// noch nichts definiert, Locale.Default beachten
			Locale cLocale = Locale.getDefault();
			if (cLocale.getCountry().equals("CH"))
			{
				if (cLocale.getLanguage().equals("it"))
					langCode = 3;
				else
					langCode = 0;
			}
			else
			if (cLocale.getCountry().equals("DE"))
				langCode = 1;
			else
			if (cLocale.getCountry().equals("AT"))
				langCode = 2;
			else
				langCode = 0;
		}
		// The index order must match the stored language codes, since langCode selects a locale
		// directly from this array.
		Locale locales[] = new Locale[]
			{
				new Locale("de", "CH"),
				new Locale("de", "DE"),
				new Locale("de", "AT"),
				new Locale("it", "CH"),
				new Locale("it", "IT")
			};
		// A stored code outside 0..4 falls back to 0 so the array access can't fail. Index 4 is
		// reached only through a stored value.
		if (langCode < 0 || langCode >= locales.length)
			langCode = 0;
		res = ResourceBundle.
			getBundle("com/cyterel/locale/Resources",locales[langCode]);

		// Basisverzeichnis
		localPath = args[0].trim() + File.separator;

		Properties sysProp = new Properties();

		// Konfigurationsdatei laden
		try
		{
			// upconfig.txt must sit in the base directory. The stream is closed before the values
			// are read.
			try (FileInputStream cfgIn = new FileInputStream(localPath + "upconfig.txt"))
			{
				sysProp.load(cfgIn);
			}

			// Applikations- und Host-Daten aus der config-Datei lesen
			appName = sysProp.get("APPNAME").toString();
			// A missing APPNAME, HOST or FILE key makes get return null and toString throw. That
			// lands in the catch below, which shows a message and ends the program with status 0.
			hostbase = sysProp.get("HOST").toString();
			hostfile = sysProp.get("FILE").toString();

		}
		catch ( Exception exc )
		{
			JOptionPane.showMessageDialog(
				this,
				"Could not read config file");
			System.exit(0);
		}

		updateFile = null;

		// A second argument selects local mode only if it names an existing file. Otherwise the
		// exception is swallowed, mode stays web and the user picks the source on the first
		// screen.
		if ( args.length == 2 )
		{
			try
			{
				updateFile = new File(args[1].trim());
				if ( !updateFile.exists() )
				{
					updateFile = null;
					throw new Exception();
				}
				mode = modLOC;
			}
			catch ( Exception exc )
			{}
		}

		// Aktuelle Versionsnummer aus der Applikation lesen
	    installedVersionID = com.obrebex.Application.versionID;
		// Both version values come from the application's own class on the classpath, not from the
		// base directory.
		installedVersionString = com.obrebex.Application.version;

		// GUI erstellen
		buildGUI();

		// Fenstergeometrie und Titel setzen
		Object[] arguments = new Object[]{appName};
		// DIALOG.TITLE is a MessageFormat pattern whose {0} is filled with the application name.
		setTitle(MessageFormat.format(res.getString("DIALOG.TITLE"),arguments));//$NON-NLS-1$
		setIconImage(getIcon("icons/ApplicationDeploy16.gif").getImage()); //$NON-NLS-1$

		// Anwendungserscheinungsbild aktualisieren
		setSize(640, 425);
		// Centres the 640 by 425 window on the screen, using the size just set.
		setLocation(
			(getToolkit().getScreenSize().width - getSize().width) / 2,
			(getToolkit().getScreenSize().height - getSize().height) / 2);
		// After the frame is shown, local mode skips the source choice and goes straight to the
		// search screen.
		show();

		// Wenn zweiter Parameter vorhanden ist, Verzeichnis-Auwahl überspringen
		if ( mode == modLOC )
			displayMask1();
	}

	/**
	 * Builds the content panel in a fixed order: the button row goes SOUTH (index 0), the border
	 * image WEST (index 1) and the first screen CENTER (index 2). Every displayMask method removes
	 * index 2 and adds its own panel, so this order must be kept.
	 */
	private void buildGUI()
	{
		main = new JPanel(new BorderLayout());

		main.setBorder(BorderFactory
			.createEmptyBorder(10, 10, 5, 10));

		// Buttons im untersten Bereich erstellen
		JPanel panButtons = new JPanel(new GridLayout(1, 5, 5, 5));
		panButtons.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 0, 0, 0, Color.darkGray),
				BorderFactory.createEmptyBorder(5, 0, 0, 0)));

		// Three empty labels fill the first three of five equal grid cells, which pushes the two
		// buttons to the right.
		panButtons.add(new JLabel("")); //$NON-NLS-1$
		panButtons.add(new JLabel("")); //$NON-NLS-1$
		panButtons.add(new JLabel("")); //$NON-NLS-1$
		btnCancel =
			new JButton(
				res.getString("BTN.ABORT"),
				getIcon("icons/Stop16.gif")); //$NON-NLS-1$

			btnCancel.setToolTipText(res.getString("BTN.ABORT.TT")); //$NON-NLS-1$
			btnCancel.addActionListener(this);
			panButtons.add(btnCancel);
		btnContinue =
			new JButton(
				res.getString("BTN.NEXT"),
				getIcon("icons/FastForward16.gif")); //$NON-NLS-1$

			btnContinue.setToolTipText(res.getString("BTN.NEXT.TT")); //$NON-NLS-1$
			// Text placed before the icon, so the forward arrow follows the label.
			btnContinue.setHorizontalTextPosition(SwingConstants.LEADING);
			btnContinue.addActionListener(this);
			panButtons.add(btnContinue);
		main.add(panButtons, BorderLayout.SOUTH);

		// Ränder und obere Leiste
		JLabel labGraphics =
			new JLabel(getIcon("icons/border.png")); //$NON-NLS-1$
		labGraphics.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		main.add(labGraphics, BorderLayout.WEST);

		/*
		 * Ab hier folgt der Aufbau der ersten Maske, welche als Default
		 * angezeigt wird
		 */

		// Panel, welches zur Darstellung der Dialoge dient
		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));

		// Titel
		Object[] arguments = new Object[]{appName};
		JLabel labTitle =
			new JLabel(MessageFormat
				.format(res.getString("DIALOG.TITLE"), arguments)); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		labTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(labTitle);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 24)));

		// Info-Text
		JLabel dummy;

		dummy =
			new JLabel(MessageFormat.format(res.getString("INIT.TEXT"), arguments));
		dummy.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(dummy);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 12)));

		// Auswahl-Label
		dummy =
			new JLabel(res.getString("LAB.SOURCE")); //$NON-NLS-1$
		dummy.setFont(fontLabel);
		dummy.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(dummy);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 6)));

		// ButtonGroup; Download vom Web
		ButtonGroup group = new ButtonGroup();
		rbtnWeb =
			new JRadioButton(
				res.getString("SOURCE.WEB")); //$NON-NLS-1$
		rbtnWeb.setSelected(true);
		rbtnWeb.setAlignmentX(Component.LEFT_ALIGNMENT);
		group.add(rbtnWeb);
		panDisplay.add(rbtnWeb);

		panDisplay.add(Box.createRigidArea(new Dimension(6, 6)));

		JPanel panDummy = new JPanel();
		panDummy.setLayout(new BoxLayout(panDummy, BoxLayout.X_AXIS));

		// Auswahl-Button
		rbtnFile =
			new JRadioButton(
				res.getString("SOURCE.FILE")); //$NON-NLS-1$
		// The text field and browse button follow this radio button's selection. Both radio
		// buttons share one group, so choosing web deselects this one and fires the listener as
		// well.
		rbtnFile.addChangeListener(
			new ChangeListener()
			{

				public void stateChanged( ChangeEvent evt )
				{
					boolean enabled = rbtnFile.isSelected();
					txtLocation.setEnabled(enabled);
					btnSetLocation.setEnabled(enabled);
				}

			});
		group.add(rbtnFile);
		panDummy.add(rbtnFile);

		panDummy.add(Box.createRigidArea(new Dimension(6, 0)));

		// Textfeld zum speichern der Datei
		txtLocation = new JTextField();
		txtLocation.setEnabled(false);
		panDummy.add(txtLocation);

		panDummy.add(Box.createRigidArea(new Dimension(6, 0)));

		// Button zum öffnen des Auswahl-Dialogs
		btnSetLocation =
			new JButton(res.getString("BTN.SETLOC")); //$NON-NLS-1$
		btnSetLocation.setToolTipText(
			res.getString("BTN.SETLOC.TT")); //$NON-NLS-1$

		btnSetLocation.addActionListener(
			new ActionListener()
			{

				public void actionPerformed( ActionEvent evt )
				{
					showSelectFileDialog();
				}

			});
		btnSetLocation.setEnabled(false);
		panDummy.add(btnSetLocation);

		// Element entsprechend ausrichten
		panDummy.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Caps the row at its preferred height so the vertical BoxLayout doesn't stretch the text
		// field.
		panDummy.setMaximumSize(
			new Dimension(
				panDummy.getMaximumSize().width,
				panDummy.getPreferredSize().height));
		panDisplay.add(panDummy);

		// Glue takes up the remaining height so the content stays at the top.
		panDisplay.add(Box.createVerticalGlue());
		main.add(panDisplay, BorderLayout.CENTER);

		// Action command "1" sends the first press of Continue to case 1 of actionPerformed.
		btnContinue.setActionCommand("1");
		setContentPane(main);
	}

	/**
	 * Lets the user pick exactly one .mup file. A cancelled dialog or a nonexistent selection
	 * leaves the text field unchanged.
	 */
	private void showSelectFileDialog()
	{

		JFileChooser fileChooser = new JFileChooser();

		// FileFilter hinzufügen
		fileChooser.addChoosableFileFilter(
			new com.obrebex.ui.browser.LibraryFrame.ExtensionFileFilter(
				res.getString("FILEMASK") + " (*.mup)",
				".mup"));

		// nur file auswählbar
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// nur eins auswählbar
		fileChooser.setMultiSelectionEnabled(false);
		// AcceptAll deaktivieren
		fileChooser.setAcceptAllFileFilterUsed(false);
		int flag = fileChooser.showOpenDialog(this);

		if ( flag != JFileChooser.APPROVE_OPTION )
			return;

		File target = fileChooser.getSelectedFile();
		if ( !target.exists() )
			return;

		txtLocation.setText(target.getAbsolutePath());
	}

	/**
	 * Makes a JTextArea look like a wrapping, read-only, transparent label in the body font,
	 * aligned to the left.
	 */
	private void configTextArea( JTextArea area )
	{
		area.setFont(fontText);
		area.setBorder(null);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setEditable(false);
		area.setOpaque(false);
		area.setAlignmentX(LEFT_ALIGNMENT);
	}

	/** Maske mit Info-Texrt anzeigig */
	private void displayMask1()
	{

		// Continue stays disabled while the description is fetched. The screen chosen by the
		// thread enables it again.
		btnContinue.setEnabled(false);

		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));

		// Infotext
		JLabel labTitle =
			new JLabel(res.getString("LAB.SEARCH")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		panDisplay.add(labTitle);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		JLabel dummy =
			new JLabel(
				res.getString("LAB.SEARCH.MESSAGE")); //$NON-NLS-1$

		dummy.setFont(fontText);
		panDisplay.add(dummy);

		// Index 2 is the current centre panel (see buildGUI).
		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		main.doLayout();
		main.revalidate();

		// Fetching runs on its own thread so the window stays responsive. Each path through run
		// ends by calling exactly one of displayMask2, displayMask3 or displayMask6.
		Thread thread = new Thread()
		{

			public void run()
			{
				if ( mode == modWEB )
				{
					try
					{
						// Reads the update description as properties from hostbase + hostfile. It
						// must provide CV as an integer, plus CN, FILE and INFO.
						URL url =
							new URL(
								hostbase + hostfile);
						Properties remProp = new Properties();
						try (InputStream remIn = url.openStream())
						{
							remProp.load(remIn);
						}

						// Materialien from ServerConfig lesen
						rv = Integer.parseInt(remProp.get("CV").toString());
						rn = remProp.get("CN").toString(); //$NON-NLS-1$
						filelist = remProp.get("FILE").toString();

						// INFO holds a name in angle brackets, and the text between the first '<'
						// and the first '>' is kept. For example, "<info.html>" becomes
						// "info.html", which is fetched from hostbase and stored as localPath +
						// "tmp_info.html".
						String infoString = remProp.get("INFO").toString();
						infoString = infoString.substring(
							infoString.indexOf('<') + 1,
							infoString.indexOf('>'));
						infoURL = new URL(hostbase + infoString);

						// A name whose canonical path leaves the base directory, for example
						// through "..", is rejected before anything is written.
						if ( !isInBase(new File(localPath + "tmp_" + infoString)) )
							throw new IOException("not in target directory");
						copyToDisk(
							infoURL.openStream(),
							localPath + "tmp_" + infoString);

						// Lokale Kopie der Info-Datei verwenden
						infoURL =
							new URL("file:" + localPath + "tmp_" + infoString);
					}
					catch ( Exception exc )
					{
						// Zurück zur ersten Maske
						exc.printStackTrace();
						// The exception text is appended in parentheses so the error screen shows
						// the cause.
						errorMessage =
							res.getString("ERROR.SERVER")
								+ " ("
								+ exc
								+ ")"; //$NON-NLS-1$ //$NON-NLS-2$
						displayMask6();
						return;
					}
				}
				// Wenn Auswahl von Datei.
				else
				{
					// Local mode reads the same four keys from the archive's update.txt entry. The
					// info document comes from the entry that INFO names.
					try (ZipFile zipFile = new ZipFile(updateFile))
					{
						ZipEntry entry = zipFile.getEntry("update.txt");

						Properties remProp = new Properties();
						remProp.load(zipFile.getInputStream(entry));

						// Materialien from ServerConfig lesen
						rv = Integer.parseInt(remProp.get("CV").toString());
						rn = remProp.get("CN").toString(); //$NON-NLS-1$
						filelist = remProp.get("FILE").toString();

						String infoString = remProp.get("INFO").toString();
						infoString = infoString.substring(
							infoString.indexOf('<') + 1,
							infoString.indexOf('>'));
						entry = zipFile.getEntry(infoString);
						if ( !isInBase(new File(localPath + "tmp_" + infoString)) )
							throw new IOException("not in target directory");
						copyToDisk(
							zipFile.getInputStream(entry),
							localPath + "tmp_" + infoString);

						// Lokale Kopie der Info-Datei verwenden
						infoURL =
							new URL("file:" + localPath + "tmp_" + infoString);
					}
					catch ( Exception exc )
					{
						exc.printStackTrace();
						errorMessage = res.getString("ERROR.FILE"); //$NON-NLS-1$
						displayMask6();
						return;
					}
				}

				// For example, installed 12 with CV 13 shows the update screen, while CV 12 or
				// lower shows the no-update screen.
				if ( installedVersionID < rv )
					displayMask3();
				else
					displayMask2();
			}

		};
		thread.setPriority(3);
		thread.start();
	}

	/**
	 * Erstellt die Maske 2, welche mitteilt, dass kein Update benötigt wird.
	 * Diese Methode sollte nur von einem eigenen Thread aufgerufen werden
	 */
	final void displayMask2()
	{
		// Turns Continue into a finish button with command "-1", which exits in actionPerformed,
		// and hides Cancel.
		btnContinue.setEnabled(true);
		btnContinue.setText(res.getString("BTN.FIN")); //$NON-NLS-1$
		btnContinue.setToolTipText(
			res.getString("BTN.FIN.TT")); //$NON-NLS-1$
		btnContinue.setIcon(null);
		btnContinue.setActionCommand("-1");
		btnCancel.setVisible(false);

		// Erstellen der Maske, welche angezeigt wird, wenn
		// kein Update benötigt wird
		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));

		JLabel labTitle =
			new JLabel(
				res.getString("MSG.NOUPDATE.TITLE")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		panDisplay.add(labTitle);
		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		Object[] args = new Object[]{appName};
		JLabel dummy = new JLabel(MessageFormat.format(res.getString("MSG.NOUPDATE.TEXT"), args));
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		panDisplay.add(Box.createVerticalGlue());

		dummy =
			new JLabel(res.getString("MSG.NOUPDATE.TEXT2")); //$NON-NLS-1$
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		main.doLayout();
		main.revalidate();
	}

	/**
	 * Erstellt die Maske 3, welche anzeigt, welches Update in welcher Version
	 * geladen werden soll. Es wird ebenfalls die Datei mit der Beschreibung des
	 * Updates angezeigt. Diese Methode sollte nur von einem eigenen Thread
	 * aufgerufen werden
	 */
	final void displayMask3()
	{
		// Command "4" makes the next press of Continue start displayMask4.
		btnContinue.setEnabled(true);
		btnContinue.setActionCommand("4");

		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));

		// Anzeigen des Titel-Labels
		JLabel labTitle =
			new JLabel(
				res.getString("MSG.UPDATE.TITLE")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		panDisplay.add(labTitle);
		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		// Anzeigen des Standard-Textes
		Object[] args = new Object[]{appName};
		JLabel dummy =
			new JLabel(
				MessageFormat
					.format(res.getString("MSG.UPDATE.TEXT"), args)); //$NON-NLS-1$

		panDisplay.add(dummy);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 15)));

		// Haupt-Panel, welches die beiden Komponenten enthält
		JPanel information = new JPanel(new BorderLayout(10, 15));
		// Panel, welches die Versionsunterschiede enthält
		JPanel labels = new JPanel(new GridLayout(2, 2, 0, 5));
		// Label zur Version des installierten Updates
		dummy =
			new JLabel(
				res.getString("UPDATE.INSTVERSION")); //$NON-NLS-1$
		dummy.setFont(fontLabel);
		labels.add(dummy);
		// The installed version string is placed beside rn, so both rows fill the 2 by 2 grid.
		dummy = new JLabel(installedVersionString);
		dummy.setFont(fontText);
		labels.add(dummy);

		// Label zur Version des zu installierenden Updates
		dummy =
			new JLabel(
				res.getString("UPDATE.AVVERSION")); //$NON-NLS-1$
		dummy.setFont(fontLabel);
		labels.add(dummy);
		dummy = new JLabel(rn);
		dummy.setFont(fontText);
		labels.add(dummy);
		information.add(labels, BorderLayout.NORTH);

		// If the info document can't be loaded, the error is printed and the screen shows only the
		// version rows.
		try
		{
			// Bereich, welches die Info-Datei des Updates enthält
			JEditorPane pane = new JEditorPane(infoURL);
			pane.setEditable(false);
			JScrollPane scroll = new JScrollPane(pane);
			information.add(scroll, BorderLayout.CENTER);
		}
			catch(Exception e) {System.out.println(e);e.printStackTrace();}

		information.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(information);

		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		main.doLayout();
		main.revalidate();
	}

	/** Flag, ob der Download beendet ist */
	volatile boolean fin_download = false;

	/** Temporäre Variablen die zur Berechnung der Restzeit benötigt werden */
	long	totalBytes	= 0L;
	/**
	 * Bytes written so far in web mode. Together with totalBytes, the sum of the reported content
	 * lengths, it drives the percentage and time display.
	 */
	long	dloaded		= 0L;
	/**
	 * Moment the byte copying began. The remaining time is extrapolated from the time elapsed
	 * since then.
	 */
	long	timestamp	= 0L;

	/**
		Erstellt die Maske 4, welche ein Progressbar anzeigt,
		welche den Grad des Downloads anzeigt. Ebenfalls wird
		die Restzeit auf Minuten und Sekunden gerundet angezeigt.
	*/
	private void displayMask4()
	{
		// Continue stays disabled from here on. Only displayMask5 or displayMask6 enable it again.
		btnContinue.setEnabled(false);

		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));
		JLabel labTitle =
			new JLabel(
				res.getString("DOWNINST.TITLE")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		labTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(labTitle);
		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		JPanel panDownload = new JPanel(new BorderLayout(10, 10));
		panDownload.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.darkGray, 1),
					"  "
						+ res.getString("DOWNLOAD.LABEL")
						+ "  "), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		// ProgressBar die den Download-Grad anzeigt
		progressBar = new JProgressBar(0, 0, 100);
		progressBar.setStringPainted(true);
		progressBar.setString(""); //$NON-NLS-1$
		progressBar.setValue(0);
		panDownload.add(progressBar, BorderLayout.NORTH);

		// Panel, welches die Labels enthält, welches anzeigt, wieviel
		// Prozent schon downloaded wurden und wieviel Restzeit nocht
		// gebraucht wird
		JPanel panLabels = new JPanel(new GridLayout(0, 1, 5, 5));
		JLabel dummy =
			new JLabel(res.getString("DOWNLOAD.STATUS")); //$NON-NLS-1$
		dummy.setFont(fontLabel);
		panLabels.add(dummy);
		dummy =
			new JLabel(
				res.getString("DOWNLOAD.REMAIN")); //$NON-NLS-1$
		dummy.setFont(fontLabel);
		panLabels.add(dummy);
		panDownload.add(panLabels, BorderLayout.WEST);

		JPanel panTextes = new JPanel(new GridLayout(0, 1, 5, 5));
		labStatus = new JLabel();
		labStatus.setFont(fontText);
		panTextes.add(labStatus);
		labTime = new JLabel();
		labTime.setFont(fontText);
		panTextes.add(labTime);
		panDownload.add(panTextes, BorderLayout.CENTER);

		// Pinning the preferred and maximum height to the minimum keeps the vertical BoxLayout
		// from stretching the box.
		panDownload.setPreferredSize(
			new Dimension(
				panDownload.getPreferredSize().width,
				panDownload.getMinimumSize().height));

		panDownload.setMaximumSize(
			new Dimension(
				panDownload.getMaximumSize().width,
				panDownload.getMinimumSize().height));
		panDownload.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Local mode has no download, so the progress box is left out.
		if ( mode != modLOC )
		{
			panDisplay.add(panDownload);
			panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));
		}

		panInstall = new JPanel(new GridLayout(0, 1, 10, 10));
		// Stays hidden until the worker thread below finishes copying.
		panInstall.setVisible(false);

		panInstall.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
					BorderFactory.createLineBorder(Color.darkGray, 1),
					res.getString("INSTALLATION.LABEL")), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		labCert =
			new JLabel(res.getString("INSTALL.CERT")); //$NON-NLS-1$
		labCert.setFont(fontLabel);
		labCert.setForeground(Color.darkGray);
		panInstall.add(labCert);
		labBackup =
			new JLabel(res.getString("INSTALLATION.BACKUP")); //$NON-NLS-1$
		labBackup.setFont(fontLabel);
		labBackup.setForeground(Color.darkGray);
		panInstall.add(labBackup);
		labInst =
			new JLabel(res.getString("INSTALL.INSTALL")); //$NON-NLS-1$
		labInst.setFont(fontLabel);
		labInst.setForeground(Color.darkGray);
		panInstall.add(labInst);
		panInstall.setPreferredSize(
			new Dimension(
				panInstall.getPreferredSize().width,
				panInstall.getMinimumSize().height));

		panInstall.setMaximumSize(
			new Dimension(
				panInstall.getMaximumSize().width,
				panInstall.getMinimumSize().height));
		panInstall.setAlignmentX(Component.LEFT_ALIGNMENT);
		panDisplay.add(panInstall);

		panDisplay.add(Box.createVerticalGlue());

		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		main.doLayout();
		main.revalidate();

		// Download wird in einem geparallelen Thread gestartet und ausgeführt
		Thread thread = new Thread()
		{

			// The three Vectors and signatures are filled in the same order, so index i always
			// describes one file. Verification, backup and installation all rely on this pairing.
			public void run()
			{
				Vector tmpPaths = new Vector();
				Vector clientPaths = new Vector();
				byte[][] signatures;
				// Download wird nur ausgeführt, wenn eine Zip-Datei
				// heruntergeladen werden muss
				if ( mode == modWEB )
				{
					try
					{
						// Lizenz- und Versionsinformation auf Server
						Preferences prefs = Preferences.userRoot().node("/com/obrebex/main/Serial");
  						byte[] cSerialBytes = prefs.getByteArray("sk", null);
  						String cSerial = "";
  						if (cSerialBytes != null)
							cSerial = new String(cSerialBytes).replace('-',' ');
  						String cVersion = Application.version;
  						String serial = "SERIAL="+URLEncoder.encode(cSerial, "ISO-8859-1")+"&";
						String oldVersion = "OLDVERSION="+URLEncoder.encode(cVersion, "ISO-8859-1")+"&";
						String newVersion = "NEWVERSION="+URLEncoder.encode(rn, "ISO-8859-1");
						// The body is form-encoded as SERIAL=...&OLDVERSION=...&NEWVERSION=...,
						// with each value URL-encoded as ISO-8859-1.
						String stringToBeSend = serial + oldVersion +newVersion +"\r\n";
						// The target comes from the system property updater.reportUrl when that
						// property is set.
						URL connectionurl = new URL(System.getProperty("updater.reportUrl", "http://updates.example/update/performUpdate.php"));

   						URLConnection connection = connectionurl.openConnection();
   						connection.setDoOutput(true);
   						connection.setDoInput(true);
   						connection.setUseCaches(false);
   						connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
						connection.setRequestProperty("Content-length", ""+stringToBeSend.length());

 						try (PrintStream out = new PrintStream(connection.getOutputStream()))
 						{
 							out.print(stringToBeSend);
 							out.flush();
 						}

 						String line = null;
 						String answer = "";
 						try (BufferedReader ansReader = new BufferedReader(new InputStreamReader(connection.getInputStream())))
 						{
 							while ((line = ansReader.readLine()) != null)
 							{
     							answer += line;
  							}
 						}
  						// If the whole reply, trimmed, parses to 2, the bytes of "INV" are stored
  						// under "ak" in the same node. Any failure in this block, such as no
  						// connection or a reply that isn't a number, is ignored and the download
  						// goes on.
  						if (Integer.parseInt(answer.trim()) == 2)
  						{
							System.out.println("revoking activation");
							prefs.putByteArray("ak",new String("INV").getBytes());
  						}
  					}
  					catch(Exception ex) {}


					try
					{
						Vector serverPaths = new Vector();
						Vector sigPaths = new Vector();
						int counter = 0;

						// The first pass only gathers paths and sizes. For example, the entry
						// "<files/app.jar><lib/app.jar>" gives the server path hostbase +
						// "files/app.jar", a signature path with ".sig" appended, the client path
						// localPath + "lib/app.jar" and the temporary file localPath +
						// "tmp_0.dat".
						StringTokenizer tokenizer =
							new StringTokenizer(filelist, ";");
						while ( tokenizer.hasMoreTokens() )
						{
							String file = tokenizer.nextToken();
							// Dateinamen auf Server
							String serverPath = hostbase +
									file.substring(
										file.indexOf('<')+1,
										file.indexOf('>'));
							serverPaths.add(serverPath);
							sigPaths.add(serverPath+".sig");
							// Dateinamen auf Client
							file = file.substring(file.indexOf('>')+1);
							String clientPath = file.substring(
								file.indexOf('<')+1,
								file.indexOf('>'));
							clientPaths.add(localPath + clientPath);
							// Temporäre Datei zwischenlagern
							tmpPaths.add(
								localPath +
								"tmp_" +
								counter +
								".dat");

							// Dateigrösse vom Server abfragen
							URL url = new URL(serverPath);
							URLConnection con = url.openConnection();

							// A file whose reported length is below 1000 bytes, including -1 for
							// an unknown length, is dropped from all four lists. counter is not
							// advanced, so temporary names stay consecutive and the indexes stay
							// aligned.
							int tmpBytes = con.getContentLength();
							if ( tmpBytes < 1000 )
							{
								System.out.println(
									" File <"
										+ file
										+ "> didn't match minimum size");
								serverPaths.remove(
									serverPaths.size() - 1);
								sigPaths.remove(
									sigPaths.size() - 1);
								clientPaths.remove(
									clientPaths.size() - 1);
								tmpPaths.remove(tmpPaths.size() - 1);
								continue;
							}
							else
								totalBytes += tmpBytes;
							counter++;

						}

						// One signature slot for each file kept after the size check.
						signatures = new byte[sigPaths.size()][];

						// Set only now, so the time spent on size queries doesn't count toward the
						// remaining-time rate.
						timestamp = System.currentTimeMillis();
						int cByte = 0;
						for ( int i = 0; i < serverPaths.size(); i++ )
						{
							File tmpFile =
								new File(
									tmpPaths
										.elementAt(i)
										.toString());
							if ( !tmpFile.exists() )
							{
								tmpFile.createNewFile();
							}
							tmpFile.deleteOnExit();

							URL inURL =
								new URL(
									serverPaths
										.elementAt(i)
										.toString());
							try (FileOutputStream fout =
									new FileOutputStream(
										tmpFile);
								InputStream inStream =
									inURL.openStream())
							{
								// Copies one byte at a time so dloaded advances per byte for the
								// progress thread to read.
								while ( true )
								{
									cByte = inStream.read();
									if ( cByte == -1 )
										break;
									fout.write(cByte);
									dloaded++;
								}
							}
							// signature nach Download
							URL sigURL = new URL(sigPaths.elementAt(i).toString());
							URLConnection con = sigURL.openConnection();
							int sigBytes = con.getContentLength();
							InputStream sigStream = sigURL.openStream();
							// A negative content length means the size is unknown, so the whole
							// stream is read. Otherwise exactly that many bytes are read.
							if ( sigBytes < 0 )
								signatures[i] = sigStream.readAllBytes();
							else
							{
								signatures[i] = new byte[sigBytes];
								sigStream.readNBytes(signatures[i], 0, sigBytes);
							}
							sigStream.close();
						}
					}
					catch ( Exception exc )
					{
						exc.printStackTrace();
						errorMessage = res.getString("ERROR.SERVER"); //$NON-NLS-1$
						displayMask6();
						return;
					}
					// Setzen des Flags
					finally
					{
						// Set in finally so the progress thread stops even when the download
						// fails.
						fin_download = true;
					}

					// Kurze Pause
					try
					{
						// The pause lets the progress thread show 100 % before the installation
						// box appears.
						Thread.sleep(1500);
					}
					catch ( Exception exc )
					{}
				}

				// Dateisystem-Operationen beim Erhalten einer Zip-Datei
				else
				{
					// Local mode extracts each listed entry: the server part of an entry names the
					// archive entry, and the client part names the destination.
					try (ZipFile zipFile =
							new ZipFile(updateFile))
					{

					    ZipEntry entry;

						StringTokenizer tokenizer =
							new StringTokenizer(filelist, ";");
						signatures = new byte[tokenizer.countTokens()][];

						int counter = 0;
						while ( tokenizer.hasMoreTokens() )
						{
							String file = tokenizer.nextToken();
							// Dateinamen auf Server
							String serverPath =
								file.substring(
									file.indexOf('<') + 1,
									file.indexOf('>'));
							// Dateinamen auf Client
							file = file.substring(file.indexOf('>') + 1);
							String clientPath =
								file.substring(
									file.indexOf('<') + 1,
									file.indexOf('>'));
							clientPaths.add(localPath + clientPath);

							// Temporäre Datei zwischenlagern
							tmpPaths.add(
								localPath
									+ "tmp_"
									+ counter
									+ ".dat");

							File tmpFile =
								new File(
									tmpPaths
										.elementAt(counter)
										.toString());
							if ( !tmpFile.exists() )
								tmpFile.createNewFile();

							tmpFile.deleteOnExit();
							FileOutputStream fout =
								new FileOutputStream(
									tmpFile);

							// Daten auslesen
							entry = zipFile.getEntry(serverPath);
							InputStream inStream =
								zipFile.getInputStream(entry);
							// Puffereinstellungen
							byte[] buffer = new byte[1024];
							int bytesRead = -1;
							while ( true )
							{
								bytesRead = inStream.read(buffer);
								if ( bytesRead == -1 )
									break;
								fout.write(
									buffer,
									0,
									bytesRead);
							}
							inStream.close();
							fout.flush();
							fout.close();

							// Signature lesen und hinzufügen
							ZipEntry sigEntry = new ZipEntry(serverPath + ".sig");
							InputStream in = zipFile.getInputStream(sigEntry);
							byte[] sigBuffer = new byte[32768];
							int sigBytesRead = in.readNBytes(sigBuffer, 0, sigBuffer.length);
							in.close();
							signatures[counter] = new byte[sigBytesRead];
							System.arraycopy(sigBuffer,0,signatures[counter],0,sigBytesRead);
							counter++;
						}
					}
					// beim Öffnen der Datei oder einem Pfad konnte keine
					// Datei gefunden werden
					catch ( Exception exc )
					{
						exc.printStackTrace();
						errorMessage = res.getString("ERROR.FILE"); //$NON-NLS-1$
						displayMask6();
						return;
					}
					finally
					{
						// Stops the progress thread whether extraction worked or not.
						fin_download = true;
					}
				}

				// Installationsbereich anzeigen
				panInstall.setVisible(true);
				main.doLayout();
				// The worker runs outside the event thread, so each step forces an immediate
				// repaint to make the highlight visible at once.
				doPaintImmediately(panInstall);

				// Prüfen der Signaturen
				try
				{
					// The label of the running step gets the highlight colour and turns black when
					// that step is done.
					labCert.setForeground(new Color(0x660000));
					doPaintImmediately(labCert);
					// Erzeugen der öffentlichen Schlüssel
					File pubKeyFile = new File(localPath + "PKEY.dat");
					BufferedReader reader = new BufferedReader(new FileReader(pubKeyFile));
					// PKEY.dat in the base directory holds four decimal integers, one per line,
					// read in the order g, p, q, y. The spec constructor takes them as y, p, q, g.
					BigInteger g = new BigInteger(reader.readLine());
					BigInteger p = new BigInteger(reader.readLine());
					BigInteger q = new BigInteger(reader.readLine());
					BigInteger y = new BigInteger(reader.readLine());
					reader.close();
					DSAPublicKeySpec pubSpec = new DSAPublicKeySpec(y,p,q,g);
					KeyFactory factory = KeyFactory.getInstance("DSA");
					PublicKey pubKey = factory.generatePublic(pubSpec);
					// Each temporary file is read whole and checked with SHA1withDSA against the
					// signature at the same index. A single failed check shows ERROR.CERT before
					// any installed file is touched.
					for ( int i = 0; i < clientPaths.size(); i++ )
					{
						Signature signature = Signature.getInstance("SHA1withDSA");
						signature.initVerify(pubKey);
						String path = tmpPaths.elementAt(i).toString();
						File tmpFile =
							new File(path);
						// File length is cast to int and the whole file is read into one array.
						int size = (int) tmpFile.length();
						byte[] data = new byte[size];
						FileInputStream inStream =
							new FileInputStream(tmpFile);
						inStream.read(data);
						inStream.close();
						signature.update(data);
						if (!signature.verify(signatures[i]))
							throw  new Exception();
					}
					try
					{
						Thread.sleep(500);
					}
					catch ( Exception exc )
					{}
				}
				catch ( Exception exc )
				{
					errorMessage = res.getString("ERROR.CERT"); //$NON-NLS-1$
					displayMask6();
					return;
				}

				try
				{
					labCert.setForeground(Color.black);
					labBackup.setForeground(new Color(0x660000));
					doPaintImmediately(labCert);
					doPaintImmediately(labBackup);
                    // Lesen der Pfade und der zugehörigen Desination
					for ( int i = 0; i < clientPaths.size(); i++ )
					{
						// Backup pass. Every target must lie inside the base directory and must
						// not be named PKEY.dat or upconfig.txt in any case, because those hold
						// the verification key and the configuration. An existing target is copied
						// to its path with "~" appended. A rejected path ends the step with
						// ERROR.INSTALL before any file is installed.
						String path = clientPaths.elementAt(i).toString();
                        File srcFile = new File(path);

                        // Überprüfe, ob Pfad mit Arbeitsverzeichnis beginnt
                        if (!isInBase(srcFile))
                        {
	                        System.out.println("file Path: "+srcFile.getAbsolutePath());
	                        System.out.println("area Path: "+localPath);
	                        throw new IOException("not in target directory");
						}

						if (srcFile.getName().equalsIgnoreCase("PKEY.dat") || srcFile.getName().equalsIgnoreCase("upconfig.txt"))
						{
							System.out
								.println(
									" File <"
										+ srcFile.getName()
										+ "> überschreibt geschützte Datei");
							throw new IOException("Geschützte Datei wird überschrieben");
						}

						if ( srcFile.exists() )
						{
							File backFile =
								new File(
									path + "~");
							if ( backFile.exists() )
								backFile.createNewFile();
							FileInputStream streamIn =
								new FileInputStream(srcFile);
							FileOutputStream streamOut =
								new FileOutputStream(backFile);
							byte[] buffer = new byte[1024];
							int bytesRead = -1;
							while ( true )
							{
								bytesRead = streamIn.read(buffer);
								if ( bytesRead == -1 )
									break;

								streamOut.write(
									buffer,
									0,
									bytesRead);
							}
							streamIn.close();
							streamOut.flush();
							streamOut.close();
						}
					}

					try
					{
						Thread.sleep(500);
					}
					catch ( Exception exc )
					{}
					labBackup.setForeground(Color.black);
					labInst.setForeground(new Color(0x660000));
					doPaintImmediately(labBackup);
					doPaintImmediately(labInst);
					// Installation
					for ( int i = 0; i < clientPaths.size(); i++ )
					{
						// Install pass. It copies each temporary file over its target and runs
						// only after every target has passed the checks above.
						String path = tmpPaths.elementAt(i).toString();
						File srcFile =
							new File(path);
						if ( srcFile.exists() )
						{
							File tarFile =
								new File(
									clientPaths
										.elementAt(i)
										.toString());
							if ( tarFile.exists() )
								tarFile.createNewFile();
							FileInputStream streamIn =
								new FileInputStream(srcFile);
							FileOutputStream streamOut =
								new FileOutputStream(tarFile);
							byte[] buffer = new byte[1024];
							int bytesRead = -1;
							while ( true )
							{
								bytesRead = streamIn.read(buffer);
								if ( bytesRead == -1 )
									break;

								streamOut.write(
									buffer,
									0,
									bytesRead);
							}
							streamIn.close();
							streamOut.flush();
							streamOut.close();
						}
					}
				}
				catch ( Exception exc )
				{
					exc.printStackTrace();
					errorMessage = res.getString("ERROR.INSTALL"); //$NON-NLS-1$
					displayMask6();
					return;
				}
				// Kurze Pause
				try
				{
					Thread.sleep(1000);
				}
				catch ( Exception exc )
				{}
				// Reached only when verification, backup and installation all succeeded.
				displayMask5();
			}
		};
		thread.setPriority(3);
		thread.start();

		// Dies Übernehmen die Progressbar und die Labels
		Thread graphUpdater = new Thread()
		{
			// Polls once a second until fin_download is set. For example, 250,000 of 1,000,000
			// bytes shows "250 KB / 1000 KB" and 25 %. In local mode totalBytes stays 0, so
			// nothing is written before the flag.
			public void run()
			{
				while ( !fin_download )
				{
					if ( totalBytes != 0L )
					{
						labStatus.setText(
							(dloaded / 1000)
								+ " KB / "
								+ (totalBytes / 1000)
								+ " KB");
						long proc =
							(dloaded * 100) / totalBytes;
						progressBar.setValue((int) proc);
						progressBar.setString(proc + "%");
						if ( timestamp != 0L && dloaded != 0L )
						{
							// Berechnung der verbleibenden Zeit
							long cTime =
								System.currentTimeMillis();
							long diff = cTime - timestamp;
							// Remaining time appears only after 5 seconds of copying,
							// extrapolating the rate so far. For example, 10,000 ms for 250,000
							// bytes leaves 750,000 bytes times 0.04 ms, which is 30,000 ms, shown
							// as "0 Min 30 Sec".
							if ( diff > 5000L )
							{
								double rem =
									((double) diff / dloaded)
										* (totalBytes - dloaded);
								rem = rem / 1000;
								labTime.setText(
									((int) rem / 60) + " Min " + ((int) rem % 60) + " Sec");
							}

						}
					}
					try
					{
						Thread.sleep(1000);
					}
					catch ( Exception exc )
					{}
				}
				// Once the flag is set, the bar is forced to 100 and both labels show MSG.FINISH,
				// in local mode and after a failure too.
				progressBar.setValue(100);
				progressBar.setString("100 %"); //$NON-NLS-1$
				labStatus.setText(
					res.getString("MSG.FINISH")); //$NON-NLS-1$
				labTime.setText(
					res.getString("MSG.FINISH")); //$NON-NLS-1$
			}
		};
		graphUpdater.start();
	}

	/**
	 * Erstellt die Maske 5, welche mitteilt, dass die Installation des Updates
	 * fehlerfrei abgeschlossen wurde. Diese Methode sollte deshalb nur von der
	 * displayMask4() aufgerufen werden.
	 */
	final void displayMask5()
	{
		// Same finish button as displayMask2: command "-1" exits, and Cancel is hidden.
		btnContinue.setEnabled(true);
		btnContinue.setText(res.getString("BTN.FIN")); //$NON-NLS-1$
		btnContinue.setToolTipText(
			res.getString("BTN.FIN.TT")); //$NON-NLS-1$
		btnContinue.setIcon(null);
		btnContinue.setActionCommand("-1");
		btnCancel.setVisible(false);

		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));

		JLabel labTitle =
			new JLabel(
				res.getString("FINISH.TITLE")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		panDisplay.add(labTitle);
		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		Object[] args = new Object[]{appName};
		JLabel dummy = new JLabel(MessageFormat.format(res.getString("FINISH.TEXT"), args));
		dummy.setFont(fontText);
		panDisplay.add(dummy);
		panDisplay.add(Box.createVerticalGlue());

		dummy =
			new JLabel(res.getString("FINISH.TEXT2")); //$NON-NLS-1$
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		doLayout();
		main.revalidate();
	}

	/**
	 * Erstellt die Maske 6, welche über Fehler während des Download-Vorganges
	 * informiert. Diese Maske kann von jeder Stelle aufgerufen werden
	 */
	final void displayMask6()
	{
		// Called from either background thread or from case 6. It shows errorMessage between fixed
		// texts and leaves only the finish button.
		btnContinue.setEnabled(true);
		btnContinue.setText(
			res.getString("BTN.FIN")); //$NON-NLS-1$
		btnContinue.setToolTipText(
			res.getString("BTN.FIN.TT")); //$NON-NLS-1$
		btnContinue.setIcon(null);
		btnContinue.setActionCommand("-1");
		btnCancel.setVisible(false);

		JPanel panDisplay = new JPanel();
		panDisplay.setLayout(new BoxLayout(panDisplay, BoxLayout.Y_AXIS));
		panDisplay
			.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 0));
		JLabel labTitle =
			new JLabel(
				res.getString("PANERROR.TITLE")); //$NON-NLS-1$
		labTitle.setFont(fontTitle);
		panDisplay.add(labTitle);
		panDisplay.add(Box.createRigidArea(new Dimension(0, 20)));

		JLabel dummy =
			new JLabel(
				res.getString("PANERROR.TEXT")); //$NON-NLS-1$
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 5)));

		dummy = new JLabel(errorMessage);
		dummy.setFont(fontLabel);
		dummy.setForeground(new Color(0x660000));
		panDisplay.add(dummy);

		panDisplay.add(Box.createRigidArea(new Dimension(0, 5)));

		dummy =
			new JLabel(
				res.getString("PANERROR.TEXT2")); //$NON-NLS-1$
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		panDisplay.add(Box.createVerticalGlue());

		dummy =
			new JLabel(
				res.getString("PANERROR.TEXT3")); //$NON-NLS-1$
		dummy.setFont(fontText);
		panDisplay.add(dummy);

		main.remove(2);
		main.add(panDisplay, BorderLayout.CENTER);
		doLayout();

		main.revalidate();
	}

	/**
	 * Icons are loaded as resources relative to this class's package. A missing resource makes
	 * getResource return null.
	 */
	public ImageIcon getIcon( String id )
	{
		return  new ImageIcon(getClass().getResource(id));
	}

	/**
	 * Asks with the localized yes and no labels. Only yes ends the program, with status 1. Any
	 * other answer, including closing the dialog, lets the update go on.
	 */
	public void initExit()
	{
		String[] options =
			new String[]
			{
				res.getString("OPTION.YES"),
				res.getString("OPTION.NO")};
		int option =
			JOptionPane.showOptionDialog(
				this,
				res.getString("CANCEL.QUESTION"),
				res.getString("CANCEL.TITLE"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[0]);
		// Wenn nein gewählt wurde, soll diese Methode nicht
		// ausgeführt werden
		if ( option != JOptionPane.YES_OPTION )
			return;
		System.exit(1);
	}

	/**
	 * Cancel always goes through initExit. Continue dispatches on its action command: -1 exits
	 * with status 0, 1 checks the chosen source and starts the search, 4 starts download and
	 * installation, and 5 and 6 show those screens.
	 */
	public void actionPerformed( ActionEvent actionEvent ) {
		if ( actionEvent.getSource() == btnCancel )
		{
			initExit();
			return;
		}
		else if ( actionEvent.getSource() == btnContinue )
		{

			switch ( Integer.parseInt(actionEvent.getActionCommand()) )
			{
				/* Beenden der Anwendung */
				case -1 :
					{
						System.exit(0);
						break;
					}

				case 1 :
					// File mode requires the text field to name an existing file. Otherwise an
					// error dialog appears and the first screen stays.
					if ( rbtnFile.isSelected() )
					{
						try
						{
							updateFile =
								new File(
									txtLocation.getText());
							if ( !updateFile.exists() )
								throw new Exception();
						}
						catch ( Exception exc )
						{
							// Dateiname wird angezeigt
							JOptionPane.showMessageDialog(
								this,
								res.getString("MSG.FILENOTFOUND"),
								res.getString("MSG.ERRORTITLE"),
								JOptionPane.ERROR_MESSAGE);
							return;
						}
						mode = modLOC;
					}
					else
						mode = modWEB;
					displayMask1();
					break;

				case 4 :
					displayMask4();
					break;
				case 5 :
					displayMask5();
					break;
				/* Anzeigen der Fehlermeldungs-Maske */
				case 6 :
					displayMask6();
					break;
			}
		}
	}

	// Methode, welche eine Datei aus einem InputStream die Files schreibt
	final void copyToDisk( InputStream in, String targetPath )
		throws Exception
	{

		// Copies the stream byte by byte into targetPath, creating the file if needed and marking
		// it for deletion when the JVM exits. It also closes the input stream.
		File file = new File(targetPath);
		if ( !file.exists() )
			file.createNewFile();
		FileOutputStream fout = new FileOutputStream(file);
		file.deleteOnExit();
		while ( true )
		{
			int cint = in.read();
			if ( cint == -1 )
			{
				break;
			}
			fout.write(cint);
		}
		in.close();
		fout.flush();
		fout.close();
	}


	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The base gets a
	 * trailing separator so that a base of /opt/app doesn't accept /opt/app2/x.
	 */
	private boolean isInBase( File file )
		throws IOException
	{
		String basePath = new File(localPath).getCanonicalPath();
		if ( !basePath.endsWith(File.separator) )
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	final void doPaintImmediately( JComponent comp )
	{
		// paintImmediately takes coordinates local to the component, so the bounds are moved to
		// the origin and only their size is kept.
		Rectangle rc = comp.getBounds();
		rc.x = 0;
		rc.y = 0;
		comp.paintImmediately(rc);
	}
}
