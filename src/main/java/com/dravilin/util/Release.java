/*
 * Holds the release number, patch number and launcher version that Helper.getCurrentRelease reads
 * from two jar files; any of the three is null when its entry could not be read.
 */
package com.dravilin.util;

import java.util.ArrayList;

public class Release
{
  private String releaseNumber;
  private String patchNumber;
  private String launcherVersion;
  /**
   * Stays null until setReleaseFiles stores the given list itself.
   */
  private ArrayList releaseFiles;

  public Release( String releaseNumber, String patchNumber, String launcherVersion )
  {
    this.releaseNumber = releaseNumber;
    this.patchNumber = patchNumber;
    this.launcherVersion = launcherVersion;
  }

  public String getReleaseNumber()
  {
    return releaseNumber;
  }

  public String getPatchNumber()
  {
    return patchNumber;
  }

  public String getLauncherVersion()
  {
    return launcherVersion;
  }

  public void setReleaseFiles( ArrayList releaseFiles )
  {
    this.releaseFiles = releaseFiles;
  }

  public ArrayList getReleaseFiles()
  {
    return releaseFiles;
  }

  public String toString()
  {
    // A null field shows as "null" in this text.
    return "Relationship Builder(TM). Launcher version: " + launcherVersion
        + ". Release number: " + releaseNumber + ". Patch number: " + patchNumber + ".";
  }
}
