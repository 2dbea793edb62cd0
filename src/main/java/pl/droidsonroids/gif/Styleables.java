package pl.droidsonroids.gif;

/**
 * Styleable attribute arrays and indices for GifTextureView and GifView.
 *
 */
public final class Styleables {
    /**
     * Indices for one view start at zero and must stay below its array length.
     */
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int GifView_freezesAnimation = 0;
    public static final int GifView_loopCount = 1;
    /**
     * Each GifTextureView_ or GifView_ index is a position in the matching array below, so
     * reordering array entries breaks attribute lookups.
     */
    public static final int[] GifTextureView = {2130903385, 2130903420};
    public static final int[] GifView = {2130903383, 2130903530};
}
