/*
 * Wraps Picasso loading behind static helpers. Each helper passes the URL through getUrl, then
 * adds a placeholder, error image, tint or rounded transformation before loading into an
 * ImageView. Most loaders build and start the request inside a try block that swallows exceptions,
 * so a failed start leaves the view as it was. loadImageWithCallback and prefetchImage do not
 * catch. Some helpers load R.drawable.placeholder for an empty URL, while others return without
 * touching the view.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.cpersia.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

public class ImageLoader {

    // Picks a scheme / "www." variant of the URL depending on G.counter; other values keep the URL unchanged
    private static String getUrl(String url) {
        // A null URL and a counter of 0 or below return the URL as given.
        if (url == null || G.counter <= 0)
            return url;

        String url1 = url.replace("https://", "http://").replace("://www.", "://");
        String url2 = url1.replace("http://", "https://");
        String url3 = url1.replace("http://", "http://www.");
        String url4 = url1.replace("http://", "https://www.");

        if (G.counter == 1)
            return url1;
        else if (G.counter == 2)
            return url2;
        else if (G.counter == 3)
            return url3;
        else if (G.counter == 4)
            return url4;
        else
            return url;
    }

    public static void prefetchImage(String url) {
        if (ToolsCore.isNullOrEmpty(url))
            return;

        // fetch() downloads into Picasso's cache without a target, so a later load of the same
        // address can be served from it.
        Picasso.get().load(getUrl(url)).fetch();
    }

    public static boolean loadCustomIcon(String iconName, final ImageView iconImageView, final String tintColor) {
        // false means no custom icon is configured under this name. true only means a load was
        // started, not that it succeeded.
        if (G.getConfiguration().custom_icons == null || !G.getConfiguration().custom_icons.containsKey(iconName))
            return false;

        ImageCore.Image iconDetails = G.getConfiguration().custom_icons.get(iconName);
        if (iconDetails == null)
            return false;

        if (ToolsCore.isNullOrEmpty(tintColor)) {
            loadImage(null, iconDetails.url, iconImageView);
        } else {
            loadImageWithCallback(iconDetails.url, iconImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The tint is applied only after a successful load; on error the view keeps
                    // whatever it showed.
                    iconImageView.setColorFilter(ToolsCore.fromHtml(tintColor));
                }

                @Override
                public void onError(Exception ex) {

                }
            });
        }

        return true;
    }

    public static void loadImage(final Context context, final String url, final ImageView view) {
        if (ToolsCore.isNullOrEmpty(url))
            return;

        try {
            Picasso.get()
                    .load(getUrl(url))
                    .into(view);

        } catch (Exception ignored) {

        }
    }

    public static void loadImageWithPlaceholder(final Context context, final String url, final ImageView view, int placeholderRes) {
        // An empty url shows the default placeholder and stops there.
        if (ToolsCore.isNullOrEmpty(url)) {
            // This branch uses R.drawable.placeholder, not placeholderRes. fit() waits until the
            // view has a measured size.
            RequestCreator creator = Picasso.get().load(R.drawable.placeholder);
            creator.fit();
            creator.into(view);
            return;
        }

        try {
            RequestCreator creator = Picasso.get().load(getUrl(url));

            creator.placeholder(placeholderRes);
            creator.into(view);
        } catch (Exception ignored) {

        }
    }

    public static void loadImageWithPlaceholderAndError(final Context context, final String url, final ImageView view, int placeholderRes, int errorRes) {
        // An empty URL returns early and leaves the view untouched, so no placeholder or error
        // image is shown.
        if (ToolsCore.isNullOrEmpty(url))
            return;

        try {
            RequestCreator creator = Picasso.get().load(getUrl(url));

            creator.placeholder(placeholderRes);
            creator.error(errorRes);
            creator.into(view);
        } catch (Exception ignored) {

        }
    }

    public static void loadTransformedImage(final Context context, final String url, final ImageView view, Transformation transformation) {
        try {
            // There is no empty-URL check here; any exception Picasso raises while building the
            // request is absorbed below.
            RequestCreator creator = Picasso.get().load(getUrl(url));

            creator.transform(transformation);
            creator.into(view);
        } catch (Exception ignored) {

        }
    }

    public static void loadTintedImage(final Context context, final String url, final ImageView view, String tintColor) {
        final int color = ToolsCore.fromHtml(tintColor);
        // When fromHtml yields 0 for the tint, the image loads untinted through loadImage.
        if (color == 0) {
            loadImage(context, url, view);
            return;
        }

        Callback callback = new Callback() {
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onSuccess() {
                view.setColorFilter(color);
            }
        };

        // An empty URL still gets the tint, applied to the default placeholder once it loads.
        if (ToolsCore.isNullOrEmpty(url)) {
            RequestCreator creator = Picasso.get().load(R.drawable.placeholder);
            creator.fit();
            creator.into(view, callback);
            return;
        }

        try {
            Picasso.get()
                    .load(getUrl(url))
                    .into(view, callback);

        } catch (Exception ignored) {

        }
    }

    public static void loadRoundedImage(final String url, final ImageView view, final float borderWidth, final String borderColor, final int cornerRadius) {
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder.borderColor(ToolsCore.fromHtml(borderColor));
        builder.borderWidth(borderWidth);
        builder.cornerRadius(cornerRadius);
        builder.scaleType(ImageView.ScaleType.CENTER_CROP);
        Transformation transformation = builder.build();

        try {
            RequestCreator creator;

            // For an empty URL the placeholder itself is the loaded image, so the transformation
            // rounds it and adds the border.
            if (ToolsCore.isNullOrEmpty(url)) {
                creator = Picasso.get().load(R.drawable.placeholder);
                creator.transform(transformation);
                creator.fit();
            } else {
                creator = Picasso.get().load(getUrl(url));

                // Placeholder and error images are not passed through Picasso transformations, so
                // they appear unrounded.
                creator.placeholder(R.drawable.placeholder);
                creator.error(R.drawable.placeholder);
                creator.transform(transformation);
            }

            creator.into(view);
        } catch (Exception ignored) {

        }
    }

    public static void loadScaledRoundedImage(final String url, final ImageView view, final int borderWidth, final String borderColor, final int cornerRadius, ImageView.ScaleType scaleType) {
        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder.borderColor(ToolsCore.fromHtml(borderColor));
        builder.borderWidth(borderWidth);
        builder.cornerRadius(cornerRadius);
        builder.scaleType(scaleType);
        Transformation transformation = builder.build();

        try {
            // Unlike loadRoundedImage, there is no empty-URL branch and no error image, and the
            // scale type comes from the caller.
            RequestCreator creator = Picasso.get().load(getUrl(url));

            creator.placeholder(R.drawable.placeholder);
            creator.transform(transformation);
            creator.into(view);

        } catch (Exception ignored) {

        }
    }

    public static void loadImageWithCallback(final String url, final ImageView view, final Callback callback) {
        // There is no try block, so exceptions reach the caller, for example loadCustomIcon.
        Picasso.get()
                .load(getUrl(url))
                .into(view, callback);
    }

}
