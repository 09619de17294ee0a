/*
 * A single shared instance whose a() fetches i_2 from the given container and wraps it in a new
 * e_2 from the ML Kit barcode package.
 */
package app.scan2;

import q5.e_2;
import q5.h_2;

import w7.i_2;

public final class BarcodeComponentRegistrar implements h_2
{
    public static final BarcodeComponentRegistrar INSTANCE = new BarcodeComponentRegistrar();

    private BarcodeComponentRegistrar()
    {
    }

    @Override
    public final Object a(e_2 container)
    {
        return new com.google.mlkit.vision.barcode.internal.e_2(container.a(i_2.class));
    }
}
