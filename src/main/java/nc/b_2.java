/*
 * Turns a j_2 into an i_2 built from bytes produced through a tc.b_2. b calls a, which writes
 * json.v().H() to the stream from a.a(), closes it, and only then reads the result from a.b(). An
 * IOException is rethrown as the unchecked nc.a_2 with its cause kept.
 */
package nc;

import java.io.IOException;
import java.io.OutputStream;

import lc.i_2;
import lc.j_2;

public class b_2 {

    private tc.b_2 a;

    public b_2(tc.b_2 digester) {
        this.a = digester;
    }

    private byte[] a(j_2 json) {
        byte[] content = json.v().H();
        OutputStream dos = a.a();
        try {
            dos.write(content);
            dos.close();
        } catch (IOException io) {
            throw new a_2(
                    "unable to calculate identifier: " + io.getMessage(),
                    io);
        }
        return a.b();
    }

    public i_2 b(j_2 json) {
        byte[] digest = a(json);
        i_2 identifier = new i_2(digest);
        return identifier;
    }

}
