/*
 * Yields ints from first toward last by step, for a positive or a negative step. hasNext reports
 * flag n, which nextInt clears when it returns the element equal to last. A range that starts past
 * its end, such as first 3, last 1, step 1, begins with the flag already false.
 */
package nb;

import java.util.NoSuchElementException;

import za.a0_2;

public final class b_2 extends a0_2 {
   private final int l;
   private final int m;
   private boolean n;
   private int o;

   public b_2(int first, int last, int step) {
      this.l = step;
      this.m = last;
      if (step > 0 ? first <= last : first >= last) {
         this.n = true;
         this.o = first;
      } else {
         // empty progression: start at the end with nothing left
         this.n = false;
         this.o = last;
      }
   }

   @Override
   public boolean hasNext() {
      return this.n;
   }

   @Override
   public int nextInt() {
      // For first 1, last 3, step 1, this yields 1, 2 and 3; returning 3 clears the flag, and a
      // further call throws NoSuchElementException.
      int value = this.o;
      if (value == this.m) {
         if (!this.n) {
            throw new NoSuchElementException();
         }

         this.n = false;
      } else {
         this.o += this.l;
      }

      return value;
   }
}
