/*
 * Looks up fixed text constants by numeric id.
 */
package unnamed;

public class StringCache {
   
   public static String getString(int str_id) {

      switch (str_id) {
         case 17803: return "NetChat - Java ChatApplet Version _V9.0afi_";
         case 18717: return "NetChat - Java ChatApplet V9.0afi";
      };

      // Any id without a case yields null.
      return null;
   }
}
