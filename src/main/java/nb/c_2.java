/*
 * A step-1 range built on nb.a_2 whose emptiness, equality, hash, membership test q and "f..g"
 * text all come from the two values f() and g(). Every empty range equals every other empty range
 * and hashes to -1, which keeps equals and hashCode consistent. The static q holds a shared empty
 * instance, 1..0.
 */
package nb;

import jb.g_2;

public final class c_2 extends nb.a_2 {
   public static final a_2 p = new a_2(null);
   private static final c_2 q = new c_2(1, 0);

   public c_2(int first, int last) {
      super(first, last, 1);
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof c_2) {
         // Two empty ranges are equal even with different bounds, so 5..1 equals 2..0.
         if (isEmpty() && ((c_2) other).isEmpty() || f() == ((c_2) other).f() && g() == ((c_2) other).g()) {
            return true;
         }
      }

      return false;
   }

   @Override
   public int hashCode() {
      int hash;
      if (isEmpty()) {
         hash = -1;
      } else {
         hash = f();
         // Non-empty ranges hash as 31 * f() + g(), so 1..2 gives 33.
         hash = hash * 31 + g();
      }

      return hash;
   }

   @Override
   public boolean isEmpty() {
      boolean empty;
      if (f() > g()) {
         empty = true;
      } else {
         empty = false;
      }

      return empty;
   }

   /**
    * Inclusive at both ends. An empty range contains nothing, because no value satisfies f() <= v
    * <= g() when f() > g().
    */
   public boolean q(int value) {
      boolean contained;
      if (f() <= value && value <= g()) {
         contained = true;
      } else {
         contained = false;
      }

      return contained;
   }

   @Override
   public String toString() {
      return f() + ".." + g();
   }

   public static final class a_2 {
      private a_2() {
      }

      public a_2(g_2 marker) {
         this();
      }
   }
}
