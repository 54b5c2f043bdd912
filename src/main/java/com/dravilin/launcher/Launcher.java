/*
 * Runs at startup to check the installed release against the releases reported by the appliances
 * in an XML config file, then either starts the main application directly or shows a window that
 * lets the user choose a release to patch to. The constructor loads the config, reads the launch
 * command and appliance hosts, and calls checkReleases, which fills availableReleases and
 * errorAppliances and sets updateAvailable. When an update is available, init builds the window,
 * and the Continue button runs Continue on a worker thread. That thread patches from the chosen
 * release's best appliance and then calls launchRB. The main method must parse options before
 * constructing the frame, because the constructor reads the static config name and no-update flag.
 */
package com.dravilin.launcher;

import com.dravilin.util.Helper;
import com.dravilin.util.Release;
import com.dravilin.util.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Launcher extends JFrame {
	/**
	 * Static so that main can replace it with the -config argument before the constructor reads it
	 * in loadConfigFile.
	 */
	private static String configFileName = "rb.xml";

    private static String      logFile = "rb.log";
    private Document          configFile;
    /**
     * Set by the -noupdate option; when true, the constructor skips every appliance check and
     * launches directly.
     */
    public static boolean        bNoLauncherUpdate = false;
    private static final String  DEFAULT_LAUNCH_CMD = "java -Xmx128m -jar data/data.jar";
    private JButton            btClose;
    private JButton            btOK;
    private ButtonGroup        buttonGroup;
    private JTextArea          taMessage;
    private ArrayList          appliances;
    private Release            release;
    /**
     * Set by checkReleases when any reachable appliance reports a different release number or a
     * higher patch number; decides whether the patch window is shown.
     */
    private boolean            updateAvailable;
    /**
     * Command passed to Runtime.exec: the config's exec text, or the default, followed by every
     * launcher argument.
     */
    private String             launchString;
    private Patcher            patcher;
    private boolean            bPatched;
    private JProgressBar       monitor;
    private Timer              timer;
    private String[]           args;

    /**
     * Maps a release number to its ApplianceReleaseWrapper; the insertion order is the order the
     * release rows appear in the window.
     */
    private LinkedHashMap      availableReleases = new LinkedHashMap();
    /**
     * Appliances for which no release could be fetched; they are listed under "Errors" and never
     * offered for patching.
     */
    private LinkedList         errorAppliances = new LinkedList();

    private String highestPatchAppliance;
    private JTable table;
    private JScrollPane tablePane;  


    public Launcher(String args[], Release release){
        super("Tsunami Software Patcher");
        this.args = args;
        this.release = release;


        // Must run first: loadApplianceNames reads configFile, and any load failure exits the
        // process here.
        loadConfigFile();


        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setSize( 500, 375 );
        setResizable(false);
        // Centres the fixed 500x375 frame; on a 1024x768 screen this gives (1024-500)/2 = 262 and
        // (int)(768-375)/2 = 196.
        setLocation( (int) ( screenSize.getWidth()  - getWidth()  ) / 2,
                     (int) ( screenSize.getHeight() - getHeight() ) / 2);
        setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        setIconImage( LauncherTheme.getImage("rbicon.gif") );

        Trace.setLogFile(logFile);
        MetalLookAndFeel.setCurrentTheme(new LauncherTheme());
        loadApplianceNames();

        // No appliances, or -noupdate, skips all network checks and starts the application at
        // once.
        if ( appliances.size() > 0 && ! bNoLauncherUpdate ) {              
            try {
                Trace.info("Found ourselves " + appliances.size() + " appliance(s)");

                // A false result means a launcher update was just installed and the user was told
                // to restart, so the process exits instead of launching.
                if ( checkReleases() ) {
                    if ( updateAvailable ) {
	                    Trace.info("Launching patcher...");
	                    Trace.debug("availableReleases: " + availableReleases);
	                    Trace.debug("errorAppliances: " + errorAppliances);
	                    // Only this branch makes the frame visible; every other branch disposes it
	                    // without showing it.
	                    init();
                    }
                    else {
                    	this.dispose();
                        launchRB();
                    }
                }
                else {
                    this.dispose();
                    System.exit(0);
                }
            }
            catch (Exception e) {
                // A failure here is only logged, so the frame is neither shown nor disposed and
                // nothing is launched.
                Trace.exception(e);
            }
        }
        else {
            this.dispose();
            launchRB();
        }
    }


    /**
     * Leaves configFile non-null on return, because each failure case shows a dialog and exits the
     * process.
     */
    private void loadConfigFile(){
        try {
            SAXBuilder builder = new SAXBuilder(Patcher.SAX_DRIVER_CLASS);
            configFile = builder.build(new FileInputStream(configFileName));
        }
        catch (FileNotFoundException fnfe) {
            Trace.error("Could not find config file: " + configFileName);
            Trace.error("Error encountered: " + fnfe.getMessage());
            JOptionPane.showMessageDialog(this, "Could not find config file: " + configFileName
                    + "! Please place the config file in Relationship Builder root directory", "Config File Error" , JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        catch (IOException ioe) {
            Trace.error("Could not read config file: " + configFileName);
            Trace.error("Error encountered: " + ioe.getMessage());
            JOptionPane.showMessageDialog(this, "Could not read config file: " + configFileName
                    + "!", "Config File Error" , JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        catch (JDOMException jex) {
            Trace.error("Could not parse config file: " + configFileName);
            Trace.error("Config file corrupt: " + jex.getMessage());
            JOptionPane.showMessageDialog(this, "Config File " + configFileName + " is corrupt! Please " +
                    "place a valid config file in Relationship Builder root directory.", "Config File Error" , JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }


    /**
     * Rewrites the config file on disk so that it holds exactly one server/host entry with the
     * given hostname, pretty-printed. It re-reads the file rather than using configFile, and any
     * failure is only logged.
     */
    public void updateConfigFile(String hostname) {
        try {
            Element rootElement = Patcher.loadXMLFromStream(new FileInputStream(configFileName));
            // Drops every existing server element so that the new host is the only one left.
            rootElement.removeChildren("server");

            Element serverElement = new Element("server");
            Element appliance = new Element("host");
            appliance.setText(hostname);
            serverElement.addContent(appliance);

            rootElement.addContent(serverElement);
            
            Format format = Format.getPrettyFormat();
            XMLOutputter outputter = new XMLOutputter(format);
            outputter.output(rootElement.getDocument(), new FileOutputStream(configFileName));
        }
        catch (Exception e) {
            Trace.exception(e);
        }
    }


    /**
     * Fills launchString and appliances from the loaded config. An exception part-way through is
     * only logged, which can leave appliances shorter than the number of server entries, or empty.
     */
    private void loadApplianceNames(){
        appliances = new ArrayList(1);

        try {
            Element rootElement = configFile.getRootElement();
            Element element = rootElement.getChild("exec");
            if(element != null) {
                launchString = element.getText();
            }
            else {
                launchString = DEFAULT_LAUNCH_CMD;
            }


            //pass all parameters that Launcher was called with on to the launched application,
            //since it will ultimately be the one handling them

            StringBuffer params = new StringBuffer();
            for (int i = 0 ; i < args.length ; i++ ) {
                // Each argument gets a leading space, so args {"-config","a.xml"} append " -config
                // a.xml". Options the launcher itself consumed, such as -noupdate, are forwarded
                // too.
                params.append(" " + args[i]);
            }

            launchString = launchString + params.toString();

            String host = null;
            // One appliance entry per server element, in document order; a server without a host
            // child counts as "tsunami".
            for(Iterator it = rootElement.getChildren("server").iterator(); it.hasNext();) {
                host = null;
                element = (Element)it.next();
                if(element  != null) {
                    Element hostElement = element.getChild("host");
                    if(hostElement != null) {
                        host = hostElement.getText();
                    }
                    else {
                        host = "tsunami";
                    }
                }
                appliances.add(host);
            }



        }
        catch (Exception e) {
            Trace.error("Error loading configuration file - " + e.getMessage());
        }
    }



    /**
     * Records the releases found on the appliances listed in the config file
     * and whether any of them offers an update.
     * @return false if a launcher update was installed, true otherwise
     */

    private boolean checkReleases(){
        // Launcher versions are compared as strings with String.compareTo, and the running maximum
        // starts at the installed version.
        String currentLauncherVersion = release.getLauncherVersion();
        Release remoteRelease;
        String launcherHost = null;

        for(Iterator it = appliances.iterator(); it.hasNext();) {
            String applianceName = (String) it.next();
            remoteRelease = Patcher.getApplianceRelease(applianceName);

            // Unreachable appliances are recorded and skipped, so they never affect the launcher
            // version or updateAvailable.
            if (remoteRelease == null) {
            	errorAppliances.add(applianceName);
                continue;
            }

            // Strict less-than keeps the first appliance that reaches the highest launcher version
            // as the download host.
            if ( currentLauncherVersion.compareTo( remoteRelease.getLauncherVersion() ) < 0 ) {
                currentLauncherVersion = remoteRelease.getLauncherVersion();
                launcherHost = applianceName;
            }

            // Every reachable appliance is registered whichever branch runs; the branches differ
            // only in whether updateAvailable is set. For example, installed 5.1 patch 2 against
            // an appliance at 5.1 patch 2 registers it without setting the flag, but 5.1 patch 3
            // or 6.0 sets it.
            if ( release.getReleaseNumber().equals( remoteRelease.getReleaseNumber() ) ) {
                if (release.getPatchNumber().compareTo( remoteRelease.getPatchNumber() ) < 0 ) {
                	registerApplianceRelease(applianceName, remoteRelease);
                	updateAvailable = true;
                }
                else { //Patch Number same - no update
                	registerApplianceRelease(applianceName, remoteRelease);
                }
            }
            else { //Release Number Different
                registerApplianceRelease(applianceName, remoteRelease);
                updateAvailable = true;
            }


        }


        //************ Compare Launcher version ************///
        if ( ! currentLauncherVersion.equals(release.getLauncherVersion()) ) {
            Trace.info("Need to update launcher to: " + currentLauncherVersion);
            patcher = new Patcher(launcherHost);
            ReleaseFile rf = new ReleaseFile("Launcher", "rb.jar", "data/rb.jar", null);
            patcher.updateFile(rf);
            // If the launcher download fails, checking continues as if no launcher update had been
            // found.
            if (patcher.isError()) {
                return true;
            }
            Trace.info("Launcher updated!");
            JOptionPane.showMessageDialog(this, "A Launcher component update has " +
                    "been installed! Please restart Relationship Builder.", "Update Installed", JOptionPane.INFORMATION_MESSAGE);

            return false;
        }
        //******************************************///

        return true;
    }


    /**
     * Adds the appliance under its release number and keeps the highest patch as the best match.
     * For example, A at 5.1 patch 2, then B at 5.1 patch 3, then C at 6.0 gives 5.1 -> [A, B] with
     * best B, and 6.0 -> [C]. An equal patch number leaves the earlier appliance as the best
     * match.
     */
    private void registerApplianceRelease(String applianceName, Release remoteRelease) {
        String releaseNum = remoteRelease.getReleaseNumber();

        //if release not already registered, register it, but record current appliance
        //otherwise add appliance to record
        if ( availableReleases.containsKey(releaseNum) ) {
        	ApplianceReleaseWrapper apw = (ApplianceReleaseWrapper)availableReleases.get(releaseNum);
            apw.getAppliances().add(applianceName);

            if (apw.getBestMatchRelease().getPatchNumber().compareTo( remoteRelease.getPatchNumber() ) < 0 ) {
	            apw.setBestMatchRelease(remoteRelease);
	            apw.setBestMatchAppliance(applianceName);
            }
        }
        else {
            ArrayList applianceList = new ArrayList();
            applianceList.add(applianceName);

            ApplianceReleaseWrapper new_apw = new ApplianceReleaseWrapper(applianceList, remoteRelease, applianceName);
            availableReleases.put(releaseNum, new_apw);
        }
    }



    /**
     * Builds and shows the patch-selection window; Continue starts disabled until a release is
     * selected.
     */
    public void init(){
        setIconImage( LauncherTheme.getImage("rbicon.gif") );
        getContentPane().setLayout(new BorderLayout());
        JLabel lMainIcon = new JLabel(LauncherTheme.getImageIcon("patcher_header.gif"));

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panel.add(Box.createRigidArea(new Dimension(50, 0)));
        btClose = new JButton("Cancel");
        btClose.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                dispose();
                // Cancel ends the process without launching the application.
                System.exit(0);
            }
        });
        panel.add(btClose);
        panel.add(Box.createRigidArea(new Dimension(2, 0)));
        btOK = new JButton("Continue");
        btOK.setEnabled(false);
        btOK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                process();
            }
        });
        panel.add(btOK);

        JPanel buttons = new JPanel(new BorderLayout());

        JPanel d1 = new JPanel(new BorderLayout());
        d1.add(new JSeparator(), BorderLayout.CENTER);
        d1.setBorder(BorderFactory.createEmptyBorder(0, 0,10,0));
        buttons.add(d1, BorderLayout.NORTH);
        buttons.add(panel, BorderLayout.CENTER);

        JPanel mainPanel = initMainPanel();
        
        getContentPane().add(lMainIcon, BorderLayout.NORTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setVisible(true);
    }


    /**
     * Lists the release rows under a header and, only when there were unreachable appliances, an
     * error section, all inside one scroll pane.
     */
    private JPanel initMainPanel(){
    	JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        JPanel main = new JPanel();
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

        buttonGroup = new ButtonGroup();

        JPanel availableReleaseLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        availableReleaseLabelPanel.setBackground(new Color(224, 222, 227));
        JLabel availReleases = new JLabel("Available Relationship Builder Releases:",
                LauncherTheme.getImageIcon("patcher_ball_green.gif"), JLabel.CENTER);
        availReleases.setForeground(Color.BLACK);
        availableReleaseLabelPanel.add(availReleases);

        JPanel errorLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        errorLabelPanel.setBackground(new Color(224, 222, 227));
        JLabel errorLabel = new JLabel("Errors:",
                LauncherTheme.getImageIcon("patcher_ball_red.gif"), JLabel.CENTER);
        errorLabel.setForeground(new Color(234, 67, 74));
        errorLabelPanel.add(errorLabel);

        main.add(availableReleaseLabelPanel);
        addReleases(main, buttonGroup);

        if (errorAppliances.size() > 0) {
            main.add(errorLabelPanel);
            addErrorAppliances(main);
        }

        JScrollPane scrollPanel = new JScrollPane(main);
        p.add(scrollPanel, BorderLayout.CENTER);
        return p;
    }



    /**
     * Adds one row per available release, in map order. Each row's radio button carries the
     * release number as its action command, which Continue.run uses to look up the wrapper.
     */
    private void addReleases(JPanel container, ButtonGroup rg) {

        for (Iterator i = availableReleases.keySet().iterator() ; i.hasNext(); ) {
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            panel.setBackground(Color.WHITE);

            final String releaseNum = (String)i.next();

            JPanel radioPanel = new JPanel();
            radioPanel.setBackground(Color.WHITE);
            JRadioButton radioButton = new JRadioButton("");
            radioButton.setActionCommand(releaseNum);
            radioButton.setBackground(Color.WHITE);

            radioButton.addActionListener(new ActionListener() {
            	public void actionPerformed(ActionEvent e) {
            		// Continue is enabled only after the user has picked a release, so the
            		// selection read in Continue.run is never empty.
            		btOK.setEnabled(true);
            	}
            });

            // With exactly one release there is nothing to choose, so it is preselected and
            // Continue is enabled at once.
            if (availableReleases.size() == 1) {
                radioButton.setSelected(true);
                btOK.setEnabled(true);
            }

            radioPanel.add(radioButton);
            panel.add(radioPanel, BorderLayout.WEST);

            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<table width=420>");
            sb.append("<tr>");
            sb.append("<td valign=top><font color=000000 size=3>");
            sb.append("<strong>Release: " + releaseNum + "</strong><br>");

            //does current release number (installed) coincide with the one found on appliance(s)?
            if ( ! release.getReleaseNumber().equals(releaseNum)  ) { //no match
                sb.append("This release is different from what you currently have installed. " +
                        "Upgrading to this release will allow you to connect to appliances listed below in the " +
                        "<i>Compatible with</i> section," +
                        " but will prevent you from connecting to other appliances using different releases.<br>");
            }
            else { //if release number is the same
                Release highPatch = ((ApplianceReleaseWrapper)availableReleases.get(releaseNum)).getBestMatchRelease();

                if (release.getPatchNumber().compareTo( highPatch.getPatchNumber() ) < 0) { //newer patch available
                    sb.append("This release matches what you currently have installed, but a minor " +
                            "update has been found on a compatible registered appliance and will be applied if you continue.<br>");

                }
                else { //patch number same
                    sb.append("This release matches what you currently have installed.<br>");
                }
            }

            // Lists every appliance that reported this release number, in registration order,
            // using the list's default string form.
            sb.append("<strong>Compatible with: </strong>" + ((ApplianceReleaseWrapper)availableReleases.get(releaseNum)).getAppliances());
            sb.append("</font></td>");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</html>");

            JLabel l = new JLabel();
            l.setFont(new Font("Verdana", Font.PLAIN, 12));
            l.setText(sb.toString());
            JPanel cp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            cp.setBackground(Color.WHITE);
            cp.add(l);
            panel.add(cp, BorderLayout.CENTER);

            rg.add(radioButton);
            container.add(panel);
        }
    }


    /**
     * Adds one row with a disabled radio button per unreachable appliance, so those appliances are
     * shown but can never be chosen.
     */
    private void addErrorAppliances(JPanel container){
        for (Iterator i = errorAppliances.iterator() ; i.hasNext() ;) {
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            panel.setBackground(Color.WHITE);

            final String applianceName = (String)i.next();

            JPanel radioPanel = new JPanel();
            radioPanel.setBackground(Color.WHITE);
            JRadioButton radioButton = new JRadioButton("");
            radioButton.setEnabled(false);
            radioButton.setBackground(Color.WHITE);

            radioPanel.add(radioButton);
            panel.add(radioPanel, BorderLayout.WEST);

            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<table width=420>");
            sb.append("<tr>");
            sb.append("<td><font color=000000 size=3>");
            sb.append("<strong>Appliance: " + applianceName + "</strong><br>");
            sb.append("The patcher on this appliance could not be contacted to verify compatibility. " +
                        "You will not be able to connect to this appliance.<br>");
            sb.append("</font></td>");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</html>");

            JLabel l = new JLabel();
            l.setFont(new Font("Verdana", Font.PLAIN, 12));
            l.setText(sb.toString());
            panel.add(l, BorderLayout.CENTER);

            container.add(panel);
        }

        // Shows a placeholder row when the error list is empty.
        if ( errorAppliances.size() == 0 ) {
            final JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            panel.setBackground(Color.WHITE);

            StringBuffer sb = new StringBuffer();
            sb.append("<html>");
            sb.append("<table width=420>");
            sb.append("<tr>");
            sb.append("<td><font color=000000 size=3>");
            sb.append("<i>No Errors were found</i>." + "<br>");
            sb.append("</font></td>");
            sb.append("</tr>");
            sb.append("</table>");
            sb.append("</html>");

            JLabel l = new JLabel();
            l.setFont(new Font("Verdana", Font.PLAIN, 12));
            l.setText(sb.toString());
            panel.add(l, BorderLayout.CENTER);

            container.add(panel);

        }
    }




    /**
     * Patching job started by process on its own thread. It downloads every file of the selected
     * release's best-match release from its best-match appliance, using one shared Patcher, and
     * checks for an error only after all files have been attempted.
     */
    class Continue implements Runnable {
        public void run(){
            String command = buttonGroup.getSelection().getActionCommand();
            ApplianceReleaseWrapper apw = (ApplianceReleaseWrapper)availableReleases.get(command);
            Trace.debug("Highest patch: " + apw.getBestMatchRelease());
            Trace.debug("Highest appliance: " + apw.getBestMatchAppliance());

            Iterator it = apw.getBestMatchRelease().getReleaseFiles().iterator();

            // Files always come from the appliance with the highest patch for this release number,
            // not from whichever appliance the user might know.
            patcher = new Patcher(apw.getBestMatchAppliance());
            while ( it.hasNext() ) {
                ReleaseFile file = (ReleaseFile)it.next();
                patcher.updateFile(file);
            }

            if (patcher.isError()) {
                JOptionPane.showMessageDialog(null, "<html>You cannot continue because the patching " +
                        "process did not complete successfully!<br>" +
                        "Please try again and contact Tsunami Support if the problem persists.</html>",
                        "Patching Problem",JOptionPane.ERROR_MESSAGE);
                // Both buttons are re-enabled so that the user can retry or cancel; the
                // application is not launched after a failed patch.
                btClose.setEnabled(true);
                btOK.setEnabled(true);
            }
            else {
                dispose();
                launchRB();
            }
        }
    }


    /**
     * Both buttons are disabled before the worker starts, so a second click cannot start another
     * run and Cancel cannot exit mid-patch; Continue.run re-enables them only on failure.
     */
    public void process(){
        btClose.setEnabled(false);
        btOK.setEnabled(false);
        new Thread(new Continue()).start();
    }


    /**
     * Starts the application and blocks until it exits, with its output and error streams handed
     * to StreamConsumer threads before waiting. Runtime.exec(String) splits the command on
     * whitespace, so an argument containing spaces arrives as several arguments. Failures are only
     * logged.
     */
    private void launchRB(){
        try {
            Process proc = Runtime.getRuntime().exec(launchString);
            StreamConsumer outConsumer = new StreamConsumer(proc.getInputStream());
            StreamConsumer errConsumer = new StreamConsumer(proc.getErrorStream());
            errConsumer.start();
            outConsumer.start();
            proc.waitFor();
        }
        catch (Exception e) {
            Trace.exception(e);
        }
    }


    public static void main(String args[]) {
    	String javaver = System.getProperty("java.version");
	    // The minimum accepted runtime is 1.5.0; below it the user is told and the process exits.
	    int major = 1; int minor = 5; int rev = 0;
        if (! Helper.isJavaVersionOK(major, minor, rev) ) {
            JOptionPane.showMessageDialog(null,
                    "<html>It appears that you are using Java Runtime Environment Version " + javaver + ".<br>Tsunami Relationship " +
                    "Builder requires JRE version 1.5.0 to be installed.<br><br>You can " +
                    "upgrade your Java software by downloading the latest version<br>" +
                    "of the JRE from <a href=http://java.sun.com/>http://java.sun.com/</a>.</html>",
                    "Outdated Java Software" , JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        if (! Helper.isJavaVersionOK(major, minor, rev) ) {
            JOptionPane.showMessageDialog(null,
                    "<html>It appears that you are using Java Runtime Environment Version " + javaver + ".<br>Tsunami Relationship " +
                    "Builder runs best with JRE version 1.5.0 or higher.<br><br>We highly " +
                    "recommend that you upgrade your Java software by <br> downloading the " +
                    "latest version of the JRE from <a href=http://java.sun.com/>http://java.sun.com/</a>.</html>",
                    "Outdated Java Software" , JOptionPane.WARNING_MESSAGE);
        }

        Release release = Helper.getCurrentRelease();

        // Only arguments starting with '-' are examined, and unknown options are ignored; every
        // argument is still forwarded to the launched application by loadApplianceNames.
        for (int i = 0 ; i < args.length ; i++) {
            if ( args[i].charAt(0) == '-' ) {
                String opt = args[i].substring(1);
                if (opt.equals("?") || opt.equals("help")) {
                    System.out.println("rb [-config <configfile>] [-version] [-noupdate] [-help] [-?]");
                    System.exit(0);
                }
                else if (opt.equals("config") && i + 1 < args.length ) {
                	configFileName = args[i+1];
                    i++;
                }
                else if ( opt.equals ( "version" ) ) {
                	System.out.println(release);
                    System.exit(0);
                }
                else if ( opt.equals("noupdate") ) {
                    bNoLauncherUpdate = true;
                }
            }
        }



        // Options are applied before this point, because the constructor reads configFileName and
        // bNoLauncherUpdate straight away.
        new Launcher(args, release);
	}

}
