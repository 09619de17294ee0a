/*
 * A public entry point whose static methods each forward their arguments unchanged to the
 * same-named methods of the package-private f_2.
 */
package nb;

public final class d_2 extends f_2 {
   public static int c(int first, int second) {
      return f_2.c(first, second);
   }

   public static long d(long first, long second) {
      return f_2.d(first, second);
   }

   public static a_2 e(int first, int second) {
      return f_2.e(first, second);
   }

   public static int a(int first, int second) {
      return f_2.a(first, second);
   }

   public static long b(long first, long second) {
      return f_2.b(first, second);
   }
}
