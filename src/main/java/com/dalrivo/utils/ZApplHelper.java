package com.dalrivo.utils;

import com.dalrivo.utils.logger.ZLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * ZApplHelper is a helper class that ease accessing resources (file, ressources,
 * icons, properties files, etc..) from applications packaged in two different ways.<br>
 * ZApplHelper can handle application stored in a folder (normal computer access use) <br>
 * or application packaged in a Jar file <br> <br>
 *
 * <i><u>Path to other files in application</u></i><br>
 * <i> Relative paths are resolved against the application folder and the application.path property. </i><br>
 * <i> Absolute paths are used as they are. </i><br>
 *  <br>
 * <i><u>Properties files</u></i><br>
 * An /application.properties file should be in the classpath of the application.<br>
 * This file contains relative path to other files and other properties. Some of those properties (if present) have obvious value (eg. application.name is your app's name).<br>
 * All the properties can be retrieved thru getConfig methods.<br>
 * <br>
 * <i><u>Preferences </u></i><br>
 * The preferences file is not read from the .jar - it is stored in the file system<br>
 * It will be set by ZApplHelper in the "application" context, next to where the archive is located.<br>
 * In order to save the Preferences file, during destroy process of your application call ZApplHelper.exit() and use methods getPreference and setPreference<br>
 *
 * <br>
 *
 * Helper methods to locate files and resources of the application:<br>
 *  getApplicationFile(String... path), getApplicationPath(String... path) and getApplicationRessource(String path).<br>
 *  <br>
 *
 */
public class ZApplHelper
{
  /**
   * Thrown by init when the application properties resource is missing or fails to load; the
   * message is that resource path.
   */
  public static class NoApplicationPropertiesFileException extends Exception
  {
    public NoApplicationPropertiesFileException( String forPath )
    {
      super( forPath );
    }

    public NoApplicationPropertiesFileException( String forPath, Throwable throwable )
    {
      super( forPath, throwable );
    }

  }

  /**
   * Thrown by init and storePreferences when the preferences file cannot be read, created from the
   * packaged default, or written; only the cause is kept, not the file.
   */
  public static class PreferencesFileNotFoundException extends Exception
  {
    public PreferencesFileNotFoundException( File file )
    {

    }

    public PreferencesFileNotFoundException( File file, Throwable throwable )
    {
      super( throwable );
    }

    public PreferencesFileNotFoundException( Path file )
    {

    }

    public PreferencesFileNotFoundException( Path file, Throwable throwable )
    {
      super( throwable );
    }
  }

  private static final String pathToConfig = "/application.properties";
  private Class applicationClass = null;
  protected ZExtendedProperties config;

  /**
   * Lives in the file system, not in the jar; storePreferences and exit write it back.
   */
  protected ZExtendedProperties preferences;
  private String pathToFiles;
  private String pathToIcons;
  private final Map<String, ImageIcon> icons;
  private final Map<String, ImageIcon> disabledIcons;
  private boolean preferencesCreated;
  private Locale locale;
  protected PropertyChangeSupport prefrenceChangeSupport;
  protected PropertyChangeSupport propertyChangeSupport;
  /**
   * Shared by all instances and created by the first constructor; exit and the label methods rely
   * on it being set.
   */
  private static ZLogger logger = null;


  /**
   * Default Constructor. At this point only ZLoggerFactory is initialized, feel free to log stuff as much as you want
   *
   * @param applicationClass to be used everywhere in the application as a reference point.<br> Usually the name of the last class inherited
   */
  public ZApplHelper( Class applicationClass )
  {
    assert applicationClass != null;
    this.config = new ZExtendedProperties();
    this.preferences = new ZExtendedProperties();
    this.pathToFiles = "";
    this.pathToIcons = "/icons/";
    this.icons = new HashMap<String, ImageIcon>();
    this.disabledIcons = new HashMap<String, ImageIcon>();
    this.preferencesCreated = false;
    this.locale = null;
    this.applicationClass = applicationClass;

    prefrenceChangeSupport = new PropertyChangeSupport( this );
    propertyChangeSupport = new PropertyChangeSupport( this );
    // Runs only after applicationClass is assigned, because the Log4J setup looks for
    // log4j.properties in that class's application folder.
    initLogging();
    /**
     * Set the current system property to trap exception thrown in AWT Context i.e. in event dispatching thread
     */
    System.setProperty( "sun.awt.exception.handler", "com.parkingb.ZExceptionHandler" );
    /**
     * Set the default uncaught exception handler
     */
    Thread.setDefaultUncaughtExceptionHandler( new ZExceptionHandler() );
  }

  /**
   * Same as default constructor, but also performs the call to Init method with the given create value
   *
   * @param applicationClass cf Default constructor
   * @param create cf Init
   * @throws com.dalrivo.utils.ZApplHelper.NoApplicationPropertiesFileException
   * @throws PreferencesFileNotFoundException
   */
  public ZApplHelper( Class applicationClass, boolean create ) throws Exception
  {
    this( applicationClass );
    init( create );
  }

  /**
   * Load configuration and preferences from application properties.<br>
   * in case of failure expect it to throw Exceptions.
   *
   * @param create If true will attempt tor create missing preferences file
   * @throws com.dalrivo.utils.ZApplHelper.NoApplicationPropertiesFileException if application properties file was not found or could not be loaded
   * @throws PreferencesFileNotFoundException if preferences file could not be located
   */
  public void init( boolean create ) throws Exception
  {
    // The configuration is mandatory. A missing resource stops init before any path or preference
    // is set up.
    InputStream is = getApplicationRessource( pathToConfig );
    if( is == null )
    {
      throw new NoApplicationPropertiesFileException( pathToConfig );
    }
    try
    {
      // A fresh object replaces the one from the constructor, so a second init keeps no keys from
      // the first.
      config = new ZExtendedProperties();
      config.load( is );

    } catch( Exception ex )
    {
      throw new NoApplicationPropertiesFileException( pathToConfig, ex );
    } finally
    {
      is.close();
    }

    /**
     * Set path to application files
     */
    String path = config.getProperty( "application.path", "" );
    // An empty application.path resolves files directly in the application folder. Any other value
    // is resolved against it in getApplicationPath, e.g. "data" gives appDir/data.
    if( "".equals( path ) )
    {
      pathToFiles = "";
    } else
    {
      pathToFiles = path;
    }
    pathToIcons = config.getProperty( "icons.path", "" );
    /**
     * Set path to icons, default is root of ressources
     */
    if( pathToIcons.length() == 0 || pathToIcons.charAt( pathToIcons.length() - 1 ) != '/' )
    {
      // Ensures a trailing slash so icon names can be appended: "img" becomes "img/", and an empty
      // or missing icons.path becomes "/". This replaces the "/icons/" default from the
      // constructor.
      pathToIcons += "/";
    }

    Path file = null;
    // Same key and default as storePreferences. Both must agree, or preferences are saved to a
    // different file from the one read.
    String f = config.getProperty( "application.preferences", "preferences.properties" );
    assert f != null;
    preferences = new ZExtendedProperties();
    file = getApplicationPath( f );
    if( Files.exists( file ) )
    {
      // Read as UTF-8 to match the charset storePreferences writes with.
      try( Reader reader = Files.newBufferedReader( file, Charset.forName( "UTF8" ) ) )
      {
        preferences.load( reader );
      } catch( IOException ex )
      {
        throw new PreferencesFileNotFoundException( file, ex );
      }
    } /**
     * If nor found, copy default one into application folder
     */
    else
    {
      // Without create, a missing preferences file is an error rather than an empty set.
      if( !create )
      {
        throw new PreferencesFileNotFoundException( file );
      }
      // The packaged default is looked up under the same relative name, then written to the file
      // system so later runs take the branch above.
      InputStream stream = getApplicationRessource( f );
      if( stream == null )
      {
        throw new PreferencesFileNotFoundException( file );
      }
      try
      {
        preferences.load( stream );
        storePreferences();
      } catch( IOException ex )
      {
        throw new PreferencesFileNotFoundException( file, ex );
      } finally
      {
        stream.close();
      }
      // Set only after the default was both loaded and stored; lets callers detect a first run.
      preferencesCreated = true;
    }
  }

  /**
   * Stores preferences file and exits the application
   */


  public void exit()
  {

    // Always ends the JVM with status 0, even when saving fails; that failure is only logged.
    logger.info( ">>Saving Preferences" );
    try
    {
      storePreferences();
      logger.info( "<<Preferences saved" );
    } catch( IOException ex )
    {
      logger.error( "Saving preferences", ex );
    } catch( PreferencesFileNotFoundException ex )
    {
      logger.error( "Saving preferences", ex );
    }
    System.exit( 0 );
  }

  public void storePreferences() throws PreferencesFileNotFoundException, IOException

  {
    // The path is recomputed on every call from application.preferences, with the same resolution
    // as init.
    Path file = getApplicationPath( config.getProperty( "application.preferences", "preferences.properties" ) );
    // CREATE plus TRUNCATE_EXISTING replaces the whole file, so keys removed in memory also
    // disappear from disk.
    try( BufferedWriter os = Files.newBufferedWriter( file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE ) )

    {
      preferences.store( os, null );
    } catch( Exception ex )
    {
      throw new PreferencesFileNotFoundException( file, ex );
    }
  }

  public Locale getLocale()
  {
    // Resolved once and cached. Later changes to the locale keys do not change the returned value.
    if( locale == null )
    {
      String language = preferences.getProperty( "locale.language", null );
      if( language != null )
      {
        String country = preferences.getProperty( "locale.country", "" );
        locale = new Locale( language, country );
      } else
      {
        locale = java.util.Locale.ENGLISH;
      }
      // Written back so the chosen locale, including the English fallback with country "", is
      // persisted on the next store.
      preferences.setProperty( "locale.language", locale.getLanguage() );
      preferences.setProperty( "locale.country", locale.getCountry() );
    }
    return locale;
  }

  public void setLocale( Locale locale )
  {
    if( locale == null )
    {
      throw new NullPointerException( "Cannot save a null locale" );
    }
    preferences.setProperty( "locale.language", locale.getLanguage() );
    preferences.setProperty( "locale.country", locale.getCountry() );
  }

  /**
   * Allow easy retrieval of preferences
   *
   * @param key key to be retrieved
   * @return null if not found
   */
  public String getPreference( String key )
  {
    return preferences.getProperty( key );
  }


  public Object getSerializablePreference( String key, Object defaultValue )
  {
    return preferences.getSerializableProperty( key, defaultValue );
  }

  /**
   * Allow easy retrieval of preferences with default
   *
   * @param key key to be retrieved
   * @param defaultValue expected value if not found
   * @return defaultValue if not not found
   */
  public String getPreference( String key, String defaultValue )
  {
    return preferences.getProperty( key, defaultValue );
  }


  /**
   * Allow easy setting of preferences associated with the invocation of the listeners added as preference listener
   *
   * @param key
   * @param value
   * @return the previous value or null if none was present
   */
  public synchronized Object setPreference( String key, String value )
  {
    String prev;
    // A null value removes the key instead of storing it, so getPreference returns null
    // afterwards.
    if( value == null )
    {
      prev = (String)preferences.remove( key );
    } else
    {
      prev = (String)preferences.setProperty( key, value );
    }
    // Listeners registered for this key are notified. PropertyChangeSupport sends nothing when old
    // and new values are equal and non-null.
    prefrenceChangeSupport.firePropertyChange( key, prev, value );
    return prev;
  }

  public synchronized Object setSerializablePreference( String key, Serializable value )
  {
    // Unlike setPreference, neither removal nor change notifies preference listeners.
    if( value == null )
    {
      return preferences.remove( key );
    }
    return preferences.setSerializableProperty( key, value );
  }

  public synchronized void addPreferenceChangeListener( String propertyName, PropertyChangeListener listener )
  {
    prefrenceChangeSupport.addPropertyChangeListener( propertyName, listener );
  }

  public synchronized void removePreferenceChangeListener( String propertyName, PropertyChangeListener listener )
  {
    prefrenceChangeSupport.removePropertyChangeListener( propertyName, listener );
  }

  public synchronized void addPropertyChangeListener( String propertyName, PropertyChangeListener listener )
  {
    propertyChangeSupport.addPropertyChangeListener( propertyName, listener );
  }


  public synchronized void removePropertuChangeListener( String propertyName, PropertyChangeListener listener )
  {
    propertyChangeSupport.removePropertyChangeListener( propertyName, listener );
  }

  public String getConfig( String key )
  {
    return config.getProperty( key );
  }

  public String getConfig( String key, String defaultValue )
  {
    return config.getProperty( key, defaultValue );
  }

  public boolean isPreferencesCreated()
  {
    return preferencesCreated;
  }

  /**
   * Application folder; looked up on first use in getApplicationPath and reused afterwards.
   */
  Path appDir = null;
  /**
   * @param subpath the path elements (relative to the application.path) within the application folder; resolution stops at the first null element
   * @return A file within the application
   * @throws IllegalArgumentException
   */
  @Deprecated
  public final File getApplicationFile( String... subpath ) throws IllegalArgumentException

  {
    return getApplicationPath( subpath ).toFile();
  }

   /**
    * Builds a path from the elements. An absolute result is returned as is; otherwise it goes
    * under the application folder and application.path. With application.path "conf",
    * ("a","b.txt") gives appDir/conf/a/b.txt, and no elements give appDir/conf.
    */
   public final Path getApplicationPath( String... subpath ) throws IllegalArgumentException
  {
    Path path = null;
    if( subpath != null && subpath.length > 0 && subpath[0] != null )
    {
      path = Paths.get( subpath[0] );
      // A null element ends the path there and later elements are ignored. An absolute element
      // replaces everything before it, as Path.resolve does.
      for( int i = 1; i < subpath.length; i++ )
      {
        String sp = subpath[i];
        if(sp==null){
          break;
        }
        path = path.resolve( sp );
      }
    }

    // Absolute paths bypass both the application folder and application.path.
    if( path != null && path.isAbsolute() )
    {
      return path;
    }
    if( appDir == null )
    {
      appDir = ZApplicationFolder.getApplicationPath( applicationClass );
    }
    Path real = appDir.resolve( pathToFiles );
    if( path != null )
    {
      real = real.resolve( path );
    }
    return real;

  }

  /**
   * @param path to the ressource (relative to location of the caller class
   * @return an InputStream to read the resource
   * @throws IllegalArgumentException If ressource is relative, this cannot be a null object
   */
  public final InputStream getApplicationRessource( String path ) throws IllegalArgumentException
  {
    return ZApplicationFolder.getApplicationRessource( applicationClass, path );
  }

  /**
   * Will attempt to extract a ressource
   * @param source to the ressource relative to the location of class calling the function
   * @param dest where to put the ressource
   * @throws FileNotFoundException if it was not possible to locate the source, or create the destination if necessary
   * @throws IOException if it was not possible to copy the exact bytes
   */
  public void extractFromRessourceToFile( String source, File dest ) throws FileNotFoundException, IOException
  {
    if( source == null )
    {
      throw new NullPointerException( "The source resource path cannot be null" );
    }
    if( dest == null )
    {
      throw new NullPointerException( "The destination file cannot be null" );
    }
    ZApplicationFolder.extractFromRessourceToFile( applicationClass, source, dest.toPath() );
  }

  /**
   * Will look for icons within the application jar file, if it was not found, it will
   * look for this file within the application folder.
   * In order to prevent reloading of icons, they are stored in the
   * icons map. In case they are not found/not available, a 5*5 blank image is returned and stored.
   * @param iconDesc Descriptor of the icons
   * @return An IconImage. Never null
   */
  public ImageIcon getIcon( String iconDesc )
  {
    // The whole lookup holds the map's lock, so two threads never load the same icon at once.
    synchronized( icons )
    {
      ImageIcon icon = iconDesc != null ? icons.get( iconDesc ) : null;
      if( icon == null && iconDesc != null )
      {
        // Icon names are relative to icons.path, e.g. "/icons/" + "open.png".
        final String p = pathToIcons + iconDesc;
        InputStream resource = getApplicationRessource( p );
        if( resource != null )
        {
          BufferedInputStream stream = new BufferedInputStream( resource );
          final int MAX_IMAGE_SIZE = 75000;
          int count = 0;
          byte[] buf = new byte[MAX_IMAGE_SIZE];
          try
          {
            count = stream.read( buf );
          } catch( IOException ieo )
          {
            logger.error( "Reading icon file \"" + p + "\"", ieo );
          }
          try
          {
            stream.close();
          } catch( IOException ieo )
          {
            logger.error( "Closing icon file \"" + p + "\"", ieo );
          }
          // The image is decoded from the buffer only when the read returned at least one byte.
          if( count > 0 )
          {
            icon = new ImageIcon( Toolkit.getDefaultToolkit().createImage( buf ) );
          }
        }
        // Falls back to the same path, made relative, in the application folder when the resource
        // gave nothing.
        if( icon == null )
        {
          try
          {
            File f = this.getApplicationFile( p.startsWith( "/" ) ? p.substring( 1 ) : p );
            icon = new ImageIcon( f.toURI().toURL() );
          } catch( Exception ex )
          {
            logger.error( "Retireving icon file \"" + p + "\"", ex );
          }
        }
      }
      if( icon == null || icon.getImageLoadStatus() == MediaTracker.ERRORED )
      {
        // A 5x5 grey placeholder keeps callers from ever receiving null or a broken icon.
        icon = new ImageIcon( new BufferedImage( 5, 5, BufferedImage.TYPE_BYTE_GRAY ) );
      }
      // The placeholder is cached as well, so a missing icon is not searched for again. A null
      // descriptor is cached under the null key.
      if( !icons.containsKey( iconDesc ) )
      {
        icons.put( iconDesc, icon );
      }

      return icon;
    }
  }

  /**
   * get a disabled Icon
   * @param iconDesc
   * @return the disabled version of the icon, null if no icon could be obtained
   */
  public ImageIcon getDisabledIcon( String iconDesc )
  {
    // Disabled variants are cached by descriptor, in the same map the ImageIcon overload uses.
    ImageIcon disabled = disabledIcons.get( iconDesc );
    if( disabled != null )
    {
      return disabled;
    }
    disabled = getIcon( iconDesc );
    if( disabled == null )
    {
      return null;
    }

    disabled = new ImageIcon( GrayFilter.createDisabledImage( disabled.getImage() ) );
    disabledIcons.put( iconDesc, disabled );
    return disabled;
  }

  /**
   * get a disabled Icon
   * @param icon
   * @return the disabled version of the icon
   */
  public ImageIcon getDisabledIcon( ImageIcon icon )
  {
    // Keyed by the icon's description. Icons without one are converted on every call and never
    // cached.
    ImageIcon disabled = disabledIcons.get( icon.getDescription() );
    if( disabled != null )
    {
      return disabled;
    }
    disabled = new ImageIcon( GrayFilter.createDisabledImage( icon.getImage() ) );
    if( icon.getDescription() != null )
    {
      disabledIcons.put( icon.getDescription(), disabled );
    }
    return disabled;
  }

  private ResourceBundle labels = null;
  private MessageFormat formatter = null;  
  /**
   * Load the ressource bundle
   * @param baseName
   * @param locale
   */
  public void setRessourceBundle( String baseName, Locale locale )
  {
    // Must be called before any label method; until then those methods return the alternative text
    // and log a warning.
    labels = ResourceBundle.getBundle( baseName, locale );
    formatter = new MessageFormat( "" );
    // The formatter's locale drives number and date formatting in getFormattedLabel.
    formatter.setLocale( locale );

  }

  /**
   * get a Label from the resource bundle
   * @param label the label to be retrieved
   * @return ">>>label<<<" if the label does not exist
   */
  public String getLabel( String label )
  {
    // Passing the label as its own alternative makes it the text shown when no bundle is set.
    return getLabelAlt( label, label );
  }

  /**
   * if a resource bundle was loaded and the label is in the bundle, return its content
   * @param label
   * @param alternative
   * @return alternative if no resource bundle was set, ">>>label<<<" if the label does not exist
   */
  public String getLabelAlt( String label, String alternative )
  {
    if( labels == null )
    {
      logger.warn( "Retrieving label for \"" + label + "\" while ResourceBundle not set" );
      return alternative;
    }
    String l = null;
    try
    {
      l = labels.getString( label );
    } catch( MissingResourceException ex )
    {
      logger.warn( "Label Not Found : \"" + label + "\" does not exist in ResourceBundle" );
      // Makes missing keys visible in the UI, e.g. "save" becomes ">>>save<<<".
      l = ">>>" + label + "<<<";
    }
    return l;
  }

  public String getFormattedLabel( String label, Object... variables )
  {
    return getFormattedLabelAlt( label, label, variables );
  }
  public String getFormattedLabelAlt( String label, String alternative, Object... variables )
  {
    if( labels == null )
    {
      logger.warn( "Retrieving label for \"" + label + "\" while ResourceBundle not set" );
      return alternative;
    }
    String l = null;
    try
    {
      l = labels.getString( label );
      // Placeholders are filled from variables, e.g. "{0} files" with 3 gives "3 files". One
      // formatter is shared by all calls.
      formatter.applyPattern( labels.getString( label ) );
      l = formatter.format( variables );
    } catch( MissingResourceException ex )
    {
      
      // A missing key also shows the arguments, e.g. "greet" with ("Bob", 3) gives ">>>greet:[Bob,
      // 3]<<<". Unlike getLabelAlt, nothing is logged.
      l = ">>>" + label + ":" +Arrays.toString( variables ) + "<<<";
    } 
    return l;
  }

  /** Return a possible list of Locales associated with this baseName, based on its available properties file in the normal application folder
   *
   * @param baseName
   * @return possible List of Locale if any, an empty array if none could be found
   */
  public Locale[] getAvailableLocales( String baseName )
  {
    // baseName is inserted into the regular expression as is. The captured suffix must equal a
    // Locale.toString() value: "labels_fr_FR.properties" gives "fr_FR", while "labels.properties"
    // does not match.
    Pattern pat = Pattern.compile( "^" + baseName + "_(\\w+)\\.properties$" );
    // Files are listed from the application folder combined with application.path, not from the
    // classpath.
    File base = getApplicationFile( "" );
    Map<String, Locale> alllocales = new HashMap<String, Locale>();
    for( Locale l : Locale.getAvailableLocales() )
    {
      alllocales.put( l.toString(), l );
    }
    List<Locale> foundLocales = new ArrayList<Locale>();
    for( File f : base.listFiles() )
    {
      Matcher m = pat.matcher( f.getName() );
      if( m.find() )
      {
        String s = m.group( 1 );
        if( s != null )
        {
          Locale l = alllocales.get( s );
          if( l != null )
          {
            foundLocales.add( l );
          } else
          {
            logger.error( "Could not find Locale for \"" + s + "\" (from \"" + f.getName() + "\")" );
          }
        }
      }
    }
    return foundLocales.toArray( new Locale[0] );
  }
  ///////////////////////////////////////////////
  // U T I L I T Y
  ////////////////////////////////////////////////

  private void initLogging()
  {
    // The logger is static, so only the first instance configures logging.
    if( logger != null )
    {
      return;
    }
    boolean isLog4J = false;
    try
    {
      // Log4J is detected by its class. ZLog4JHandling is only touched when Log4J is present,
      // because that class imports Log4J types.
      Class.forName( "org.apache.log4j.Logger" );
      isLog4J = true;
    } catch( Exception e )
    {

    }
    if( isLog4J )
    {
      ZLog4JHandling.initLog4J( applicationClass );
    }
    logger = ZLoggerFactory.build( ZApplHelper.class );
    if( !isLog4J )
    {
      logger.info( "ZApplHelper: No Log4J found. Logging through System.out and .err" );
    }
  }
    
  }
