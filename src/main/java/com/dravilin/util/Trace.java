package com.dravilin.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;

/**
 * Writes the messages of the launcher, each with its time, to standard error until setLogFile
 * names a log file, and to that file after.
 */
public class Trace
{
  private static PrintStream out = System.err;

  // prevent anyone from creating class
  private Trace()
  {
    /* noop */
  }

  public static void setLogFile( String fileName )
  {
    try
    {
      out = new PrintStream( new FileOutputStream( fileName ), true );
    }
    catch ( IOException e )
    {
      exception( e );
    }
  }

  public static void debug( String message )
  {
    write( "DEBUG", message );
  }

  public static void info( String message )
  {
    write( "INFO", message );
  }

  public static void warn( String message )
  {
    write( "WARN", message );
  }

  public static void error( String message )
  {
    write( "ERROR", message );
  }

  public static void exception( Throwable t )
  {
    StringWriter trace = new StringWriter();
    t.printStackTrace( new PrintWriter( trace ) );
    write( "ERROR", trace.toString() );
  }

  private static synchronized void write( String level, String message )
  {
    out.println( Helper.formatDate( new Timestamp( System.currentTimeMillis() ) ) + " " + level
        + " " + message );
  }
}
