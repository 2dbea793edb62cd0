/*
 * Shares the product image on the current ViewPager page as a JPEG through the system chooser.
 * shareCurrentImage takes the cached drawable for that page and stores it in image, which
 * shareImage reads later. On API 23 and above, without write-storage permission, a dialog first
 * requests it with code 128. The host must forward the result to onRequestPermissionsResult for
 * sharing to continue. shareImage inserts a MediaStore entry, writes the bitmap into it and sends
 * the entry's URI, with subject and text filled in from configured templates.
 */
package ir.torravel.prestashop.Classes;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.io.OutputStream;

public class ImageShareHelper {
    private Activity activity;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Set only by shareCurrentImage, and read later by shareImage, including when it runs after
     * the permission result.
     */
    private Drawable image;
    private String productName;
    private String productLink;

    public ImageShareHelper(Activity activity, ViewPager viewPager, ImagePagerAdapter adapter, String productName, String productLink) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.productName = productName;
        this.productLink = productLink;
    }

    private void checkPermissionAndShare() {
        // Below API 23 the permission is granted at install time, so sharing proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            ToolsCore.showDialogOk(activity, Tr.trans("Before sharing image, in order to save it on storage we need write permission. Please grant required permission."),
                    (dialog, which) -> activity.requestPermissions(new String[]{writePermission}, 128),
                    null);
        } else {
            shareImage();
        }
    }

    private void shareImage() {
        // The cached drawable must be a BitmapDrawable; any other type makes this cast throw.
        final Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        if (bitmap == null) {
            ToolsCore.operationFailed();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Each share inserts a new MediaStore row; a null URI means the insert failed and nothing
        // is sent.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            ToolsCore.operationFailed();
            return;
        }

        try {
            OutputStream os = activity
                    .getContentResolver().openOutputStream(uri);
            // The bitmap is written at JPEG quality 100, and the stream is closed only when one
            // was returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            if (os != null)
                os.close();
        } catch (Exception ignored) {
            ToolsCore.operationFailed();
            return;
        }


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Subject and text are added only when configured. {product_name} and {product_link}
        // become empty for a missing value, e.g. "Buy {product_name}" with no name becomes "Buy ".
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_image_subject))
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, G.getConfiguration().share_image_subject.replace("{product_name}", ToolsCore.isNullOrEmpty(productName) ? "" : productName));
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_image_text))
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    G.getConfiguration().share_image_text.replace("{product_name}", ToolsCore.isNullOrEmpty(productName) ? "" : productName)
                            .replace("{product_link}", ToolsCore.isNullOrEmpty(productLink) ? "" : productLink));

        activity.startActivity(Intent.createChooser(shareIntent, Tr.trans("Share using...")));
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 128:
                // An empty grantResults, as when the request is cancelled, counts as a denial.
                // Other request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {
                    ToolsCore.displayInfo(Tr.trans("Permission was not granted."));
                }
                break;
        }
    }

    public void shareCurrentImage() {
        int index = viewPager.getCurrentItem();
        // A page missing from the SparseArray gives a negative index. A present but null entry
        // also counts as not loaded. The assignment inside the condition is what sets image.
        if (adapter.drawableCache.indexOfKey(index) < 0 || (image = adapter.drawableCache.get(index)) == null) {
            ToolsCore.displayInfo(Tr.trans("Please wait until the picture is fully loaded."));
            return;
        }

        checkPermissionAndShare();
    }
}
