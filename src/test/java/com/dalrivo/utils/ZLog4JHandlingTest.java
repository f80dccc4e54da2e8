/*
 * Tests ZLog4JHandling configuring Log4J from a file or from given appenders, ZLogger
 * implementations reaching Log4J or the console, and ZExceptionHandler logging uncaught
 * throwables. Output is observed through capture, which adds a writer appender to a class's Log4J
 * logger, or by swapping System.err and System.out. Log4J's root logger is global, so these tests
 * change it for everything else running in the same JVM.
 */
package com.dalrivo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrivo.utils.logger.DefaultLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZLog4JHandlingTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Each call adds another appender; the pattern "%p %m%n" turns each event into its level, a
   * space, the message and a line break, such as "ERROR through log4j".
   */
  private static StringWriter capture( Class cls )
  {
    StringWriter out = new StringWriter();
    Logger.getLogger( cls ).addAppender( new WriterAppender( new PatternLayout( "%p %m%n" ), out ) );
    return out;
  }

  @Test
  public void log4jIsConfiguredFromTheGivenFile() throws Exception
  {
    Path source = tmp.newFile( "log4j.properties" ).toPath();
    // The file sets the root level to WARN, with a console appender and a null appender.
    Files.write( source, Arrays.asList( "log4j.rootLogger=WARN, given, silent", "log4j.appender.given=org.apache.log4j.ConsoleAppender",
        "log4j.appender.given.layout=org.apache.log4j.SimpleLayout", "log4j.appender.silent=org.apache.log4j.varia.NullAppender" ) );
    ZLog4JHandling.configureLog4j( ZLog4JHandlingTest.class, true, false, source );
    assertNotNull( Logger.getRootLogger().getAppender( "given" ) );
    // The file's appender is installed, yet under these flags the root level is expected to be ALL
    // rather than the file's WARN.
    assertEquals( Level.ALL, Logger.getRootLogger().getLevel() );
  }

  @Test
  public void withoutConfigurationTheGivenAppendersThenBasicConfiguratorAreUsed()
  {
    // Classes of the JUnit jar: no log4j.properties beside it nor among its resources
    Appender onFail = new WriterAppender( new SimpleLayout(), new StringWriter() );
    onFail.setName( "onFail" );
    // Assert's location has no Log4J configuration, so the given appender and a ConsoleAppender
    // are both expected on the root logger.
    ZLog4JHandling.configureLog4j( Assert.class, false, true, onFail );
    Logger root = Logger.getRootLogger();
    assertSame( onFail, root.getAppender( "onFail" ) );
    assertTrue( Collections.list( root.getAllAppenders() ).stream().anyMatch( app -> app instanceof ConsoleAppender ) );

    ZLog4JHandling.configureLog4j( Test.class, false, false );
    // A second call without given appenders removes onFail but still leaves the root logger with
    // at least one appender.
    assertNull( root.getAppender( "onFail" ) );
    assertTrue( root.getAllAppenders().hasMoreElements() );
  }

  @Test
  public void loggersReachLog4JOrTheConsole()
  {
    StringWriter log = capture( ZLog4JHandlingTest.class );
    // The message appears in the appender added by capture, so the logger built for this class
    // must reach Log4J.
    ZLoggerFactory.build( ZLog4JHandlingTest.class ).error( "through log4j" );
    assertTrue( log.toString().contains( "ERROR through log4j" ) );

    PrintStream err = System.err;
    PrintStream out = System.out;
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    try
    {
      // Swapped before DefaultLogger logs and restored in finally, so a failure here cannot leave
      // the console redirected.
      System.setErr( new PrintStream( errBytes, true ) );
      System.setOut( new PrintStream( outBytes, true ) );
      DefaultLogger logger = new DefaultLogger();
      logger.error( "failed", new IllegalStateException( "cause" ) );
      logger.info( "started" );
    } finally
    {
      System.setErr( err );
      System.setOut( out );
    }
    assertTrue( errBytes.toString().startsWith( "[ERROR] failed" ) );
    assertTrue( errBytes.toString().contains( "java.lang.IllegalStateException: cause" ) );
    // error must write only to the err stream, and info only to the out stream.
    assertFalse( errBytes.toString().contains( "started" ) );
    assertTrue( outBytes.toString().startsWith( "[INFO] started" ) );
  }

  @Test
  public void uncaughtErrorsAreFatalAndExceptionsErrors()
  {
    StringWriter log = capture( ZExtendedProperties.class );
    // Never started; it only supplies the thread name that the handler puts in its message.
    Thread worker = new Thread( "worker" );
    ZExceptionHandler handler = new ZExceptionHandler();
    handler.uncaughtException( worker, new OutOfMemoryError( "gone" ) );
    handler.uncaughtException( worker, new IllegalStateException( "bad" ) );
    // An Error is expected at FATAL and an Exception at ERROR, each naming the thread, on the
    // logger captured above; (?s) lets .* cross line breaks.
    assertTrue( log.toString().matches( "(?s)FATAL Uncatched Error in thread [^\n]*worker.*\nERROR Uncatched Exception in thread [^\n]*worker.*" ) );
  }
}
