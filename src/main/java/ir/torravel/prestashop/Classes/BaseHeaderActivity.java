/*
 * Builds the custom header of a screen from whichever header views its layout contains: a back
 * button wired to onBackPressed, a title label, an icon label and an image. Each method looks up
 * its view by id and returns without effect when the layout lacks that view, so subclasses can
 * call any of them whatever header they inflate. Colors come from the configuration's
 * header_inner_pages_fg. Calls belong after setContentView, since findViewById finds nothing
 * before the content is set.
 */
package ir.torravel.prestashop.Classes;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.AccountOptionCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

/**
 * The header of custom-app screens (G.isCustomApp()): an inner page shows a back button, its
 * title or breadcrumbs, and an optional image or icon in innerActivityCustomHeader.
 */
public class BaseHeaderActivity extends AppCompatActivity {

    /**
     * The kind of screen a subclass declares when it calls applyPageType or one of its variants.
     */
    public enum PageType {Main, CategoriesLevel1, CategoriesLevel2, ProductList, Product, List, Account, Other}

    protected void applyPageType(PageType pageType) {
        // A null title leaves whatever text the layout's title label already has, because
        // setupHeader only sets the title when one is given.
        setupHeader(pageType, null);
    }

    protected void applyPageTypeWithTitle(PageType pageType, String title) {
        setupHeader(pageType, title);
    }

    /**
     * The header's title reads "Home › title"; page, the shop page the screen stands for, is not
     * shown.
     */
    protected void applyPageTypeWithBreadCrumbs(PageType pageType, String title, String page) {
        // For title "Shoes" the label reads the translated "Home" followed by " › Shoes".
        setupHeader(pageType, Tr.trans("Home") + " › " + title);
    }

    /**
     * Shows the icon of the account option whose action is given.
     */
    protected void setAccountOptionBreadCrumb(String action) {
        TextView icon = findViewById(R.id.customHeaderIcon);
        // With no icon view or no configured account options, nothing changes.
        if (icon == null || G.getConfiguration().account_options == null)
            return;
        for (AccountOptionCore.AccountOption option : G.getConfiguration().account_options) {
            // action must not be null; the first option with a matching action wins and the loop
            // stops there.
            if (action.equals(option.action)) {
                icon.setTypeface(HomeLayoutBuilder.getAppFont(this));
                HomeLayoutBuilder.setTextStyled(icon, option.icon);
                icon.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
                return;
            }
        }
    }

    /**
     * asBackground stretches the image over the header; asIcon shows it beside the title; with
     * neither the image stays hidden.
     */
    protected void setBreadCrumbImage(String url, boolean asBackground, boolean asIcon) {
        ImageView image = findViewById(R.id.customHeaderImage);
        // With no URL, or with both flags false, the image keeps whatever visibility the layout
        // gives it.
        if (image == null || ToolsCore.isNullOrEmpty(url) || !(asBackground || asIcon))
            return;
        image.setScaleType(asBackground ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        image.setVisibility(ImageView.VISIBLE);
        ImageLoader.loadImage(this, url, image);
    }

    protected void setCategoryBreadCrumb(ArrayList<CategoryCore.Category> path, boolean asBackground, boolean asIcon) {
        if (path == null || path.isEmpty())
            return;
        // For the path [Clothes, Women, Dresses] the title becomes "Clothes › Women › Dresses";
        // the separator only goes between names.
        StringBuilder title = new StringBuilder();
        for (CategoryCore.Category category : path) {
            if (title.length() > 0)
                title.append(" › ");
            title.append(category.name);
        }
        setHeaderTitle(title.toString());
        // The image is taken from the last, deepest category of the path.
        setBreadCrumbImage(path.get(path.size() - 1).image, asBackground, asIcon);
    }

    private void setupHeader(PageType pageType, String title) {
        TextView backButton = findViewById(R.id.customHeaderBackButton);
        if (backButton != null) {
            backButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
            backButton.setOnClickListener(view -> onBackPressed());
        }
        // A null title keeps the label's current text.
        if (title != null)
            setHeaderTitle(title);
    }

    private void setHeaderTitle(String title) {
        TextView titleLabel = findViewById(R.id.customHeaderTitle);
        if (titleLabel == null)
            return;
        titleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
        HomeLayoutBuilder.setTextStyled(titleLabel, title);
    }
}
