package com.dalrivo.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Locates the application folder and the resources of an application class: the folder that holds
 * its jar file, or its classes folder when it is not packaged.
 */
public class ZApplicationFolder
{
  private ZApplicationFolder()
  {
  }

  /**
   * @param applicationClass class whose location gives the application folder
   * @param subpath path elements resolved under the application folder
   * @return the application folder, or a path within it
   */
  public static Path getApplicationPath( Class applicationClass, String... subpath )
  {
    Path path;
    try
    {
      path = Paths.get( applicationClass.getProtectionDomain().getCodeSource().getLocation().toURI() );
    } catch( URISyntaxException ex )
    {
      throw new IllegalArgumentException( "Locating the application folder of " + applicationClass, ex );
    }
    if( Files.isRegularFile( path ) )
    {
      path = path.getParent();
    }
    for( String sp : subpath )
    {
      path = path.resolve( sp );
    }
    return path;
  }

  /**
   * @param applicationClass class from which the resource is looked up
   * @param path to the ressource, relative to the location of applicationClass unless it starts with /
   * @return an InputStream to read the resource, null if there is none
   */
  public static InputStream getApplicationRessource( Class applicationClass, String path )
  {
    return applicationClass.getResourceAsStream( path );
  }

  /**
   * Copies a ressource to a file, creating its parent folders
   * @param applicationClass class from which the resource is looked up
   * @param source path to the ressource
   * @param dest where to put the ressource
   * @throws FileNotFoundException if the ressource does not exist
   * @throws IOException if it was not possible to copy the exact bytes
   */
  public static void extractFromRessourceToFile( Class applicationClass, String source, Path dest ) throws FileNotFoundException, IOException
  {
    try( InputStream stream = getApplicationRessource( applicationClass, source ) )
    {
      if( stream == null )
      {
        throw new FileNotFoundException( source );
      }
      if( dest.getParent() != null )
      {
        Files.createDirectories( dest.getParent() );
      }
      Files.copy( stream, dest, StandardCopyOption.REPLACE_EXISTING );
    }
  }
}
