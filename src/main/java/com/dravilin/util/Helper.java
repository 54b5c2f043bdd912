package com.dravilin.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
  Containing some utility methods that I used allover the place.
  */
public class Helper 
{
  private static SimpleDateFormat dateFormat = 
              new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
  private static SimpleDateFormat applianceDateFormat = 
    new SimpleDateFormat( "MM/dd/yyyy HH:mm" );
  
  // prevent anyone from creating class
  private Helper()
  {
    /* noop */
  }
  
  public static boolean isEmpty( String string )
  {
    return string == null || string.trim().length() == 0;
  }

  /**
   * Encodes a string so that it can be used in HTML. Finds any characters
   * that have entities associated with them & converts the string to use
   * these entities.
   * <p>
   * Use this method before adding any text to some HTML that should not
   * be interpreted by the HTML parser on the client side (browser). 
   * <br><strong>
   * INPUT THAT IS NOT ENCODED - CANNOT BE RETRIEVED ACCURATELY WITHOUT 
   * DECODING IT!
   * </strong>
   */
  public static String HTMLEncode( String input )
  {
    // Null, empty and whitespace-only input all yield "", so a string of only spaces loses its
    // spaces.
    if ( isEmpty( input ) )
      return "";
    // These are parallel arrays: html[i] is replaced by repl[i], so keep both in the same order.
    final char[] html = {' ','"','&','<','>'};
    final String[] repl = {"&nbsp;","&quot;","&amp;","&lt;","&gt;"};
      
    StringBuffer buf = new StringBuffer( input.length() );

    char theChar; 
    
    // true when the previous character was a plain space
    boolean prevSpace = false;
		int len = input.length();
    for ( int i= 0; i < len; i++ )
    {
      theChar  = input.charAt( i );
      // check only for space, or quote, or etc...
      if ( theChar == html[0] )
      {
        // Spaces in a run alternate between plain and &nbsp;, so "a   b" becomes "a &nbsp; b": the
        // browser keeps every gap and can still break the line.
        if ( prevSpace )  // append non-breaking space
        {
          prevSpace = false;
          buf.append( repl[0] );
        }
        else // first space of a run stays a plain space
        {
          prevSpace = true;
          buf.append( theChar );  // append space
        }
      }
      else if ( theChar == html[1] )
      {
        prevSpace = false;
        buf.append( repl[1] );
      }
      else if ( theChar == html[2] )
      {
        prevSpace = false;
        buf.append( repl[2] );
      }
      else if ( theChar == html[3] )
      {
        prevSpace = false;
        buf.append( repl[3] );
      }
      else if ( theChar == html[4] )
      {
        prevSpace = false;
        buf.append( repl[4] );
      }
      else if ( theChar == '\n' )
      {
        prevSpace = false;
        // Only '\n' becomes "<br>"; a '\r' before it is copied through.
        buf.append( "<br>" );
      }
      else // if an ordinary char then append directly
      {
        prevSpace = false;
        // Characters 160 and up become decimal references, so 'é' (233) becomes "&#233;".
        // Everything below 160 other than the five listed and '\n' is copied as is, apostrophes
        // included.
        int charInt = 0xffff & theChar;
        // only need to encode chars >= 160
        if ( charInt < 160 )
        {
          buf.append( theChar );
        }
        else
        {
          // translate char to it's matching int string
          // and include in a numeric ascii escape sequence
          buf.append( "&#" );
          buf.append( new Integer( charInt ).toString() );
          buf.append( ';' );
        }
      }
    }
    // set return to contents of buf
    return buf.toString();
  }

  protected static String formatDate( Timestamp timestamp )
  {
    // Null in, null out, as in the other format methods.
    return (timestamp == null ? null : dateFormat.format( timestamp ));
  }

  public static String formatDate( Date date )
  {
    return (date == null ? null : dateFormat.format( date ));
  }

  public static String formatDateNoSeconds( Date date )
  {
    return (date == null ? null : applianceDateFormat.format( date ));
  }

  /**
   * Reads the "java.version" property as major.minor.update, so "1.6.0_20" gives 1, 6, 0. Only one
   * digit of the update is read. Any value that cannot be parsed returns false.
   */
  public static boolean isJavaVersionOK( int requiredMajor, 
      int requiredMinor, int requiredUpdate )
  {
    try 
    {
			String javaVersion = System.getProperty( "java.version" );
			if (javaVersion == null)
				return false;
			String version = javaVersion.trim();
			int length = version.length();
			if(length < 2)
				return false;
			// A value with no dot, such as "17", is read as "1.7": major 1, minor 7.
			int firstDot = version.indexOf('.');
			if(firstDot < 0)
			{
				// no dot: treat the first character as the major version
				version = version.charAt(0) + "." + version.substring(1);
				firstDot = 1;
			}
			int actualMajor = Integer.parseInt(version.substring(0, firstDot));
			String rest = version.substring(firstDot + 1);
			if(rest.endsWith("beta"))
				rest = rest.substring(0, rest.length() - "beta".length());
			// A trailing non-digit is dropped, and a trailing x counts as update 9, so "1.5.x" is
			// read as 1, 5, 9.
			char lastChar = rest.charAt(rest.length() - 1);
			if(!Character.isDigit(lastChar))
			{
				rest = rest.substring(0, rest.length() - 1);
				if(lastChar == 'x' || lastChar == 'X')
					rest = rest + '9';
			}
			int secondDot = rest.indexOf('.');
			if(secondDot < 0)
			{
				// With no update part, as in "1.7", the update is taken as 0.
				rest = rest + ".0";
				secondDot = rest.indexOf('.');
			}
			int actualMinor = Integer.parseInt(rest.substring(0, secondDot));
			int actualUpdate = Integer.parseInt(rest.substring(secondDot + 1).substring(0, 1));
			if(actualMajor < requiredMajor)
				return false;
			// The result is true when the major is above the required one, or equal to it with the
			// minor above the required one, or equal to it with an update at least the required one.
			if(actualMajor == requiredMajor && actualMinor < requiredMinor)
				return false;
			else
				return actualMajor > requiredMajor || actualMinor != requiredMinor || actualUpdate >= requiredUpdate;
		}
    catch (NumberFormatException e)
    {
			Trace.exception(e);
			return false;
		}
    catch (StringIndexOutOfBoundsException e)
    {
			Trace.exception(e);
			return false;
		}
	}

  /**
   * An empty string returns true; null throws NullPointerException.
   */
  public static boolean isAlphabetic( String strInput )
  {
    for( int i = 0; i < strInput.length(); i++ )
      if( !Character.isLetter( strInput.charAt( i ) ) )
        return false;
    return true;
  }

  /**
   * Character.isSpaceChar matches Unicode space separators but not tabs or line breaks.
   */
  public static boolean containsSpace( String strInput )
  {
    for( int i = 0; i < strInput.length(); i++ )
      if( Character.isSpaceChar( strInput.charAt( i ) ) )
        return true;
    return false;
  }

  /**
   * @return Information about the currently installed RB version.
   */
  public static Release getCurrentRelease()
  {
    String releaseNumber = null;
    String patchNumber = null;
    String launcherVersion = null;

    ZipFile file = null;
    BufferedReader br = null;
    InputStream is = null;

    try
    {
      // The path is relative to the working directory. Each value stays null when its jar or entry
      // is absent or the file has fewer lines.
      file = new ZipFile( "data/data.jar" );
      ZipEntry fe = file.getEntry( "VERSION" );
      if ( fe != null )
      {
        is = file.getInputStream( fe );
        br = new BufferedReader( new InputStreamReader( is ) );
        releaseNumber = br.readLine();
        patchNumber = br.readLine();
      }
    }
    catch ( IOException e )
    {
      Trace.error( "Could not load RB version file - " + e.getMessage() );
    }
    finally
    {
      try
      {
        if ( is != null ) is.close();
        if ( br != null ) br.close();
        if ( file != null ) file.close();
      }
      catch ( IOException e )
      {
        Trace.exception( e );
      }
    }
    
    // This read runs even if the first one failed, so a missing data.jar still leaves the launcher
    // version readable.
    try
    {
      //////////////////////////////////////////////////////////////////////
      // Read in Launcher version
      file = new ZipFile( "data/rb.jar" );
      ZipEntry fe = file.getEntry( "LAUNCHER_VERSION" );
      if ( fe != null )
      {
        is = file.getInputStream( fe );
        br = new BufferedReader( new InputStreamReader( is ) );
        launcherVersion = br.readLine();
      }
    }
    catch ( IOException e )
    {
      Trace.error( "Could not load launcher version file - " + e.getMessage() );
      Trace.exception( e );
    }
    finally
    {
      try
      {
        if ( is != null ) is.close();
        if ( br != null ) br.close();
        if ( file != null ) file.close();
      }
      catch ( IOException e )
      {
        Trace.exception( e );
      }
    }

    return new Release( releaseNumber, patchNumber, launcherVersion );
  }
  
  /**
   * Main method for testing purposes.
   */
  public static void main( String[] args )
  {
    System.out.println( "A: " + Helper.isAlphabetic( "A" ) );
    System.out.println( "ABC: " + Helper.isAlphabetic( "ABC" ) );
    System.out.println( "a: " + Helper.isAlphabetic( "a" ) );
    System.out.println( "abc: " + Helper.isAlphabetic( "abc" ) );
    System.out.println( "A1: " + Helper.isAlphabetic( "A1" ) );
    System.out.println( "ABC2: " + Helper.isAlphabetic( "ABC2" ) );
    System.out.println( "a!: " + Helper.isAlphabetic( "a!" ) );
    System.out.println( "abc&: " + Helper.isAlphabetic( "abc&" ) );

  }
}
