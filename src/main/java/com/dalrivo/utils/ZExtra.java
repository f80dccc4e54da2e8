package com.dalrivo.utils;

import com.dalrivo.utils.logger.ZLogger;
import com.dalrivo.utils.logger.ZLoggerFactory;

/**
 *
 *<i><u>Extra Objects Utilities </u></i><br>
 */
public class ZExtra {


  private static ZLogger logger = ZLoggerFactory.build( ZExtra.class );

  private ZExtra() {
  }

  /**
   * Will allow comparison of Null object (if o1 is null and o2 is null, it will return true)
   * @param o1 First object compared
   * @param o2 Second Object Compared
   * @return true if both objects are equals or both null
   */
  public static boolean EqualNullable( Object o1, Object o2 )
  {
    if( o1 != null )
    {
      return o1.equals( o2 );
    } else
    {
      if( o2 == null )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Number of combinations of size objects among a given number of objects
   * @param size number of objects picked
   * @param among number of objects available
   * @return the number of combinations
   */
  public static long comb(int size, int among){
    assert ( size<= among && size >0 );
    // Example: comb(2, 4) is 1 * 3 / 1 = 3, then 3 * 4 / 2 = 6. Each step is a whole number and no
    // factorial is computed, so picking 3 among 30 does not overflow.
    long r=1;
    for (int j =1;j<=size;j++) r=r*(among-size+j)/j;
    return r;
  }

  public static long fact(int n){
    long r=1;
    // n of 1 or less gives 1.
    for (int j =2;j<=n;j++) r*=j;
    return r;
  }

  public static String ObjectToString(Object o){
    // Same format as Object.toString, even when o overrides toString; o must not be null.
    return o.getClass().getName()+"@"+Integer.toHexString(o.hashCode());
  }
}
