/*
 * A String loader built on SampleLoader2 whose background work always yields null.
 */
package eu.jalvirix.hiengage.vfd.sandbox.loaders;

import android.content.Context;

public class TestLoader extends SampleLoader2<String>{

    public TestLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public String loadInBackground() {
        return null;
    }
}
