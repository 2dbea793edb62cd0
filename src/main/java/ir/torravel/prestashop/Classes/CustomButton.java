package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

/**
 * Button made of an icon-font glyph (or a configured icon image) and a text label. An empty part
 * is hidden, so the same view serves as text, icon or icon-and-text button.
 */
public class CustomButton extends LinearLayout {

    private static Typeface iconTypeface;
    private final TextView iconView;
    private final ImageView imageView;
    private final TextView textView;

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (iconTypeface == null) iconTypeface = ResourcesCompat.getFont(context, R.font.appsys3_fontello);
        int spacing = ToolsCore.dpToPx(4);
        iconView = new TextView(context);
        iconView.setTypeface(iconTypeface);
        iconView.setPadding(spacing, 0, spacing, 0);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new LayoutParams(ToolsCore.dpToPx(24), ToolsCore.dpToPx(24)));
        imageView.setPadding(spacing, 0, spacing, 0);
        textView = new TextView(context);
        textView.setTypeface(HomeLayoutBuilder.getAppFont(context));
        addView(iconView);
        addView(imageView);
        addView(textView);
        // Layouts give the text as android:text and the glyph as app:iconGlyph.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, R.attr.iconGlyph});
        setTexts(a.getText(0), a.getString(1));
        a.recycle();
        a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        setForeground(a.getDrawable(0));
        a.recycle();
        setClickable(true);
    }

    /**
     * Shows the text and the icon glyph; a null or empty one is hidden.
     */
    public void setTexts(CharSequence text, String icon) {
        textView.setText(text);
        textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        iconView.setText(icon);
        iconView.setVisibility(ToolsCore.isNullOrEmpty(icon) ? View.GONE : View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * Shows the text alone, dropping any icon.
     */
    public void setText(CharSequence text) {
        setTexts(text, null);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public String getIcon() {
        return iconView.getText().toString();
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
        iconView.setTextColor(color);
    }

    public void setIconSize(int sp) {
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void makeTextBold() {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Puts the children in reverse order, e.g. the text before the icon.
     */
    public void reverseChildOrder() {
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) children[i] = getChildAt(i);
        removeAllViews();
        for (int i = children.length - 1; i >= 0; i--) addView(children[i]);
    }

    /**
     * Replaces the icon glyph with the configured custom icon of that name, tinted with color.
     * Without such an icon the glyph stays.
     */
    public void loadImage(String imageName, String color) {
        if (ImageLoader.loadCustomIcon(imageName, imageView, color)) {
            iconView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void removeRipple() {
        setForeground(null);
    }

    /**
     * Rounded background, a gradient from color1 to color2 along the reading direction when color2
     * is set, with an optional border, a ripple and, when raised, a shadow.
     */
    public void applyBackground(String color1, String color2, int rippleColor, String shadowColor, String borderColor, boolean raised) {
        GradientDrawable shape;
        if (ToolsCore.isNullOrEmpty(color2)) {
            shape = new GradientDrawable();
            shape.setColor(ToolsCore.fromHtml(color1));
        } else {
            shape = new GradientDrawable(
                    G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ToolsCore.fromHtml(color1), ToolsCore.fromHtml(color2)});
        }
        shape.setCornerRadius(ToolsCore.dpToPx(20));
        if (!ToolsCore.isNullOrEmpty(borderColor))
            shape.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(borderColor));
        setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, null));
        setElevation(raised ? ToolsCore.dpToPx(3) : 0);
        if (raised && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            setOutlineSpotShadowColor(ToolsCore.fromHtml(shadowColor));
    }

    public void applyDefaultBackground() {
        HomeLayoutBuilder.styleCustomButton(this, true);
    }

    public void setBackgroundLikeDisabledCardView(String color) {
        setBackground(HomeLayoutBuilder.createRoundedBackground(color, 10));
    }
}
