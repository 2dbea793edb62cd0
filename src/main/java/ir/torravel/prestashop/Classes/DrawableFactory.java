/*
 * Builds GradientDrawable and LayerDrawable backgrounds from colors and sizes. It makes solid
 * rounded rectangles, footer backgrounds chosen by selection state, and translucent layers stacked
 * around a content drawable. Both layered entry points delegate to createShadowDrawable. That
 * method puts shadowWidthDp rounded layers of rising alpha beneath the content and insets each
 * layer by a step that grows with its index.
 */
package ir.torravel.prestashop.Classes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

public class DrawableFactory {

    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable.mutate() returns this same instance, so the radii set next apply to the
        // drawable returned below.
        GradientDrawable gradientDrawable = (GradientDrawable) drawable.mutate();
        final float cornerRadius = radius;
        // The eight values are x and y radii for each of the four corners, all equal, and they are
        // used as pixels with no dp conversion.
        gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        return drawable;
    }

    static GradientDrawable createFooterBackground(boolean selected) {
        GradientDrawable drawable;

        if (selected) {
            // The gradient follows reading direction, so in RTL color1 starts at the right edge.
            GradientDrawable.Orientation orientation = G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT;
            int color1 = ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg1_selected);
            int color2 = ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg2_selected);
            drawable = new GradientDrawable(orientation, new int[]{color1, color2});
        } else {
            drawable = new GradientDrawable();
            drawable.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg));
        }

        return drawable;
    }

    /**
     * Wraps the content in rounded layers of the given color with increasing opacity, without any offset.
     */
    public static Drawable createLayeredDrawable(Drawable content, int color, int shadowWidthDp, int radiusDp, int alphaMultiplier, int rect_step) {
        return createOffsetLayeredDrawable(content, color, shadowWidthDp, radiusDp, alphaMultiplier, rect_step, 0, 0);
    }

    public static Drawable createOffsetLayeredDrawable(Drawable content, int color, int shadowWidthDp, int radiusDp, int alphaMultiplier, int rect_step, int rect_x_step, int rect_y_step) {
        return createShadowDrawable(content, color, shadowWidthDp, radiusDp, alphaMultiplier, rect_step, rect_x_step, rect_y_step, false);
    }

    public static Drawable createShadowDrawable(Drawable content, int color, int shadowWidthDp, int radiusDp, int alphaMultiplier, int rect_step, int rect_x_step, int rect_y_step, boolean reverse) {
        // An integer color of 0 returns the content unwrapped, with no shadow layers at all.
        if (color == 0)
            return content;

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        float radius = radiusDp;

        // There is one slot per shadow layer plus a last slot for the content, which LayerDrawable
        // draws on top of the earlier entries.
        Drawable[] layers = new Drawable[shadowWidthDp + 1];
        for (int index = 0; index < shadowWidthDp; index++) {
            // Alpha rises toward the content, e.g. with shadowWidthDp 3 and alphaMultiplier 10 it
            // goes 10, 20, 30. It only stays a valid alpha while shadowWidthDp × alphaMultiplier
            // is at most 255.
            int alpha = (index + 1) * alphaMultiplier;
            int tempColor = Color.argb(alpha, red, green, blue);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(tempColor);
            GradientDrawable gradientDrawable = (GradientDrawable) shape.mutate();
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});

            layers[index] = shape;
        }

        layers[shadowWidthDp] = content;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // max is the index of the content layer.
        int max = layers.length - 1;
        for (int index = 0; index <= max; index++) {
            // With rect_step 2 and max 3, forward insets are 0, 2, 4, 6, so each layer sits 2px
            // inside the previous one. Reverse gives -6, -4, -2, 0, so the shadows spread outside
            // the bounds and the content fills them.
            int step = reverse ? rect_step * (max - index) * -1 : rect_step * index;
            // The x/y offsets move a layer without resizing it: with step 2 and rect_x_step 3,
            // left is 5 and right is -1, so the width shrinks by 4 as before and the layer shifts
            // 3px right.
            int left = step + rect_x_step;
            int top = step + rect_y_step;
            int right = step - rect_x_step;
            int bottom = step - rect_y_step;

            // The content layer ignores the x/y offsets, so only the shadow layers are displaced.
            if (index == max) {
                left = top = right = bottom = step;
            }

            layerDrawable.setLayerInset(index, left, top, right, bottom);
        }
        return layerDrawable;
    }
}
