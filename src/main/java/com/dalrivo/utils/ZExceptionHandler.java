/*
 * Logs every uncaught throwable with the thread it came from, at fatal level for an Error and at
 * error level for anything else. It logs through log4j when log4j can be loaded and through the
 * plain default logger otherwise.
 */
package com.dalrivo.utils;

import com.dalrivo.utils.logger.DefaultLogger;
import com.dalrivo.utils.logger.Log4JLogger;
import com.dalrivo.utils.logger.ZLogger;

/**
 * Main exception handling for this package
 */
public class ZExceptionHandler implements Thread.UncaughtExceptionHandler
{

  private ZLogger logger;


  public ZExceptionHandler()
  {
    initLogging();
  }

  @Override
  public void uncaughtException( Thread t, Throwable e )
  {
    if( e instanceof Error )
    {
      logger.fatal( "Uncatched Error in thread " + t, e );
    } else
    {
      logger.error( "Uncatched Exception in thread " + t, e );
    }
  }

  private void initLogging()
  {
    // Class.forName throws when log4j is absent from the classpath, and that selects the plain
    // logger.
    try
    {
      Class.forName( "org.apache.log4j.Logger" );
      logger = new Log4JLogger( ZExtendedProperties.class );
    } catch( Exception e )
    {
      logger = new DefaultLogger();
    }
  }


}
