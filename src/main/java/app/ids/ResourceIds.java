/*
 * Holds one resource id as a constant set in a static initializer.
 */
package app.ids;

public abstract class ResourceIds {
    public static final int topLeftSvg;

    static {
        // Compiled resource id
        topLeftSvg = 2131230874;
    }
}
