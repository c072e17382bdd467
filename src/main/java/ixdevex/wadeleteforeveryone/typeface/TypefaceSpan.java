package ixdevex.wadeleteforeveryone.typeface;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

/**
 * The class representing the TypeFaceSpan which can be used to style the fonts on the fly
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /**
     * Cache to save the already used fonts
     */
    private static LruCache<String, Typeface> cache = new LruCache<>(12);

    /**
     * The member representing our typeface to be modified
     */
    private Typeface typeface;

    /**
     * Class Constructor
     *
     * @param context   to be used by the AppContext
     * @param typefaceName the asset name of the font to be used
     */
    public TypefaceSpan(Context context, String typefaceName) {
        // check if any of the fonts has been cached or not
        typeface = cache.get(typefaceName);
        // no instance of this font found
        if (typeface == null) {
            // lets create a new one
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefaceName);
            // cache the created font
            cache.put(typefaceName, typeface);
        }
    }

    /**
     * Called when the text is drawn. It must apply the same typeface as updateMeasureState, or the
     * drawn glyphs would not match the measured width.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        // ORs the subpixel flag into the existing flags, so flags already set on the paint are
        // kept.
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Called during layout measurement. Setting the typeface here makes line breaks and widths
        // use this font.
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
