/*
 * An unchecked exception that keeps its cause in its own field and returns it from getCause.
 */
package nc;

public class a_2 extends RuntimeException {


    private Throwable l;

    public a_2(String message, Throwable cause) {

        super(message);
        this.l = cause;

    }

    @Override
    public Throwable getCause() {

        return l;
    }
}
