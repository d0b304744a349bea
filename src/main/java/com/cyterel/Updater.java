package com.cyterel;

import com.cyterel.config.UpdateManifest;
import com.cyterel.task.DownloadTask;
import com.cyterel.task.UpdateTask;
import com.cyterel.task.ZipUpdateTask;
import com.obrebex.Application;
import com.obrebex.engine.AppContext;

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
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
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
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class Updater extends JFrame implements ActionListener
{
  // Mode constants
  private static final int MODE_DOWNLOAD = 1;
  private static final int MODE_LOCAL = 2;
  
  // Application members
  private int mode = MODE_DOWNLOAD;
  private ResourceBundle bundle;
  private String installDir;
  
  // User members
  String appName;
  String baseUrl;
  String latestVersion;
  private int localVersion;
  private String releaseDate;
  int remoteVersion;
  String licenseKey;
  URL releaseNotesUrl;
  String fileList;
  String errorMessage;

  // Font members
  private Font headingFont = new Font(decrypt(""), Font.BOLD, 14);
  private Font subheadingFont = new Font(decrypt(""), Font.BOLD, 12);
  private Font bodyFont = new Font(decrypt(""), Font.PLAIN, 12);

  // File members
  private ZipFile localArchive;
  private UpdateManifest settings;
  private UpdateTask task;
  
  // Screen components
  private JPanel contentPanel;
  private JButton cancelButton;
  private JButton actionButton;
  private JRadioButton defaultOptionButton;
  private JRadioButton customPathButton;
  private JTextField pathField;
  private JButton browseButton;
  private JProgressBar progressBar;
  private JLabel elapsedLabel;
  private JLabel remainingLabel;
  private JPanel checkPanel;
  private JLabel checkLabelOne;
  private JLabel checkLabelTwo;
  private JLabel checkLabelThree;

  // Dynamic members
  private boolean finished = false;
  private long totalBytes = 0;
  private long bytesReceived = 0;
  private long startTime = 0;  
  
  // Debug mode
  public static boolean testMode = false;
  
  /*
   * Updater constructor
   *
   */
  public Updater(String[] args)
  {
    super();
    boolean isDebug = testMode;
      
    // Disable default 'X' button
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    
    // Load the i18n resource file
    bundle = ResourceBundle.getBundle(decrypt(""), new Locale(decrypt(""), decrypt("")));
    
    // First argument specifies the installation directory
    installDir = args[0].trim() + File.separator;

    // Read user configuration file
    Properties props = new Properties();
    
    try
    {
      props.load(new FileInputStream(installDir + decrypt("")));
      appName = props.get(decrypt("")).toString();
      baseUrl = props.get(decrypt("")).toString();
      latestVersion = props.get(decrypt("")).toString();
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(this, decrypt(""));
      System.exit(0);
    }

    // Read application settings
    settings = new UpdateManifest(installDir);
    
    // Optional second argument specifies update archive to use locally
    if (args.length == 2)
    {
      try
      {
        localArchive = new ZipFile(new File(args[1].trim()));
        mode = MODE_LOCAL;
      }
      catch(Exception ex)
      {
        localArchive = null;
      }
    }

    // Set local version
    localVersion = settings.getVersion();
    releaseDate = settings.getName();
    
    // Build user interface
    buildUi();

    // Set frame title and icon
    Object[] args1 = { appName };
    setTitle(MessageFormat.format(bundle.getString(decrypt("")),args1));
    setIconImage(loadIcon(decrypt("")).getImage());
    
    // Size and center
    setSize(640,425);
    setLocation((getToolkit().getScreenSize().width - getSize().width) / 2,(getToolkit().getScreenSize().height - getSize().height) / 2);
    
    // Show
    show();
    
    // Launch immediately if mode is 'local'
    if (mode == MODE_LOCAL)
      startUpdate();
    
    // Swap debug mode if desired
    if (isDebug)
      AppContext.debugEnabled = !AppContext.debugEnabled;
  }
  
  /*
   * Build the user interface
   *
   */
  private void buildUi()
  {
    // Set up the content pane
    contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
    
    // Set up the 'action' panel
    JPanel actionPanel = new JPanel(new GridLayout(1,5,5,5));
    actionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,0,0,0,Color.darkGray),BorderFactory.createEmptyBorder(5,0,0,0)));
    
    // Add empty labels to force buttons to right-side of panel
    actionPanel.add(new JLabel(""));
    actionPanel.add(new JLabel(""));
    actionPanel.add(new JLabel(""));
    
    // Add the cancel button
    cancelButton = new JButton(bundle.getString(decrypt("")),loadIcon(decrypt("")));
    cancelButton.setToolTipText(bundle.getString(decrypt("")));
    cancelButton.addActionListener(this);
    actionPanel.add(cancelButton);
    
    // Add the 'action' button
    actionButton = new JButton(bundle.getString(decrypt("")),loadIcon(decrypt("")));
    actionButton.setToolTipText(bundle.getString(decrypt("")));
    actionButton.setHorizontalTextPosition(JButton.LEADING);
    actionButton.addActionListener(this);
    actionPanel.add(actionButton);
    
    // Add action panel to content pane
    contentPanel.add(actionPanel,decrypt(""));
    
    // Add the image label
    JLabel screenShot = new JLabel(loadIcon(decrypt("")));
    screenShot.setBorder(BorderFactory.createLineBorder(Color.black,1));
    contentPanel.add(screenShot,decrypt(""));
    
    // Set up the intro panel
    JPanel introPanel = new JPanel();
    introPanel.setLayout(new BoxLayout(introPanel,BoxLayout.Y_AXIS));
    introPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));
    
    // Add the title label
    Object[] args1 = { appName };
    JLabel titleLabel = new JLabel(MessageFormat.format(bundle.getString(decrypt("")),args1));
    titleLabel.setFont(headingFont);
    titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    introPanel.add(titleLabel);
    
    // Add struts
    introPanel.add(Box.createRigidArea(new Dimension(0,24)));
    
    // Add the intro text
    JLabel introLabel = new JLabel(MessageFormat.format(bundle.getString(decrypt("")),args1));
    introLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    introPanel.add(introLabel);

    // Add struts
    introPanel.add(Box.createRigidArea(new Dimension(0,12)));
    
    // Add the path label
    JLabel pathLabel = new JLabel(bundle.getString(decrypt("")));
    pathLabel.setFont(subheadingFont);
    pathLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    introPanel.add(pathLabel);
     
    // Add struts
    introPanel.add(Box.createRigidArea(new Dimension(0,6)));
    
    // Add the button group
    ButtonGroup pathGroup = new ButtonGroup();
    
    // Add the default option
    defaultOptionButton = new JRadioButton(bundle.getString(decrypt("")));
    defaultOptionButton.setSelected(true);
    defaultOptionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    pathGroup.add(defaultOptionButton);
    introPanel.add(defaultOptionButton);
    
    // Add struts
    introPanel.add(Box.createRigidArea(new Dimension(6,6)));

    // Set up the custom path panel
    JPanel customPathPanel = new JPanel();
    customPathPanel.setLayout(new BoxLayout(customPathPanel,BoxLayout.X_AXIS));
    
    // Add the custom path radio button
    customPathButton = new JRadioButton(bundle.getString(decrypt("")));
    customPathButton.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        boolean selected = customPathButton.isSelected();
        pathField.setEnabled(selected);
        browseButton.setEnabled(selected);
      }
    });
    pathGroup.add(customPathButton);
    customPathPanel.add(customPathButton);
    
    // Add struts
    customPathPanel.add(Box.createRigidArea(new Dimension(6,0)));
    
    // Add the 'path' text field
    pathField = new JTextField();
    pathField.setEnabled(false);
    customPathPanel.add(pathField);
    
    // Add struts
    customPathPanel.add(Box.createRigidArea(new Dimension(6,0)));
    
    // Add the 'browse' button
    browseButton = new JButton(bundle.getString(decrypt("")));
    browseButton.setToolTipText(bundle.getString(decrypt("")));
    browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
       chooseFile();
      }
    });
    browseButton.setEnabled(false);
    customPathPanel.add(browseButton);

    // Add the custom path panel to the intro panel
    customPathPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    customPathPanel.setMaximumSize(new Dimension(customPathPanel.getMaximumSize().width,customPathPanel.getPreferredSize().height));
    introPanel.add(customPathPanel);
    
    // Add glue
    introPanel.add(Box.createVerticalGlue());
    
    // Add the intro panel to the content pane
    contentPanel.add(introPanel,decrypt(""));

    // Set default 'command'
    actionButton.setActionCommand("");
    
    // Add the content pane
    setContentPane(contentPanel);
  }
  
  /*
   * Callback for the 'browse' button
   *
   */
  private void chooseFile()
  {
    // Build file chooser
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.addChoosableFileFilter(new ExtensionFileFilter(bundle.getString(decrypt("")) + decrypt(""),decrypt("")));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    fileChooser.setAcceptAllFileFilterUsed(false);
 
    // Bomb out on cancel
    if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
      return;
    
    // Do we have a file?
    File path = fileChooser.getSelectedFile();
    
    if (!path.exists())
      return;
    
    // Apply file to path text field
    pathField.setText(path.getAbsolutePath());
  }

  /*
   * Initiate the update process
   *
   */
  private void startUpdate()
  {
    boolean isDebug = testMode;
    
    // Create the update task
    if (mode == MODE_LOCAL)
      task = new ZipUpdateTask(this,localArchive,settings);

    if (mode != MODE_LOCAL || isDebug)
      task = new DownloadTask(this,baseUrl,settings);
    
    // Disable the 'action' button
    actionButton.setEnabled(false);
    
    // Build instruction panel
    JPanel archLinPanel = new JPanel();
    archLinPanel.setLayout(new BoxLayout(archLinPanel,BoxLayout.Y_AXIS));
    archLinPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel headingLabel = new JLabel(bundle.getString(decrypt("")));
    headingLabel.setFont(headingFont);
    archLinPanel.add(headingLabel);
    
    // Add the struts
    archLinPanel.add(Box.createRigidArea(new Dimension(0,20)));
    
    JLabel messageLabel = new JLabel(bundle.getString(decrypt("")));
    messageLabel.setFont(bodyFont);
    archLinPanel.add(messageLabel);
    
    // Install the panel and update the content pane    
    contentPanel.remove(2);
    contentPanel.add(archLinPanel,decrypt(""));
    contentPanel.doLayout();
    contentPanel.revalidate();
    
    // Kick off the task
    try
    {
      task.execute();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
    // Show the release notes if a newer version is available
    if (localVersion < remoteVersion)
    {
      showReleaseNotes();
      if (!isDebug)
        return;
    }
    
    showCompletePanel();
  }

  /*
   * Generic error handler
   *
   */
  public void showError(Exception ex)
  {
    ex.printStackTrace();

    errorMessage = bundle.getString(decrypt("")) + decrypt("") + ex + "";

    showErrorPanel();
  }

  /*
   * Show the update complete panel
   *
   */
  private void showCompletePanel()
  {
    // Adjust the 'command' button
    actionButton.setEnabled(true);
    actionButton.setText(bundle.getString(decrypt("")));
    actionButton.setToolTipText(bundle.getString(decrypt("")));
    actionButton.setIcon(null);
    actionButton.setActionCommand(decrypt(""));
    
    cancelButton.setVisible(false);
    
    // Build instruction panel
    JPanel archLinPanel = new JPanel();
    archLinPanel.setLayout(new BoxLayout(archLinPanel,BoxLayout.Y_AXIS));
    archLinPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel headingLabel = new JLabel(bundle.getString(decrypt("")));
    headingLabel.setFont(headingFont);
    archLinPanel.add(headingLabel);
    
    // Add the struts
    archLinPanel.add(Box.createRigidArea(new Dimension(0,20)));
    
    // Add the message label
    Object[] args = { appName };
    JLabel messageLabel = new JLabel(MessageFormat.format(bundle.getString(decrypt("")),args));
    messageLabel.setFont(bodyFont);
    archLinPanel.add(messageLabel);
    
    // Add the glue
    archLinPanel.add(Box.createVerticalGlue());
    
    // Add the hint label
    JLabel hintLabel = new JLabel(bundle.getString(decrypt("")));
    hintLabel.setFont(bodyFont);
    archLinPanel.add(hintLabel);
    
    // Install the panel and update the content pane    
    contentPanel.remove(2);
    contentPanel.add(archLinPanel,decrypt(""));
    contentPanel.doLayout();
    contentPanel.revalidate();
  }
  
  /*
   * Show release notes
   *
   */
  private void showReleaseNotes()
  {
    // Enable the 'action' button
    actionButton.setEnabled(true);
    actionButton.setActionCommand("");
    
    // Build instruction panel
    JPanel notesPanel = new JPanel();
    notesPanel.setLayout(new BoxLayout(notesPanel,BoxLayout.Y_AXIS));
    notesPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel releaseLabel = new JLabel(bundle.getString(decrypt("")));
    releaseLabel.setFont(headingFont);
    notesPanel.add(releaseLabel);
    
    // Add the struts
    notesPanel.add(Box.createRigidArea(new Dimension(0,20)));
    
    // Add the intro text
    Object[] args2 = { appName };
    notesPanel.add(new JLabel(MessageFormat.format(bundle.getString(decrypt("")),args2)));
    
    // Add the struts
    notesPanel.add(Box.createRigidArea(new Dimension(0,15)));
    
    // Set up the notes panel
    JPanel notesPanel2 = new JPanel(new BorderLayout(10,15));
    
    // Set up a panel for the release labels
    JPanel notesLabelPanel = new JPanel(new GridLayout(2,2,0,5));
    
    // Add the release date labels
    JLabel dateLabel = new JLabel(bundle.getString(decrypt("")));
    dateLabel.setFont(subheadingFont);
    notesLabelPanel.add(dateLabel );
    
    JLabel dateLabel2 = new JLabel(releaseDate);
    dateLabel2.setFont(bodyFont);
    notesLabelPanel.add(dateLabel2);

    // Add the license key labels
    JLabel keyLabel = new JLabel(bundle.getString(decrypt("")));
    keyLabel.setFont(subheadingFont);
    notesLabelPanel.add(keyLabel);
    
    JLabel keyLabel2 = new JLabel(licenseKey);
    keyLabel2.setFont(bodyFont);
    notesLabelPanel.add(keyLabel2);
    
    // Add the label panel
    notesPanel2.add(notesLabelPanel,decrypt(""));
    
    // Add the release notes pane
    try
    {
      JEditorPane notesPane = new JEditorPane(releaseNotesUrl);
      notesPane.setEditable(false);
      notesPanel2.add(new JScrollPane(notesPane),decrypt(""));
    }
    catch (Exception ex)
    {
      System.out.println(ex);
      ex.printStackTrace();
    }
    
    // Add the release notes panel
    notesPanel2.setAlignmentX(LEFT_ALIGNMENT);
    notesPanel.add(notesPanel2);

    // Add the components to the content pane
    contentPanel.remove(2);
    contentPanel.add(notesPanel,decrypt(""));
    contentPanel.doLayout();
    contentPanel.revalidate();
  }
  
  /*
   * Show a panel indicating progress
   *
   */
  private void showProgressPanel()
  {
    // Disable the 'action' button
    actionButton.setEnabled(false);

    // Build instruction panel
    JPanel progressPanel = new JPanel();
    progressPanel.setLayout(new BoxLayout(progressPanel,BoxLayout.Y_AXIS));
    progressPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel headingLabel = new JLabel(bundle.getString(decrypt("")));
    headingLabel.setFont(headingFont);
    headingLabel.setAlignmentX(LEFT_ALIGNMENT);
    progressPanel.add(headingLabel);
    
    // Add the struts
    progressPanel.add(Box.createRigidArea(new Dimension(0,20)));

    // Set up the progress panel
    JPanel progressPanel2 = new JPanel(new BorderLayout(10,10));
    progressPanel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.darkGray,1),decrypt("") + bundle.getString(decrypt("")) + decrypt("")),BorderFactory.createEmptyBorder(5,5,5,5)));

    // Add and initialize the progress bar
    progressBar = new JProgressBar(0,0,100);
    progressBar.setStringPainted(true);
    progressBar.setString("");
    progressBar.setValue(0);
    progressPanel2.add(progressBar,decrypt(""));

    // Add labels
    JPanel progressPanel3 = new JPanel(new GridLayout(0,1,5,5));
    JLabel elapsedCaption = new JLabel(bundle.getString(decrypt("")));
    elapsedCaption.setFont(subheadingFont);
    progressPanel3.add(elapsedCaption);
    JLabel remainingCaption = new JLabel(bundle.getString(decrypt("")));
    remainingCaption.setFont(subheadingFont);
    progressPanel3.add(remainingCaption);
    progressPanel2.add(progressPanel3,decrypt(""));

    // Add text fields
    JPanel progressPanel4 = new JPanel(new GridLayout(0,1,5,5));
    elapsedLabel = new JLabel();
    elapsedLabel.setFont(bodyFont);
    progressPanel4.add(elapsedLabel);
    remainingLabel = new JLabel();
    remainingLabel.setFont(bodyFont);
    progressPanel4.add(remainingLabel);
    progressPanel2.add(progressPanel4,decrypt(""));

    // Size progress panel
    progressPanel2.setPreferredSize(new Dimension(progressPanel2.getPreferredSize().width,progressPanel2.getMinimumSize().height));
    progressPanel2.setMaximumSize(new Dimension(progressPanel2.getMaximumSize().width,progressPanel2.getMinimumSize().height));
    progressPanel2.setAlignmentX(LEFT_ALIGNMENT);
    
    // If mode is not 'local', show the progress panel
    if (mode != MODE_LOCAL)
    {
      progressPanel.add(progressPanel2);
      progressPanel.add(Box.createRigidArea(new Dimension(0,20)));
    }

    // Add the check labels to the panel
    checkPanel = new JPanel(new GridLayout(0,1,10,10));
    checkPanel.setVisible(false);
    checkPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.darkGray,1),bundle.getString(decrypt(""))),BorderFactory.createEmptyBorder(5,5,5,5)));

    // Add the first check label
    checkLabelOne = new JLabel(bundle.getString(decrypt("")));
    checkLabelOne.setFont(subheadingFont);
    checkLabelOne.setForeground(Color.darkGray);
    checkPanel.add(checkLabelOne);

    // Add the second check label
    checkLabelTwo = new JLabel(bundle.getString(decrypt("")));
    checkLabelTwo.setFont(subheadingFont);
    checkLabelTwo.setForeground(Color.darkGray);
    checkPanel.add(checkLabelTwo);
    
    // Add the third check label
    checkLabelThree = new JLabel(bundle.getString(decrypt("")));
    checkLabelThree.setFont(subheadingFont);
    checkLabelThree.setForeground(Color.darkGray);
    checkPanel.add(checkLabelThree);
    
    // Size check panel
    checkPanel.setPreferredSize(new Dimension(checkPanel.getPreferredSize().width,checkPanel.getMinimumSize().height));
    checkPanel.setMaximumSize(new Dimension(checkPanel.getMaximumSize().width,checkPanel.getMinimumSize().height));
    checkPanel.setAlignmentX(LEFT_ALIGNMENT);
    
    // Add the check panel to the content pane
    progressPanel.add(checkPanel);

    // Add the glue
    progressPanel.add(Box.createVerticalGlue());

    // Install the panel and update the content pane    
    contentPanel.remove(2);
    contentPanel.add(progressPanel,decrypt(""));
    contentPanel.doLayout();
    contentPanel.revalidate();

    // Create a thread to manage checks
    Thread fileThread = new Thread()
    {
      public void run()
      {
        boolean isDebug = testMode;
        
        // Current download file
        int downloadFile;
        
        // Lists of signature files, download filenames and actual filenames
        byte[][] signatures = null;
        Vector downloadFiles = new Vector();
        Vector actualFiles = new Vector();
        
        // First file index of the backup and apply steps
        int backupStart = 0;
        int applyStart = 0;
        
        prepareStage:
        {
          fetchStage:
          {
            if(mode == MODE_DOWNLOAD)
            {
              // Load preferences
              try
              {
                Preferences prefs = Preferences.userRoot().node(decode(""));
                byte[] cipherId = prefs.getByteArray(decode(""),null);
                String browserId = "";
                
                if (cipherId != null)
                  browserId = new String(cipherId).replace('-',' ');
                
                String appVersion = Application.version;
                String licenseKey2 = licenseKey;
                String data = (decode("") + URLEncoder.encode(browserId,decode("")) + "") + (decode("") + URLEncoder.encode(appVersion,decode("")) + "") + (decode("") + URLEncoder.encode(licenseKey2,decode("")));
                
                // Construct data
                data += decode("");
                
                // Send data
                URL url = new URL(decode(""));
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                
                // Set request headers
                conn.setRequestProperty(decode(""),decode(""));
                conn.setRequestProperty(decode(""),"" + data.length());
                
                // Write data
                PrintStream out = new PrintStream(conn.getOutputStream());
                
                out.print(data);
                out.flush();
                
                // Read the response
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                String response = "";
                
                while ((line = in.readLine()) != null)
                {
                  response += line;
                  if (isDebug)
                    break;
                }

                // Check the response once it has been read completely
                if (line == null && Integer.parseInt(response.trim()) == 2)
                {
                  // Update the stored preference
                  System.out.println(decode(""));
                  prefs.putByteArray(decode(""), new String(decode("")).getBytes());
                }
              }
              catch(Exception ex)
              {
              }
              
              
              /************************
               * Download update files
               ************************/
              // Cleared when the download is left early in debug mode
              boolean markFinished = true;
              
              try
              {
                // Parse the file list, retrieve update files and signatures
                Vector updateFiles = new Vector();
                Vector updateSigs = new Vector();
                
                int upFile = 0;
                StringTokenizer tokenizer = new StringTokenizer(fileList,"");
                parseLoop:
                while(true)
                {
                  // Number of signatures to allocate
                  int sigCount;
                  
                  if (tokenizer.hasMoreTokens())
                  {
                    String st = tokenizer.nextToken();
                    
                    // Save current download file name
                    String baseFile = st.substring(st.indexOf('<') + 1, st.indexOf('>'));
                    String upName = baseUrl + baseFile;
                    updateFiles.add(upName);
                    
                    // Save signature
                    updateSigs.add(upName + decode(""));
                    
                    // Parse the real file name
                    st = st.substring(st.indexOf('>') + 1);
                    String shortName = st.substring(st.indexOf('<') + 1, st.indexOf('>'));
                    
                    // Add names to the collections
                    actualFiles.add(installDir + shortName);
                    downloadFiles.add(installDir + decode("") + upFile + decode(""));
                    
                    // Get the file size
                    URL upUrl = new URL(upName);
                    URLConnection conn = upUrl.openConnection();
                    int bSize = conn.getContentLength();
                    sigCount = bSize;
                    
                    if (!isDebug)
                    {
                      // Skip files smaller than 1000 bytes
                      if (bSize < 1000)
                      {
                        System.out.println(decode("") + st + decode(""));
                        
                        // Remove the added information             
                        updateFiles.remove(updateFiles.size() - 1);
                        updateSigs.remove(updateSigs.size() - 1);
                        actualFiles.remove(actualFiles.size() - 1);
                        downloadFiles.remove(downloadFiles.size() - 1);
                        
                        if (!isDebug)
                          continue;
                      }
                      
                      // Done
                      totalBytes += bSize;
                      upFile += 1;
                      
                      if (!isDebug)
                        continue;
                      
                      sigCount = updateSigs.size();
                    }
                  }
                  else
                    sigCount = updateSigs.size();
                  
                  // Now initialize an array of signatures
                  signatures = new byte[sigCount][];
                  
                  // Store the current time
                  startTime = System.currentTimeMillis();
                  
                  // Download the current files
                  downloadFile = 0;
        
                  while(downloadFile < updateFiles.size())
                  {
                    // Check for prior download
                    File dFile = new File(downloadFiles.elementAt(downloadFile).toString());
                    boolean fileExists = dFile.exists();
                    
                    if (isDebug)
                    {
                      markFinished = false;
                      break parseLoop;
                    }
                    
                    // Create a download file
                    if (!fileExists)
                      dFile.createNewFile();
                    
                    // Delete on exit
                    dFile.deleteOnExit();
                    
                    // Set up an output stream
                    FileOutputStream fileOut = new FileOutputStream(dFile);
                    
                    // Set up an input stream
                    URL binUrl = new URL(updateFiles.elementAt(downloadFile).toString());
                    InputStream binStream = binUrl.openStream();
                    
                    do
                    {
                      int readBuffer = binStream.read();
                      
                      if (readBuffer == -1)
                        break;
                      
                      // Output current byte
                      fileOut.write(readBuffer);
                      bytesReceived += 1;
                    }
                    while (!isDebug);
                    
                    // Close the stream
                    binStream.close();
                    fileOut.flush();
                    fileOut.close();
        
                    // Read signature
                    binUrl = new URL(updateSigs.elementAt(downloadFile).toString());
                    signatures[downloadFile] = new byte[binUrl.openConnection().getContentLength()];
                    InputStream sigStream = binUrl.openStream();
                    sigStream.read(signatures[downloadFile]);
                    sigStream.close();
                    
                    // Done
                    downloadFile += 1;
                    if (isDebug)
                      break;
                  }
                  break;
                }
              }
              catch (Exception ex)
              {
                ex.printStackTrace();
                errorMessage = bundle.getString(decode(""));
                showErrorPanel();
                return;
              }
              finally
              {
                // Signify process complete
                if (markFinished)
                  finished = true;
              }
              
              // Pause to show 'stats'
              try
              {
                Thread.sleep(1500);
                break fetchStage;
              }
              catch (Exception ex)
              {
                // Continue with the local archive in debug mode
                if (!isDebug)
                  break fetchStage;
              }
            }
            
            /****************************
             * Unpack the local archive
             ****************************/
            try
            {
              ZipFile localArchive2 = localArchive;
              // Parse the file list
              StringTokenizer tokenizer2 = new StringTokenizer(fileList,"");
              int localFileCount = tokenizer2.countTokens();
              // Now initialize an array of signatures based on file count
              signatures = new byte[localFileCount][];
              
              // Unzip current files
              downloadFile = 0;

              while(tokenizer2.hasMoreTokens())
              {
                String st = tokenizer2.nextToken();
                
                // Parse the archive entry name
                String localBaseFile = st.substring(st.indexOf('<') + 1, st.indexOf('>'));
                
                // Parse the real file name
                st = st.substring(st.indexOf('>') + 1);
                String localLongName = st.substring(st.indexOf('<') + 1, st.indexOf('>'));
                
                // Add the file to the lists
                actualFiles.add(installDir + localLongName);
                downloadFiles.add(installDir + decode("") + downloadFile + decode(""));
                
                // Check for prior download
                File dFile2 = new File(downloadFiles.elementAt(downloadFile).toString());
                boolean fileExists2 = dFile2.exists();
                
                if (isDebug)
                {
                  applyStart = fileExists2 ? 1 : 0;
                  break prepareStage;
                }
                
                // Create a download file if necessary
                if (!fileExists2)
                  dFile2.createNewFile();
                
                // Delete on exit
                dFile2.deleteOnExit();
                
                // Set up an output stream
                FileOutputStream fileOut2 = new FileOutputStream(dFile2);
     
                // Set up an input stream from the archive entry
                InputStream binStream2 = localArchive2.getInputStream(localArchive2.getEntry(localBaseFile));
                
                // Buffer for file data
                byte[] buffer = new byte[1024];
                int len = -1;
     
                do
                {
                  len = binStream2.read(buffer);
                  
                  if (len == -1)
                    break;
                  
                  // Output current buffer
                  fileOut2.write(buffer, 0, len);
                }
                while (!isDebug);
    
                // Close the stream
                binStream2.close();
                fileOut2.flush();
                fileOut2.close();
    
                // Read signature
                binStream2 = localArchive2.getInputStream(new ZipEntry(localBaseFile + decode("")));
                byte[] sigBuffer = new byte[32768];
                len = binStream2.read(sigBuffer);
                binStream2.close();
                  
                // Copy to signature array
                signatures[downloadFile] = new byte[len];
                System.arraycopy(sigBuffer, 0, signatures[downloadFile], 0, len);
                
                // Done
                downloadFile += 1;
                if (isDebug)
                  break;
              }
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
              errorMessage = bundle.getString(decode(""));
              showErrorPanel();
              return;
            }
          }
          
          // Show the check panel
          checkPanel.setVisible(true);
          contentPanel.doLayout();
          repaintComponent(checkPanel);
          
          
          /************************************
           * Verify signatures of unzipped files
           ************************************/
          verifyStage:
          {
            try
            {
              // Highlight the first check label
              checkLabelOne.setForeground(new Color(0x660000));
              repaintComponent(checkLabelOne);
              
              // Load the public key
              PublicKey publicKey = loadPublicKey();
      
              // Verify all files using public key and unique signatures
              int verifyFile = 0;

              while(verifyFile < actualFiles.size())
              {
                // Instantiate the Signature
                Signature sig = Signature.getInstance(decode(""));
                sig.initVerify(publicKey);
                
                // Read the current file
                String currVerifyFile = downloadFiles.elementAt(verifyFile).toString();
                File currFile = new File(currVerifyFile);
                byte[] currBuffer = new byte[(int)currFile.length()];
                FileInputStream fIn = new FileInputStream(currFile);
                fIn.read(currBuffer);
                fIn.close();
                
                // Supply the current file's signature verification with file data
                sig.update(currBuffer);
                
                // Verify
                boolean pass = sig.verify(signatures[verifyFile]);
                
                if (isDebug)
                {
                  backupStart = pass ? 1 : 0;
                  break verifyStage;
                }
                
                if(!pass)
                  throw new Exception();
                
                // Done
                verifyFile += 1;
                if (!isDebug)
                  continue;
              }
              
              // Artificial pause
              try
              {
                Thread.sleep(500);
              }
              catch (Exception ex)
              {
              }
            }
            catch (Exception ex)
            {
              errorMessage = bundle.getString(decode(""));
              showErrorPanel();
              return;
            }
            
            try
            {
              // Highlight the second check label
              checkLabelOne.setForeground(Color.black);
              checkLabelTwo.setForeground(new Color(0x660000));
              repaintComponent(checkLabelOne);
              repaintComponent(checkLabelTwo);
            }
            catch (Exception ex)
            {
              ex.printStackTrace();
              errorMessage = bundle.getString(decode(""));
              showErrorPanel();
              return;
            }
          }
          
          try
          {
            // Copy all existing files to produce backup files
            int backupFile = backupStart;

            while(backupFile < actualFiles.size())
            {
              // Check for prior file
              String currBakupFile = actualFiles.elementAt(backupFile).toString();
              File impFile = new File(currBakupFile);
    
              // Safety check - ensure the file lies in the installation directory
              boolean isSafe = isInsideInstallDir(impFile);
              
              if (isDebug)
              {
                applyStart = isSafe ? 1 : 0;
                break prepareStage;
              }
    
              if (!isSafe)
              {
                System.out.println(decode("") + impFile.getAbsolutePath());
                System.out.println(decode("") + installDir);
                throw new IOException(decode(""));
              }
              // Reject the two excluded file names
              else if (impFile.getName().equalsIgnoreCase(decode("")) || 
                  impFile.getName().equalsIgnoreCase(decode("")))
              {
                System.out.println(decode("") + impFile.getName() +  decode(""));
                throw new IOException(decode(""));
              }
              else if (impFile.exists())
              {
                // Create a backup file
                File bakupFile = new File(currBakupFile + "");
                if (bakupFile.exists())
                  bakupFile.createNewFile();
    
                FileInputStream inS = new FileInputStream(impFile);
                FileOutputStream outS = new FileOutputStream(bakupFile);
                
                //Copy data
                byte[] copyBuffer = new byte[1024];
                int len = -1;
                
                do
                {
                  len = inS.read(copyBuffer);
                  
                  if (len == -1)
                    break;
                  
                  outS.write(copyBuffer, 0, len);
                }
                while (!isDebug);
                
                inS.close();
                outS.flush();
                outS.close();
              }
              
              // Done
              backupFile += 1;
              if (!isDebug)
                continue;
            }
            
            // Artificial pause
            try
            {
              Thread.sleep(500);
            }
            catch (Exception ex)
            {
            }
            
            // Highlight the third check label
            checkLabelTwo.setForeground(Color.black);
            checkLabelThree.setForeground(new Color(0x660000));
            repaintComponent(checkLabelTwo);
            repaintComponent(checkLabelThree);
          }
          catch(Exception ex)
          {
            // Show the failure
            ex.printStackTrace();
            errorMessage = bundle.getString(decode(""));
            showErrorPanel();
            return;
          }
        }
        
        applyStage:
        {
          try
          {
            // NOW copy all downloaded files to replace existing files
            int applyIndex = applyStart;

            while(applyIndex < actualFiles.size())
            {
              // Check for prior file
              String currVerifyFile = downloadFiles.elementAt(applyIndex).toString();
              File applyFile = new File(currVerifyFile);
              
              if (isDebug)
                break applyStage;
              
              if (applyFile.exists())
              {
                // Create a release file
                File releaseFile = new File(actualFiles.elementAt(applyIndex).toString());
                if (releaseFile.exists())
                  releaseFile.createNewFile();
    
                FileInputStream inS = new FileInputStream(applyFile);
                FileOutputStream outS = new FileOutputStream(releaseFile);
                
                // Copy data
                byte[] copyBuffer = new byte[1024];
                int len = -1;
                
                do
                {
                  len = inS.read(copyBuffer);
                  
                  if(len == -1)
                    break;
                  
                  // Output current buffer
                  outS.write(copyBuffer, 0, len);
                }
                while(!isDebug);
                
                inS.close();
                outS.flush();
                outS.close();
              }
      
              // Done
              applyIndex += 1;
              if (!isDebug)
                continue;
            }
          }
          catch(Exception ex)
          {
            // Show the failure
            ex.printStackTrace();
            errorMessage = bundle.getString(decode(""));
            showErrorPanel();
            return;
          }
          
          // Wrap up
          try
          {
            Thread.sleep(1000);
          }
          catch (Exception ex)
          {
          }
        }
        
        // Success!
        showFinishedPanel();
      }
      
      private static String decode(String arg)
      {
        char[] charArray = arg.toCharArray();
        int length = charArray.length;
        int index = 0;
        
        // XOR every character with the rotating key
        if (index < length) do
        {
          charArray[index] = (char)(charArray[index] ^ function(index));
          ++index;
        }
        while (index < length);
          
        return new String(charArray);
      }
      
      private static int function(int index)
      {
        switch (index % 5)
        {
          case 0:
            return 34;
            
          case 1:
            return 24;
            
          case 2:
            return 87;
            
          case 3:
            return 111;
            
          default:
            return 82;
            
        }
      }
    
      };
      
      // Run the file thread at a lowered priority
      fileThread.setPriority(3);
      fileThread.start();
      
      // Start action timer
      Thread actionTimer = new Thread()
      {
        public void run()
        {
          
          boolean testFlag = testMode;
          Updater updateObj = Updater.this; 
      
          // Update the progress dialog until we're finished
          
          while (true)
          {
            if (!finished)
            {
              if (testFlag)
                break;
              
              if (updateObj.totalBytes != 0)
              {
                // Set the downloaded size
                elapsedLabel.setText(updateObj.bytesReceived / 1000 + decodeString("") + updateObj.totalBytes / 1000 + decodeString(""));
              
                // Update the progress bar
                long percent = 100 * updateObj.bytesReceived / updateObj.totalBytes;
                  
                progressBar.setValue((int)percent);
                progressBar.setString(percent + "");
                
                if (updateObj.startTime != 0 && updateObj.bytesReceived != 0)
                {
                  long interval = System.currentTimeMillis() - updateObj.startTime;
                  
                  if (interval > 5000)
                  {
                    double remaining = (double)interval / updateObj.bytesReceived * (updateObj.totalBytes - updateObj.bytesReceived) / 1000;
                    remainingLabel.setText((int)remaining / 60 + decodeString("") + (int)remaining % 60 + decodeString(""));
                  }
                }
              }
              
              try
              {
                Thread.sleep(1000);
                continue;
              }
              catch (Exception ex) 
              {
                if (!testFlag)
                  continue;
              }
            }
            
            // Finalize display
            progressBar.setValue(100);
            progressBar.setString(decodeString(""));
            elapsedLabel.setText(bundle.getString(decodeString("")));
            break; 
          }
          
          updateObj.remainingLabel.setText(bundle.getString(decodeString("")));
        }
  
        private static String decodeString(String arg)
        {
          char[] charArray = arg.toCharArray();
          int length = charArray.length;
          int index = 0;
          
          // XOR every character with the rotating key
          if (index < length) do
          {
            charArray[index] = (char)(charArray[index] ^ function(index));
            ++index;
          }
          while (index < length);
            
          return new String(charArray);
        }
        
        private static int function(int index)
        {
          switch (index % 5)
          {
            case 0:
              return 10;
              
            case 1:
              return 58;
              
            case 2:
              return 109;
              
            case 3:
              return 67;
              
            default:
              return 102;
              
          }
        }
      };
      
      // Call for timer
      actionTimer.start();
  }
  
  /*
   * Load public key
   */
  public PublicKey loadPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
  {
    boolean isDebug = testMode;
    
    // Open file
    File keyFile = new File(installDir + decrypt(""));
    BufferedReader br = new BufferedReader(new FileReader(keyFile));

    //Read values
    BigInteger gVal = new BigInteger(br.readLine());
    BigInteger pVal = new BigInteger(br.readLine());
    BigInteger qVal = new BigInteger(br.readLine());
    BigInteger yVal = new BigInteger(br.readLine());

    // Close file
    br.close();
    
    // Generate a key
    DSAPublicKeySpec specKey = new DSAPublicKeySpec(yVal,pVal,qVal,gVal);
    KeyFactory factory = KeyFactory.getInstance(decrypt(""));
    PublicKey pubKey = factory.generatePublic(specKey);
    
    // Check for debug mode
    if (AppContext.debugEnabled)
      testMode = !isDebug;
    
    return pubKey;
  }
    
  /*
   * Show a panel indicating a successful install
   *
   */
  private void showFinishedPanel()
  {
    // Adjust the 'command' button
    actionButton.setEnabled(true);
    actionButton.setText(bundle.getString(decrypt("")));
    actionButton.setToolTipText(bundle.getString(decrypt("")));
    actionButton.setIcon(null);
    actionButton.setActionCommand(decrypt(""));
    
    // Hide the 'cancel' button
    cancelButton.setVisible(false);
    
    // Build instruction panel
    JPanel finishedPanel = new JPanel();
    finishedPanel.setLayout(new BoxLayout(finishedPanel,BoxLayout.Y_AXIS));
    finishedPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel finishedLabel = new JLabel(bundle.getString(decrypt("")));
    finishedLabel.setFont(headingFont);
    finishedPanel.add(finishedLabel);
    
    // Add the struts
    finishedPanel.add(Box.createRigidArea(new Dimension(0,20)));

    // Add the message label
    Object[] args = { appName };
    JLabel messageLabel = new JLabel(MessageFormat.format(bundle.getString(decrypt("")),args));
    messageLabel.setFont(bodyFont);
    finishedPanel.add(messageLabel);
    
    // Add the glue
    finishedPanel.add(Box.createVerticalGlue());
    
    // Add the hint label
    JLabel hintLabel = new JLabel(bundle.getString(decrypt("")));
    hintLabel.setFont(bodyFont);
    finishedPanel.add(hintLabel);
      
    // Update the content pane    
    contentPanel.remove(2);
    contentPanel.add(finishedPanel,decrypt(""));
    doLayout();
    contentPanel.revalidate();
  }

  /*
   * Show a panel indicating a nasty failure
   *
   */
  private void showErrorPanel()
  {
    // Adjust the 'command' button
    actionButton.setEnabled(true);
    actionButton.setText(bundle.getString(decrypt("")));
    actionButton.setToolTipText(bundle.getString(decrypt("")));
    actionButton.setIcon(null);
    actionButton.setActionCommand(decrypt(""));
    
    // Hide the 'cancel' button
    cancelButton.setVisible(false);
    
    // Build 'failure' panel
    JPanel failPanel = new JPanel();
    failPanel.setLayout(new BoxLayout(failPanel,BoxLayout.Y_AXIS));
    failPanel.setBorder(BorderFactory.createEmptyBorder(5,20,5,0));

    // Add the heading label
    JLabel failLabel = new JLabel(bundle.getString(decrypt("")));
    failLabel.setFont(headingFont);
    failPanel.add(failLabel);
    
    // Add the struts
    failPanel.add(Box.createRigidArea(new Dimension(0,20)));

    // Add the error label
    JLabel errorLabel = new JLabel(bundle.getString(decrypt("")));
    errorLabel.setFont(bodyFont);
    failPanel.add(errorLabel);
    
    // Add the struts
    failPanel.add(Box.createRigidArea(new Dimension(0,5)));
    
    // Add the error message
    JLabel typeLabel = new JLabel(errorMessage);
    typeLabel.setFont(subheadingFont);
    typeLabel.setForeground(new Color(0x660000));
    failPanel.add(typeLabel);
    
    // Add the struts
    failPanel.add(Box.createRigidArea(new Dimension(0,5)));
    
    // Add the note label
    JLabel noteLabel = new JLabel(bundle.getString(decrypt("")));
    noteLabel.setFont(bodyFont);
    failPanel.add(noteLabel);
    
    // Add the glue
    failPanel.add(Box.createVerticalGlue());
    
    // Add the hint label
    JLabel hintLabel = new JLabel(bundle.getString(decrypt("")));
    hintLabel.setFont(bodyFont);
    failPanel.add(hintLabel);
      
    // Update the content pane    
    contentPanel.remove(2);
    contentPanel.add(failPanel,decrypt(""));
    doLayout();
    contentPanel.revalidate();
  }

  /*
   * Retrieve the given image resource as an icon
   *
   */
  public ImageIcon loadIcon(String name)
  {
    return new ImageIcon(getClass().getResource(name));
  }
  
  /*
   * Confirm user intentions to exit
   *
   */
  public void confirmExit()
  {
    String[] buttons = new String[] { bundle.getString(decrypt("")), bundle.getString(decrypt("")) };
    
    if (JOptionPane.showOptionDialog(this,bundle.getString(decrypt("")),bundle.getString(decrypt("")),
        JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,buttons,buttons[0]) == JOptionPane.OK_OPTION)
    {
      System.exit(1);
    }
  }
  
  /*
   * Callback for button events
   *
   */
  public void actionPerformed(ActionEvent e)
  {
    boolean testFlag = testMode;
    
    if (e.getSource() == cancelButton)
    {
      confirmExit();
      return;
    }
    
    if (e.getSource() == actionButton)
    {
      switch(Integer.parseInt(e.getActionCommand()))
      {
        // Ignore unknown commands
        default:
          return;
          
        // Start the update
        case 1:
          if (customPathButton.isSelected())
          {
            // Read the update archive
            try
            {
              localArchive = new ZipFile(new File(pathField.getText()));
            }
            catch (Exception ex)
            {
              JOptionPane.showMessageDialog(this,bundle.getString(decrypt("")),bundle.getString(decrypt("")),JOptionPane.ERROR_MESSAGE);
              return;
            }
              
            mode = MODE_LOCAL;
            
            // Change mode if we're debugging
            if (testFlag)
              mode = MODE_DOWNLOAD;
          }
          else
            mode = MODE_DOWNLOAD;
            
          // Begin the update process
          startUpdate();
          
          // Fall through if we're debugging
          if (!testFlag)
            return;

        // Show the progress panel
        case 4:
          showProgressPanel();
          
          // Fall through if we're debugging
          if (!testFlag)
            return;
            
        // Show the finished panel
        case 5:
          showFinishedPanel();

          // Fall through if we're debugging
          if (!testFlag)
            return;

        // Show the error panel
        case 6:
          showErrorPanel();
                
          // Fall through if we're debugging
          if (!testFlag)
            return;

        // Exit
        case -1:
          break;
      }
      
      // Normal exit
        System.exit(0);
    }
  }

  /*
   * Saves an input stream to disk
   *
   */
  private void saveStream(InputStream stream, String filePath) throws Exception
  {
    boolean testFlag = testMode;
    
    // Create the file if necessary
    File saveFile = new File(filePath);

    if (!saveFile.exists())
      saveFile.createNewFile();

    // Create the output stream
    FileOutputStream saveStream = new FileOutputStream(saveFile);
    saveFile.deleteOnExit();
       
    // Copy input stream to output stream
    do
    {
      // Fetch a byte
      int out = stream.read();
      
      if (out == -1)
        break;
      
      saveStream.write(out);
    }
    while (!testFlag);
    
    // Close the streams
    stream.close();
    saveStream.flush();
    saveStream.close();
  }

  /*
   * Refresh a component with the Graphics object
   *
   */
  private void repaintComponent(JComponent comp)
  {
    // Repaint the given component
    Rectangle rect = comp.getBounds();
    rect.x = 0;
    rect.y = 0;
    comp.paintImmediately(rect);
  }

  /*
   * Check whether a file resolves to a location within the installation directory
   *
   */
  private boolean isInsideInstallDir(File file) throws IOException
  {
    String base = new File(installDir).getCanonicalPath();
    if (!base.endsWith(File.separator))
      base += File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

   /*
   * Command line args entry point
   *
   */
  public static void main(String[] args)
  {
    // Exit if there are no arguments
    if (args == null || args.length == 0)
    {
      System.out.println(decrypt(""));
      System.exit(0);
    }
              
    // Set the look-and-feel to the system standard
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception ex)
    {
    }
    
    // Create the updater
    final Updater updateUtil = new Updater(args);
    
    // Add a close listener
    updateUtil.addWindowListener(new WindowAdapter ()
    {
      public void windowClosing(WindowEvent e) { updateUtil.confirmExit(); }
    });
  }

  private static String decrypt(String arg) {
    char[] charArray = arg.toCharArray();
    int length = charArray.length;
    int index = 0;

    // XOR every character with the rotating key
    if (index < length) do {
      charArray[index] = (char) (charArray[index] ^ function(index));
      ++index;
    } while (index < length);

    return new String(charArray);
  }

  private static int function(int index) {
    switch (index % 5) {
      case 0:
        return 21;

      case 1:
        return 40;

      case 2:
        return 5;

      case 3:
        return 98;

      default:
        return 23;

    }
  }
}
