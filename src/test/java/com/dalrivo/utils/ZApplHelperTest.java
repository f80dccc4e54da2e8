/*
 * Tests ZApplHelper started for this test class: creating preferences from a packaged default,
 * change events, storage, serializable preferences, configuration, locale, application paths,
 * resources, icons, labels and available locales. Before each test, removePreferencesFile deletes
 * preferences.properties from the folder of the /data resource, so each helper made by start()
 * begins from the packaged defaults. Several tests store preferences and then start a second
 * helper to check that the values were kept on disk.
 */
package com.dalrivo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZApplHelperTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private Path preferencesFile;

  @Before
  public void removePreferencesFile() throws Exception
  {
    // Resolved from the URL of the /data resource, so this is the file in the test classes folder;
    // a later test expects the application path to be this file's parent.
    preferencesFile = Paths.get( ZApplHelperTest.class.getResource( "/data" ).toURI() ).resolve( "preferences.properties" );
    Files.deleteIfExists( preferencesFile );
  }

  private static ZApplHelper start() throws Exception
  {
    // The true argument lets the helper create the missing preferences file; the first test shows
    // that init(false) throws instead.
    return new ZApplHelper( ZApplHelperTest.class, true );
  }

  @Test
  public void startCreatesPreferencesFromPackagedDefaultOnlyWhenAsked() throws Exception
  {
    ZApplHelper helper = new ZApplHelper( ZApplHelperTest.class );
    // The file was deleted in removePreferencesFile and creation is not allowed, so init must
    // fail.
    assertThrows( ZApplHelper.PreferencesFileNotFoundException.class, () -> helper.init( false ) );

    ZApplHelper created = start();
    assertTrue( created.isPreferencesCreated() );
    assertTrue( Files.exists( preferencesFile ) );
    // The file now exists, so a start with creation off reads it and reports it was not created;
    // "blue" comes from the packaged default.
    ZApplHelper next = new ZApplHelper( ZApplHelperTest.class, false );
    assertFalse( next.isPreferencesCreated() );
    assertEquals( "blue", next.getPreference( "color" ) );

    // Object has no application.properties among its resources, so init is expected to throw even
    // with creation allowed.
    assertThrows( ZApplHelper.NoApplicationPropertiesFileException.class, () -> new ZApplHelper( Object.class ).init( true ) );
  }

  @Test
  public void preferencesNotifyTheirListenersAndAreReadBackByTheNextStart() throws Exception
  {
    ZApplHelper helper = start();
    List<PropertyChangeEvent> heard = new ArrayList<>();
    PropertyChangeListener listener = heard::add;
    helper.addPreferenceChangeListener( "color", listener );
    helper.setPreference( "color", "vert café" );
    helper.setPreference( "size", "3" );
    helper.removePreferenceChangeListener( "color", listener );
    helper.setPreference( "color", "vert café!" );
    // Only the first change is heard: "size" has no listener, and the listener is removed before
    // the third change.
    assertEquals( 1, heard.size() );
    assertEquals( "blue", heard.get( 0 ).getOldValue() );
    assertEquals( "vert café", heard.get( 0 ).getNewValue() );

    // Setting null removes the key, so after storing, the next start returns the default given to
    // getPreference.
    helper.setPreference( "size", null );
    assertNull( helper.getPreference( "size" ) );
    helper.storePreferences();
    ZApplHelper next = start();
    assertEquals( "vert café!", next.getPreference( "color" ) );
    assertEquals( "none", next.getPreference( "size", "none" ) );
  }

  @Test
  public void serializablePreferencesComeBackEqualAfterANewStart() throws Exception
  {
    ZApplHelper helper = start();
    ArrayList<String> list = new ArrayList<>( Arrays.asList( "a", "b" ) );
    helper.setSerializablePreference( "list", list );
    helper.storePreferences();
    ZApplHelper next = start();
    // The list is expected back equal after serialization, storing and a new start; an absent key
    // returns the given default.
    assertEquals( list, next.getSerializablePreference( "list", null ) );
    assertEquals( "none", next.getSerializablePreference( "absent", "none" ) );
  }

  @Test
  public void configurationComesFromApplicationProperties() throws Exception
  {
    ZApplHelper helper = start();
    assertEquals( "Test App", helper.getConfig( "application.name" ) );
    assertEquals( "fallback", helper.getConfig( "absent", "fallback" ) );
  }

  @Test
  public void localeIsEnglishWhenUnsetAndKeptInThePreferences() throws Exception
  {
    ZApplHelper helper = start();
    // With no locale preference, getLocale gives English and is expected to write "en" into
    // locale.language.
    assertEquals( Locale.ENGLISH, helper.getLocale() );
    assertEquals( "en", helper.getPreference( "locale.language" ) );

    ZApplHelper french = start();
    // Changing the preference alone changes the locale, while locale.country is expected to hold
    // an empty string.
    french.setPreference( "locale.language", "fr" );
    assertEquals( new Locale( "fr" ), french.getLocale() );
    assertEquals( "", french.getPreference( "locale.country" ) );
    french.setLocale( Locale.GERMANY );
    french.storePreferences();
    // setLocale and storePreferences keep both language and country, so the next start returns
    // Germany.
    assertEquals( Locale.GERMANY, start().getLocale() );
  }

  @Test
  public void applicationFilesResolveUnderTheApplicationFolderAndPath() throws Exception
  {
    ZApplHelper helper = start();
    Path files = helper.getApplicationPath();
    assertEquals( preferencesFile.getParent(), files );
    assertEquals( files.resolve( "a" ).resolve( "b.txt" ), helper.getApplicationPath( "a", "b.txt" ) );
    assertEquals( files.resolve( "a" ).toFile(), helper.getApplicationFile( "a" ) );
    Path absolute = tmp.getRoot().toPath().resolve( "abs.txt" );
    // An absolute subpath replaces the application folder, as Path.resolve does when given an
    // absolute path.
    assertEquals( absolute, helper.getApplicationPath( absolute.toString() ) );
    // A class packaged in a jar has the jar's folder as application folder
    assertTrue( Files.isRegularFile( new ZApplHelper( Test.class ).getApplicationPath( "junit-4.13.2.jar" ) ) );
  }

  @Test
  public void resourcesAreReadAndExtractedByteForByte() throws Exception
  {
    ZApplHelper helper = start();
    try( InputStream stream = helper.getApplicationRessource( "/application.properties" ) )
    {
      assertNotNull( stream );
    }
    // None of these folders exist yet, so the extraction has to create them.
    File dest = new File( tmp.getRoot(), "new/folder/test.png" );
    helper.extractFromRessourceToFile( "/icons/test.png", dest );
    Path source = Paths.get( ZApplHelperTest.class.getResource( "/icons/test.png" ).toURI() );
    assertArrayEquals( Files.readAllBytes( source ), Files.readAllBytes( dest.toPath() ) );
    // A missing resource throws FileNotFoundException even though dest already exists.
    assertThrows( FileNotFoundException.class, () -> helper.extractFromRessourceToFile( "/absent.bin", dest ) );
  }

  @Test
  public void iconsAreLoadedCachedAndGreyed() throws Exception
  {
    ZApplHelper helper = start();
    ImageIcon icon = helper.getIcon( "test.png" );
    assertEquals( 2, icon.getIconWidth() );
    // The same instance comes back, so icons are cached by name; the disabled icon is cached
    // separately.
    assertSame( icon, helper.getIcon( "test.png" ) );

    ImageIcon disabled = helper.getDisabledIcon( "test.png" );
    assertNotSame( icon, disabled );
    assertSame( disabled, helper.getDisabledIcon( "test.png" ) );
    BufferedImage pixels = new BufferedImage( 2, 2, BufferedImage.TYPE_INT_RGB );
    pixels.getGraphics().drawImage( helper.getDisabledIcon( icon ).getImage(), 0, 0, null );
    int rgb = pixels.getRGB( 0, 0 );
    // Draws the disabled image onto an RGB canvas and expects the red and blue channels of a pixel
    // to match, as in a grey pixel; 0x808080 gives 0x80 for both.
    assertEquals( ( rgb >> 16 ) & 0xff, rgb & 0xff );

    // A missing icon is expected to give a 5-pixel-wide icon instead of null.
    assertEquals( 5, helper.getIcon( "absent.png" ).getIconWidth() );
    Path inFolder = helper.getApplicationPath( "icons", "folder.png" );
    Files.createDirectories( inFolder.getParent() );
    Files.copy( Paths.get( ZApplHelperTest.class.getResource( "/icons/test.png" ).toURI() ), inFolder, StandardCopyOption.REPLACE_EXISTING );
    // An icon absent from the resources is found once it is copied into the icons folder under the
    // application path.
    assertEquals( 2, helper.getIcon( "folder.png" ).getIconWidth() );
  }

  @Test
  public void labelsComeFromTheBundleOnceItIsSet() throws Exception
  {
    ZApplHelper helper = start();
    // Before any bundle is set, both Alt variants return the alternative text.
    assertEquals( "alternative", helper.getLabelAlt( "greeting", "alternative" ) );
    assertEquals( "alternative", helper.getFormattedLabelAlt( "greeting", "alternative", "Ana" ) );

    helper.setRessourceBundle( "data.labels", Locale.FRANCE );
    assertEquals( "Bonjour {0}", helper.getLabel( "greeting" ) );
    assertEquals( "Bonjour Ana", helper.getFormattedLabel( "greeting", "Ana" ) );
    // Missing keys are wrapped in >>> and <<<; the formatted form also lists its arguments, so 1
    // gives ">>>absent:[1]<<<".
    assertEquals( ">>>absent<<<", helper.getLabel( "absent" ) );
    assertEquals( ">>>absent:[1]<<<", helper.getFormattedLabel( "absent", 1 ) );
  }

  @Test
  public void availableLocalesComeFromTheBundleFiles() throws Exception
  {
    Locale[] locales = start().getAvailableLocales( "labels" );
    // Compared as sets, so the order of the returned locales does not matter.
    assertEquals( new HashSet<>( Arrays.asList( Locale.FRANCE, Locale.GERMANY ) ), new HashSet<>( Arrays.asList( locales ) ) );
  }
}
