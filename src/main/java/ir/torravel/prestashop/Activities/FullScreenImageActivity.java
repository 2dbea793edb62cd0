/*
 * A full-screen image gallery: a swipeable pager of images with an optional horizontal thumbnail
 * strip, a close button and an optional share button. Everything it shows comes from static fields
 * set before launch; onCreate finishes at once when galleryData is null. onCreate may reverse the
 * lists for right-to-left languages, then binds views, builds the pager and thumbnails, and
 * creates the share helper last because it needs the pager and its adapter. Paging scrolls the
 * thumbnail strip, and the strip can move the pager back through setSelectedIndex. toggleControls
 * shows or hides the buttons and strip together.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.DepthPageTransformer;
import ir.torravel.prestashop.Classes.HackyViewPager;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageShareHelper;
import ir.torravel.prestashop.Classes.StringListPair;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.adapters.FullScreenImagePagerAdapter;
import ir.torravel.prestashop.adapters.ImageListAdapter;
import ir.torravel.prestashop.ui.ActivityHost;

import java.util.Collections;

public class FullScreenImageActivity extends AppCompatActivity implements ActivityHost
{
    /**
     * Static inputs shared with the launching code: names feed the thumbnails, values feed the
     * pager, and both are indexed the same way.
     */
    static boolean shareEnabled;
    static String shareText;
    static String shareSubject;
    static int startPosition;
    static StringListPair galleryData;
    private HackyViewPager viewPager;
    private FullScreenImagePagerAdapter imagePagerAdapter;
    private RecyclerView thumbnailList;
    private LinearLayout thumbnailContainer;
    private Button shareButton;
    private Button closeButton;
    private ImageShareHelper shareController;

    private void bindViews()
    {
        viewPager = findViewById(R.id.activityFullScreenImageViewPager);
        // Keeps the thumbnail strip in step with the pager: each newly selected page scrolls the
        // strip to that index.
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        super.onPageSelected(position);
                        thumbnailList.scrollToPosition(position);
                    }
                }
        );
        thumbnailList = findViewById(R.id.activityFullScreenImageRecyclerView);
        thumbnailContainer =
                findViewById(R.id.activityFullScreenImageRecyclerViewContainer);
        shareButton = findViewById(R.id.activityFullScreenImageButtonShare);
        // The click listener is attached only when sharing is enabled; setupShare also hides the
        // button in that case.
        if(shareEnabled)
            shareButton.setOnClickListener(v -> share());
        closeButton = findViewById(R.id.activityFullScreenImageButtonClose);
        closeButton.setOnClickListener(v -> finish());
    }

    private void setupPager()
    {
        imagePagerAdapter = new FullScreenImagePagerAdapter(this, galleryData.values);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // The strip only appears with two or more images; a single image has nothing to choose
        // from, so the container is hidden.
        if(galleryData.names.size() > 1)
        {
            ImageListAdapter thumbnailAdapter = new ImageListAdapter(this, galleryData.names);
            thumbnailList.setAdapter(thumbnailAdapter);
            thumbnailList.setLayoutManager(
                    new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            );
            thumbnailList.setHasFixedSize(true);
            thumbnailList.scrollToPosition(startPosition);
        }
        else
            thumbnailContainer.setVisibility(View.GONE);
    }

    private void setupShare()
    {
        shareButton.setVisibility(shareEnabled ? View.VISIBLE : View.GONE);
        shareController = new ImageShareHelper(
                this,
                viewPager,
                imagePagerAdapter,
                shareText,
                shareSubject
        );
    }

    private void reverseOrder()
    {
        Collections.reverse(galleryData.names);
        Collections.reverse(galleryData.values);
        // Mirrors the start index to match the reversed lists: with 5 images and startPosition 1,
        // the same image is now at 5 - 1 - 1 = 3.
        startPosition = galleryData.names.size() - 1 - startPosition;
    }

    private void share()
    {
        shareController.shareCurrentImage();
    }

    @Override
    public void setSelectedIndex(int selectedIndex)
    {
        // Skips the call when the pager already shows that index, so a page that is already
        // selected is not set again.
        if(viewPager.getCurrentItem() != selectedIndex)
            viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public Activity getActivity()
    {
        return this;
    }

    public void toggleControls()
    {
        // The close button's visibility is the reference: if it is showing, every control is
        // hidden; otherwise they are shown, with share only when enabled.
        boolean makingDisabled = closeButton.getVisibility() == View.VISIBLE;
        if(makingDisabled)
        {
            closeButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        else
        {
            closeButton.setVisibility(View.VISIBLE);
            if(shareEnabled)
                shareButton.setVisibility(View.VISIBLE);
        }
        // With fewer than two images the thumbnail container was hidden in setupPager and stays
        // hidden on every toggle.
        if(galleryData.names.size() < 2)
            return;
        if(makingDisabled)
            thumbnailContainer.setVisibility(View.GONE);
        else
            thumbnailContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(galleryData == null)
        {
            finish();
            return;
        }
        // Any failure while requesting no title bar and full screen is swallowed, so the gallery
        // still opens, just not full screen.
        try
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
        catch(Exception ignored)
        {
        }
        setContentView(R.layout.activity_full_screen_image);
        HomeLayoutBuilder.styleActivityWindow(this);
        // The reversal has to happen before bindViews and setupPager so that the adapters receive
        // the lists in their final order. A recreated screen finds the static lists reversed.
        if(G.getLocalization().is_rtl == 1 && savedInstanceState == null)
            reverseOrder();
        bindViews();
        setupPager();
        setupShare();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    )
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // shareController is null when onCreate finished early, so permission results are
        // forwarded only once the helper exists.
        if(shareController != null)
            shareController.onRequestPermissionsResult(requestCode, grantResults);
    }
}
