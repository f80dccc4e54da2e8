/*
 * Checks ZExtra's static helpers against fixed values, and checks that ZLibraryPathHelper appends
 * a path to java.library.path, restoring the property afterwards.
 */
package com.dalrivo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class ZExtraTest {

  @Test
  public void objectHelpersFollowTheirComments()
  {
    assertTrue( ZExtra.EqualNullable( null, null ) );
    assertFalse( ZExtra.EqualNullable( null, "a" ) );
    assertFalse( ZExtra.EqualNullable( "a", null ) );
    assertTrue( ZExtra.EqualNullable( "a", new String( "a" ) ) );
    // comb(k, n) is expected to give n choose k: comb(2, 4) = 4·3/2 = 6 and comb(3, 30) =
    // 30·29·28/6 = 4060.
    assertEquals( 6, ZExtra.comb( 2, 4 ) );
    assertEquals( 4060, ZExtra.comb( 3, 30 ) );
    assertEquals( 120, ZExtra.fact( 5 ) );
    assertEquals( 1, ZExtra.fact( 0 ) );
    Object named = new Object()
    {
      @Override
      public String toString()
      {
        return "named";
      }
    };
    // The expected text is the form Object.toString gives, so ObjectToString must not use the
    // overriding toString that returns "named".
    assertEquals( named.getClass().getName() + "@" + Integer.toHexString( named.hashCode() ), ZExtra.ObjectToString( named ) );
  }

  @Test
  public void libraryPathsAreAppendedToJavaLibraryPath()
  {
    String before = System.getProperty( "java.library.path" );
    Path extra = Paths.get( "native", "lib" );
    try
    {
      ZLibraryPathHelper.addToJavaLibraryPath( extra );
      assertEquals( before + File.pathSeparator + extra, System.getProperty( "java.library.path" ) );
    } finally
    {
      // Restored in finally so later code sees the property unchanged even when the assertion
      // fails.
      System.setProperty( "java.library.path", before );
    }
  }
}
