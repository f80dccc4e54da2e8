/*
 * Configures log4j once per application class by trying sources in turn: a properties file in the
 * application folder or at a given path, then the application's log4j.properties resource, then
 * caller-supplied appenders, and last log4j's basic console setup. A source counts as loaded only
 * when it leaves the root logger with at least one appender. The static log4jInitializedFromClass
 * makes repeat calls for the same class return at once. Each branch ends in configureDefaultLog4j,
 * which applies the console and level-ALL options.
 */
package com.dalrivo.utils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.NullEnumeration;

public class ZLog4JHandling {

  private static Class log4jInitializedFromClass = null;
  private static Logger logger =  Logger.getLogger( ZApplHelper.class );

  static {
    System.setProperty( "log4j.defaultInitOverride", "true" );
    logger = Logger.getLogger( ZApplHelper.class );
  }

  /**
   * Runs without forcing options or fallback appenders, and a second call for a class already
   * configured does nothing.
   */
  public static void initLog4J(Class applicationClass ) {
    if( applicationClass.equals( log4jInitializedFromClass ) ) {
      return;
    }
    configureLog4j( applicationClass, false, false );
 
  }

  ///////////////////////////////////////////////
  // U T I L I T Y
  ////////////////////////////////////////////////

  public static void configureLog4j( Class applicationClass, boolean forceLogAll, boolean forceLogToConsole, Appender... appendersOnFail ) {
    configureLog4j( applicationClass, forceLogAll, forceLogToConsole, null, appendersOnFail );
  }

  /**
   *
   * @param applicationClass class (usually Main from where to find the application
   * @param forceLogAll set every logger to level ALL
   * @param forceLogToConsole add a console appender if none is present
   * @param source log4j configuration file, null to use log4j.properties of the application folder
   * @param appendersOnFail appenders to add if no configuration could be loaded
   */
  public static void configureLog4j( Class applicationClass, boolean forceLogAll, boolean forceLogToConsole, Path source, Appender... appendersOnFail ) {

    if( applicationClass.equals( log4jInitializedFromClass ) ) {
      return;
    }
    // This is recorded before any configuring, so a call for the same class made while this one
    // runs returns at the guard above.
    log4jInitializedFromClass = applicationClass;
    // Every appender is cleared first, so any appender found on the root logger below comes from
    // this call's sources.
    LogManager.resetConfiguration();
    Logger rlogger = Logger.getRootLogger();
    URL url = null;
    // With source null and no log4j.properties in the application folder, nothing is configured
    // here and no warning is logged. The warning fires only for an explicit source that is
    // missing.
    Path path = source != null ? source : ZApplicationFolder.getApplicationPath( applicationClass, "log4j.properties" );
    if( Files.exists( path )) {
      try {
        url = path.toUri().toURL();
        PropertyConfigurator.configure( url );

      } catch( MalformedURLException ex ) {
        logger.error( "While getting URL from \"" + path + "\"" );
      }
    } else if( source != null ) {
      logger.warn( "Provided Log4J configuration file \"" + source + "\" does not exist" );
    }
    // getAllAppenders returns the NullEnumeration singleton when the root logger has no appenders,
    // so this test means the file attached at least one appender to the root.
    if( !NullEnumeration.getInstance().equals( rlogger.getAllAppenders() ) ) {

      configureDefaultLog4j( forceLogToConsole, forceLogAll );
      logger.info( "Log4j init from application folder" );
      logger.info( "Log4j config file = " + url );
      if( forceLogToConsole ) {
        logger.info( "Added force log to console" );
      }
      if( forceLogAll ) {
        logger.info( "Added force log all" );
      }
    } else {
      // url is set only when a file was passed to PropertyConfigurator, so this error appears only
      // when a file existed but left the root logger without appenders.
      if( url != null ) {
        logger.error( "Log4j init from application folder failed" );
      }
      // Any failure here is dropped silently so the next fallback can run. That includes a missing
      // resource, whose null stream makes Properties.load throw.
      try( InputStream stream = ZApplicationFolder.getApplicationRessource( applicationClass, "log4j.properties" ) ) {
        Properties log4jprop = new Properties();
        log4jprop.load( stream );
        PropertyConfigurator.configure( log4jprop );
      } catch( Exception e ) {
        //Nothing.. don't log warn
      }
      if( !NullEnumeration.getInstance().equals( rlogger.getAllAppenders() ) ) {

        configureDefaultLog4j( forceLogToConsole, forceLogAll );
        logger.info( "Log4j init from jar" );
        if( forceLogToConsole ) {
          logger.info( "Added force log to console" );
        }
        if( forceLogAll ) {
          logger.info( "Added force log all" );
        }
      } else if( appendersOnFail.length != 0 ) {
        for( Appender app : appendersOnFail ) {
          if( app != null ) {
            rlogger.addAppender( app );
          }
        }
        configureDefaultLog4j( forceLogToConsole, forceLogAll );
        logger.info( "Log4j init from hardcoded config" );
        for( Appender app : appendersOnFail ) {
          if( app != null ) {
            logger.debug( "added appender to " + app );
          }
          if( forceLogToConsole ) {
            logger.info( "Added force log to console" );
          }
          if( forceLogAll ) {
            logger.info( "Added force log all" );
          }
        }
      } else {
        // As the last resort, BasicConfigurator attaches a console appender to the root logger, so
        // output still reaches the console.
        BasicConfigurator.configure();
        configureDefaultLog4j( forceLogToConsole, forceLogAll );
        logger.info( "Log4j init from BasicConfigurator" );
        if( forceLogToConsole ) {
          logger.info( "Added force log to console" );
        }
        if( forceLogAll ) {
          logger.info( "Added force log all" );
        }

      }
    }
    log4jInitializedFromClass = applicationClass;

    // The dump walks the root logger and then each logger that LogManager knows at this moment.
    if( logger.isDebugEnabled() ) {
      logger.debug( "Current logger are" );
      logLoggerDescription( Logger.getRootLogger() );
      Enumeration<Logger> e = LogManager.getCurrentLoggers();
      while( e.hasMoreElements() ) {
        Logger lgr = e.nextElement();
        logLoggerDescription( lgr );
      }
    }

  }

  private static void logLoggerDescription( Logger lgr ) {

    logger.debug( "\tLogger's Name:" + lgr.getName() + ";Effective Level:" + lgr.getEffectiveLevel() + ";Level:" + lgr.getLevel() );
    Enumeration<Appender> e2 = lgr.getAllAppenders();
    while( e2.hasMoreElements() ) {
      Appender app = e2.nextElement();
      logger.debug( "\t\tAppender's Name:" + app.getName() + ";Class:" + app.getClass() + ";Layout:" + ( app.getLayout() == null ? null : app.getLayout().getClass() ) + ";Filter:" + app.getFilter() );
    }

  }

  /**
   * A console appender is added only if the root logger has none, so forcing twice does not double
   * the output. Level ALL is set on the root and on each logger that exists now; loggers created
   * later inherit the root level unless they are given their own.
   */
  private static void configureDefaultLog4j( boolean forceLogToConsole, boolean forceLogAll ) {
    Logger rootlogger = Logger.getRootLogger();
    if( forceLogToConsole ) {
      boolean foundconsole = false;

      Enumeration e = rootlogger.getAllAppenders();
      while( e.hasMoreElements() ) {
        Appender app = (Appender)e.nextElement();
        if( app instanceof ConsoleAppender ) {
          foundconsole = true;
          break;
        }
      }
      if( !foundconsole ) {
        rootlogger.addAppender( new ConsoleAppender( new PatternLayout( "[%p] %d{HH:mm:ss} [ %c{1} - %M ] %m%n" ) ) );
      }
    }
    if( forceLogAll ) {
      rootlogger.setLevel( Level.ALL );
      Enumeration<Logger> e = LogManager.getCurrentLoggers();
      while( e.hasMoreElements() ) {
        Logger lgr = e.nextElement();
        lgr.setLevel( Level.ALL );
      }
    }
  }

}
