/*
 * Keeps local files in step with what an appliance host publishes under /rb_patches/. The static
 * methods fetch patcher.xml over HTTP, parse it with JDOM, and turn it into a Release holding
 * launcher, release and patch text plus one ReleaseFile per file element. A Patcher instance then
 * takes those files one at a time in updateFile: a file whose MD5 already matches is skipped,
 * otherwise it is downloaded byte by byte over the existing path while a Swing timer reports
 * progress and watches for cancel. A .BAK copy is restored when a started download does not
 * complete. The error flag is only ever set, so it gathers failures across calls and is read
 * through isError.
 */
package com.dravilin.launcher;

import com.dravilin.util.Helper;
import com.dravilin.util.Release;
import com.dravilin.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class Patcher {
  private String     applianceURL      = null;
  private ProgressDialog monitor       = null;
  /**
   * currentProgress and length are written by updateFile and read by ProgressUpdater on the event
   * thread; length is the server-reported size and serves as the 100% mark.
   */
  private int        currentProgress;
  private int        length            = 0;
  /**
   * cancel is set only by ProgressUpdater and stops the read loop; neither cancel nor error is
   * reset, so once set they carry over to later updateFile calls on the same instance.
   */
  private boolean    cancel            = false;
  private boolean    error             = false;

  /**
   * Named parser class handed to SAXBuilder, so the Xerces parser has to be on the classpath.
   */
  public final static String SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

  /**
   * Returns the root element, or null when the stream is null or parsing fails; IO and JDOM
   * failures are only logged.
   */
  public static Element loadXMLFromStream(InputStream is) {
    if (is==null) {
      Trace.error("Invalid InputStream passed in to loadXMLFromStream()");
      return null;
    }

    Element root = null;

    try {
         SAXBuilder b = new SAXBuilder(Patcher.SAX_DRIVER_CLASS);
         // Do not resolve external entities or DTDs from the downloaded document
         b.setFeature("http://xml.org/sax/features/external-general-entities", false);
         b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         Document doc = b.build(is);
         root = doc.getRootElement();
    } catch (IOException e) {
      Trace.error("Could not parse release xml: " + e.getMessage());
    } catch (JDOMException e) {
      Trace.error("Could not parse release xml: " + e.getMessage());
    }

    return root;
  }

  /**
   * Builds the address from the host name plus /rb_patches/patcher.xml and opens it; an empty
   * name, a malformed address or a connection failure is logged and gives null.
   */
  public static BufferedInputStream getReleaseDocumentInputStream(String appliance) {
    if (Helper.isEmpty(appliance)) {
      Trace.error("Invalid appliance name specified for getPatcherURL(): " + appliance);
      return null;
    }

    String urlString = null;
    URL url = null;
    BufferedInputStream is = null;

    try {
      urlString = "http://" + appliance + "/rb_patches/patcher.xml";
      url = new URL(urlString);
      is = new BufferedInputStream(url.openStream());
    } catch(MalformedURLException mue) {
      Trace.error("Invalid URL for appliance release file: " + mue.getMessage());
      Trace.error("URL used: " + urlString);
    } catch (IOException ioe) {
      Trace.error("Could not contact appliance on url: " + urlString);
    }

    return is;
  }

  public static Release getApplianceRelease(String appliance) {
    // A null stream falls through to loadXMLFromStream, which logs and returns null, so one null
    // check here covers both steps.
    Element rootElement = loadXMLFromStream(getReleaseDocumentInputStream(appliance));

    if (rootElement==null) {
      Trace.error("Could not load appliance release information for: " + appliance);
      return null;
    }

    // launcher, release and patch must each be present, plus at least one file element; getChild
    // returns only the first match, so repeated elements are ignored.
    Element launcherElement = rootElement.getChild("launcher");
    Element releaseElement = rootElement.getChild("release");
    Element patchElement = rootElement.getChild("patch");

    // Check the basic XML file format
    if (launcherElement==null || releaseElement==null || patchElement==null ||
        rootElement.getChildren("file")==null || rootElement.getChildren("file").size()==0) {
      Trace.error("Invalid release XML file found for: " + appliance);
      return null;
    }

    // Get Appliance Data
    String launcher = launcherElement.getText();
    String release = releaseElement.getText();
    String patch = patchElement.getText();

    // Release takes release, patch, launcher in that order, which differs from the order the
    // elements are read above.
    Release rel = new Release(release, patch, launcher);

    try {
      // Get Release File Data
      Iterator i = rootElement.getChildren("file").iterator();
      ArrayList releaseFiles = new ArrayList(rootElement.getChildren("file").size());
      while (i.hasNext()) {
        Element node = (Element)i.next();

        String name = node.getAttributeValue("name");
        // Each file element needs source, dest and checksum children; a missing child makes
        // getChild return null and getText throw, which the catch turns into a null result for the
        // whole release, not a skipped file.
        String source = node.getChild("source").getText();
        String dest = node.getChild("dest").getText();
        String checksum = node.getChild("checksum").getText();

        ReleaseFile rf = new ReleaseFile(name, source, dest, checksum);

        releaseFiles.add(rf);
      }

      rel.setReleaseFiles(releaseFiles);

      return rel;

    } catch (Exception e) {
      Trace.error("Could not get a list of release files for: " + appliance);
      Trace.exception(e);
      return null;
    }
  }

  public Patcher(String appliance) {
    // Only stores the base address; each file's source from the release XML is appended to it.
    this.applianceURL = "http://" + appliance + "/rb_patches/";
  }

  public void updateFile(ReleaseFile file) {
    Trace.debug("Checking " + file.getName());
    try {
      // The dest comes from the appliance, and must stay inside the install folder
      if (!new File(file.getDest()).getAbsoluteFile().toPath().normalize().startsWith(new File("").getAbsoluteFile().toPath())) {
        Trace.error("Not writing outside the install folder: " + file.getDest());
        error = true;
        return;
      }
      // A missing file yields no checksum, so it always counts as needing an update.
      if (!matchingFileExists(file.getDest(), file.getChecksum())) {
        Trace.debug("Update available for " + file.getName());

        // Pre-download file size
        String urlString = applianceURL + file.getSource();
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        // This connection is used only for the size; -1 means no usable length was reported and is
        // treated like a missing file. The body is fetched later through a second connection from
        // url.openStream.
        length = connection.getContentLength();

        Trace.debug("File size: " + length);

        if (length==-1) {
          Trace.warn("Could not download " + urlString);
          String errorString = "<html>Could not download \"" + file.getName()
                               + "\"!<br>This file was either not found or access to it was denied.</html>";
          JOptionPane.showMessageDialog(null, errorString, "Download Error", JOptionPane.ERROR_MESSAGE);
          error = true;
          Trace.debug("Error: " + error);
          return;
        }

        // The dialog's maximum is the byte count, so progress values are plain byte counts.
        monitor = new ProgressDialog(null, "Updating " + file.getName(),
                                      "Initializing...", JProgressBar.HORIZONTAL, length);
        File backupFile = null;
        Timer timer = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean complete = false;

        try {
          Trace.debug("Starting speedRacer...");

          currentProgress = 0;

          // Backup old file, if it exists
          File oldFile = new File(file.getDest());
          if (oldFile.exists()) {
            monitor.setNote("Backing up old file...");

            Trace.debug("Backing up old file...");

            // The backup sits beside the target with .BAK appended, e.g. lib/app.jar becomes
            // lib/app.jar.BAK, replacing any earlier backup.
            backupFile = new File(file.getDest() + ".BAK");
            FileInputStream  fis =  new  FileInputStream(oldFile);
            FileOutputStream fos =  new  FileOutputStream(backupFile);
            // The old content is copied and both streams closed before the target is reopened for
            // writing below, which truncates it.
            fis.getChannel().transferTo(0,  oldFile.length(), fos.getChannel());
            fis.close();
            fos.close();

          }

          monitor.setNote("Downloading " + file.getName());
          monitor.setProgress(0);

          ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              SwingUtilities.invokeLater(new ProgressUpdater());
            }
          };

          // Every 500 ms the timer queues a ProgressUpdater; that is the only place the dialog's
          // cancel is checked, so cancelling takes effect up to half a second later.
          timer = new Timer(500, listener);
          timer.start();


          Trace.debug("Starting download...");
          int c;

          bis = new BufferedInputStream(url.openStream());
          bos = new BufferedOutputStream(new FileOutputStream(file.getDest()));
          // Reads and writes one byte at a time and counts each, so currentProgress equals the
          // bytes written; the loop ends at end of stream or once cancel is set.
          while ( ((c=bis.read())!= -1) && !cancel ) {
            bos.write(c);
            currentProgress=currentProgress+1;
          }
          timer.stop();
          if (!cancel) {
            monitor.setProgress(currentProgress);
            Trace.debug("Download complete!");
          } else {
            Trace.debug("Download cancelled!");
          }
          bos.close();
          bis.close();
          // True only when the loop ended without cancel and both streams closed without throwing;
          // it decides the restore in finally.
          complete = !cancel;

        }  catch(FileNotFoundException e) {
          // HTTP streams report a missing resource this way, and opening dest can too; both get
          // the same dialog.
          Trace.warn("Could not download " + urlString);
          String errorString = "<html>Could not download \"" + file.getName()
                               + "\"!<br>This file was either not found or access to it was denied.</html>";
          JOptionPane.showMessageDialog(null, errorString, "Download Error", JOptionPane.ERROR_MESSAGE);
          error = true;
          return;
        } catch (Exception e) {
          Trace.exception(e);
          error = true;
          return;
        } finally {
          monitor.close();
          if (timer != null) timer.stop();
          if (bos != null) bos.close();
          if (bis != null) bis.close();
          // A cancelled or failed download puts the old file back
          if (bos != null && !complete && backupFile != null) {
            Files.copy(backupFile.toPath(), new File(file.getDest()).toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
      } else {
        Trace.debug("No update available for " + file.getName());
      }
    } catch (Exception e) {
      // Exceptions outside the download block, including failures while restoring the backup, are
      // logged without setting error.
      Trace.exception(e);
    }
  }

  public boolean isError() {
    // True once any updateFile call on this instance has failed or been cancelled.
    return error;
  }

  /**
   * Compares strings exactly, so the XML checksum must be lowercase hex MD5 as produced by
   * bytesToHex.
   */
  private boolean matchingFileExists(String dest, String checksum) {
    String currentChecksum = getChecksum(dest);
    if (currentChecksum!=null && currentChecksum.equals(checksum)) {
      return true;
    }
    return false;
  }

  /**
   * Reads the file into one array sized by available() and hashes it with MD5; a missing file
   * gives null quietly, other failures are logged and also give null.
   */
  private String getChecksum(String filename) {
    String checksum = null;

    try {
        FileInputStream fis = new FileInputStream(filename);
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();

        MessageDigest md = MessageDigest.getInstance("MD5");
        checksum = bytesToHex(md.digest(data));
    } catch (FileNotFoundException fnfe) {
      // It's ok
    } catch (Exception e) {
        Trace.exception(e);
    }

    return checksum;
  }

  private String bytesToHex(byte[] data)
  {
    // Two lowercase hex digits per byte, high nibble first, so a 16-byte MD5 becomes 32
    // characters.
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<data.length; i++) {
      buf.append(byteToHex(data[i]));
    }
    return buf.toString();
  }

  private String byteToHex(byte b) {
    StringBuffer buf = new StringBuffer(2);
    // The shift acts on the sign-extended int and the mask keeps only the high nibble: for byte -1
    // both nibbles are 15, giving ff.
    buf.append(toHexChar((b>>>4) & 0x0F));
    buf.append(toHexChar(b & 0x0F));
    return buf.toString();
  }

  private char toHexChar(int i) {
    // Maps 0 to 9 onto digits and 10 to 15 onto a to f; for 11 it returns 'a'+1, which is 'b'.
    if ((0<=i) && (i<=9)) {
      return (char)('0' + i);
    } else {
      return (char)('a'+(i-10));
    }
  }

  /**
   * Runs on the event thread; on cancel it closes the dialog and sets cancel and error so the loop
   * stops and the backup is restored, otherwise it pushes the byte count and a whole-number
   * percentage.
   */
  class ProgressUpdater implements Runnable {
    public void run() {
      if (monitor.isCanceled()) {
        monitor.close();
        cancel = true;
        error = true;
        return;
      }

      monitor.setProgress(currentProgress);
      // For 2500 of 10000 bytes this gives 25.0, shown as 25%; the int cast truncates, so 99.9
      // shows as 99.
      float percent = ((float)currentProgress/length)*100;
      monitor.setNote("Download is " + (int)percent + "% complete");
    }
  }
}
