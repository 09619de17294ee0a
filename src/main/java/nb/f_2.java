/*
 * Static int and long helpers: c and d return the smaller argument, a and b return the larger, and
 * equal arguments return that shared value. e forwards its two ints to a_2.o.a with -1 as the
 * third argument.
 */
package nb;

class f_2 extends e_2 {
   public static int c(int first, int second) {
      if (first > second) {
         first = second;
      }

      return first;
   }

   public static long d(long first, long second) {
      long result = first;
      if (first > second) {
         result = second;
      }

      return result;
   }

   public static a_2 e(int first, int second) {
      return a_2.o.a(first, second, -1);
   }

   public static int a(int first, int second) {
      if (first < second) {
         first = second;
      }

      return first;
   }

   public static long b(long first, long second) {
      long result = first;
      if (first < second) {
         result = second;
      }

      return result;
   }
}
