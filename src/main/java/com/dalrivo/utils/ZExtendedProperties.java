package com.dalrivo.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;
import java.util.Properties;

/**
 * Properties that can also keep any Serializable value, as Base64 text of its Java serialization.
 */
public class ZExtendedProperties extends Properties
{

  /**
   * @param key key to be retrieved
   * @param defaultValue expected value if not found
   * @return the object stored under key, defaultValue if not found
   * @throws IllegalArgumentException if the stored text cannot be read back as an object
   */
  public Object getSerializableProperty( String key, Object defaultValue )
  {
    String value = getProperty( key );
    if( value == null )
    {
      return defaultValue;
    }
    try( ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( Base64.getDecoder().decode( value ) ) ) )
    {
      return in.readObject();
    } catch( IOException | ClassNotFoundException ex )
    {
      throw new IllegalArgumentException( "Reading serialized property \"" + key + "\"", ex );
    }
  }

  /**
   * @param key key to be set
   * @param value object to be stored as text
   * @return the previous value or null if none was present
   * @throws IllegalArgumentException if value cannot be serialized
   */
  public Object setSerializableProperty( String key, Serializable value )
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try( ObjectOutputStream out = new ObjectOutputStream( bytes ) )
    {
      out.writeObject( value );
    } catch( IOException ex )
    {
      throw new IllegalArgumentException( "Serializing property \"" + key + "\"", ex );
    }
    return setProperty( key, Base64.getEncoder().encodeToString( bytes.toByteArray() ) );
  }
}
