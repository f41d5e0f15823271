/*
 * Only keeps the Context given to its constructor in a private field.
 */
package in.taltanix.manyavarasm.utility;

import android.content.Context;

public class ImageCompressCrop {

    private Context context;

    public ImageCompressCrop(Context context) {
        this.context = context;
    }
}
