/*
 * Stand-in for the FancyCoverFlow library (not served on Maven Central): a horizontal picker of
 * images, on the platform Gallery.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /**
     * Draws items as a plain Gallery, without the library's scaling, rotation and fading of
     * unselected items.
     */
    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
