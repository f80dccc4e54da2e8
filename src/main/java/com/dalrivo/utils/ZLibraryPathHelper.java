/*
 * Appends directories to the java.library.path system property, joined with the platform path
 * separator, then resets the class loader's cached copy through reflection.
 */
package com.dalrivo.utils;

import com.dalrivo.utils.logger.ZLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

public class ZLibraryPathHelper{
  private static final ZLogger logger = ZLoggerFactory.build(ZLibraryPathHelper.class);

  public static void addToJavaLibraryPath( Path ... paths){
    // With no paths the property is left untouched.
    if (paths.length == 0) return;
    StringBuilder sb = new StringBuilder( System.getProperty( "java.library.path" ) );   
    for (Path path : paths) {   
      sb.append( File.pathSeparator ).append( path.toString());   
    }

    System.setProperty( "java.library.path", sb.toString());   
    // Reset the cached library paths so that the class loader re-reads java.library.path
    try {  
      Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");     
      fieldSysPath.setAccessible( true );  
      // sys_paths is static, so null is passed as the target object. If the reflective reset
      // fails, only an error is logged and the property change stays in place.
      fieldSysPath.set( null, null ); 
    } catch( NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException ex ) {
      logger.error( "while modifying java.library.path", ex );
    }

  }
}
