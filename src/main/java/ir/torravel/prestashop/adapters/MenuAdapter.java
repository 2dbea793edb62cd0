/*
 * Builds the navigation drawer's rows from a list of menu definitions and wires each row's tap to
 * the action its definition names. The action selects one of five behaviours: an in-app link, a
 * browser link, a local HTML page, a text share, or a predefined key. dispatchAction maps a
 * predefined key to host activity or ToolsCore calls. Each handler closes the drawer after acting.
 * Each row's look also comes from its definition: background and text colours, bold text, a
 * separator, and a tinted icon that is hidden when no image URL is given.
 */
package ir.torravel.prestashop.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    /**
     * All navigation, requests and chooser intents are started through this activity.
     */
    private ApiBaseActivity host;
    private DrawerLayout drawer;
    /**
     * Stored by reference; the adapter does not notify itself of changes made to the list.
     */
    private final ArrayList<LayoutCore.Menu> menus;

    public MenuAdapter(ApiBaseActivity activity, DrawerLayout drawer, ArrayList<LayoutCore.Menu> menus) {
        this.host = activity;
        this.menus = menus;
        this.drawer = drawer;
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    @Override
    public long getItemId(int position){
        // Ids are positions, so they identify slots rather than particular menus.
        return position;
    }

    private static void dispatchAction(ApiBaseActivity activity, String key, String name) {
        // Keys not listed here do nothing. The wishlist, alerts, orders and contact requests
        // receive the menu's name along with the request.
        switch (key) {
            case "categories":
                ToolsCore.gotoCategories(activity, null);
                break;
            case "new_products":
                ToolsCore.gotoNewProducts(activity);
                break;
            case "best_seller_products":
                ToolsCore.gotoBestSellerProducts(activity);
                break;
            case "special_products":
                ToolsCore.gotoSpecialProducts(activity);
                break;
            case "account":
                activity.openAccount();
                break;
            case "wishlist":
                activity.requestWishProducts(name);
                break;
            case "alerts":
                activity.requestAlerts(name);
                break;
            case "cart":
                activity.openOrderStep1();
                break;
            case "currency":
                ToolsCore.changeCurrency(activity);
                break;
            case "language":
                ToolsCore.changeLanguage(activity);
                break;
            case "orders":
                activity.requestCustomerOrders(name);
                break;
            case "contact":
                activity.requestContact(name);
                break;
            case "share_application":
                shareApp(activity);
                break;
            case "cafebazaar_review":
                ToolsCore.openCafebazaarReview(activity);
                break;
            case "version":
                activity.requestVersionInfo();
                break;
        }
    }

    private void openMenuLink(LayoutCore.Menu menu, int action) {
        // url_app passes action 1 and url_browser passes 0. customer_centric is handed on as a
        // boolean that is true only for the value 1.
        ToolsCore.openLink(
                host, menu.link, action, menu.name,
                menu.customer_centric == 1
        );
    }

    private void openHtmlPage(String pageContent, String title) {
        // The page content itself travels in the intent under "html", with the menu name under
        // "title"; nothing is fetched from a URL here.
        Intent intent = new Intent(host, WebViewActivity.class);
        intent.putExtra("html", pageContent);
        intent.putExtra("title", title);
        host.startActivity(intent);
    }

    // Copies the installed APK into the external cache and offers it through a share chooser.
    private static void shareApp(final Activity activity) {
        try {
            ApplicationInfo app = activity.getApplicationContext().getApplicationInfo();
            String filePath = app.sourceDir;
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("*/*");

            File dir = new File(activity.getExternalCacheDir() + "/" + "ExtractedApk");
            // The folder under the external cache is reused if it already exists. If it cannot be
            // made, or the target file cannot be created, the method returns without sharing and
            // without any failure notice.
            if (dir.isDirectory() || dir.mkdirs()) {
                File destinationFile = new File(dir.getPath() + "/" + app.packageName + ".apk");
                // An existing copy is kept as the target and then overwritten by the
                // FileOutputStream below, so each share copies the currently installed APK afresh.
                if (destinationFile.exists() || destinationFile.createNewFile()) {
                    File originalFile = new File(filePath);
                    // Both streams are closed even when the copy fails.
                    try (InputStream in = new FileInputStream(originalFile);
                         OutputStream out = new FileOutputStream(destinationFile)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        // Copies in 1024-byte chunks until read reports no more bytes.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // The authority is the package name plus ".fileprovider", which must match a
                    // FileProvider declared in the manifest with a path that covers the external
                    // cache folder.
                    intent.putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(activity, app.packageName + ".fileprovider", destinationFile)
                    );
                    activity.startActivity(Intent.createChooser(intent, Tr.trans("Share using...")));
                }
            }
        } catch (IOException ignore) {
            // A failure while creating or copying the file is reported through operationFailed
            // instead of propagating to the caller.
            ToolsCore.operationFailed();
        }
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        LayoutCore.Menu menu = menus.get(position);
        // A row without an action is disabled, so it ignores taps even if a listener from an
        // earlier binding is still attached.
        if (ToolsCore.isNullOrEmpty(menu.action))
            holder.container.setEnabled(false);
        else {
            // Re-enabled explicitly because the reused holder may have been disabled for a
            // previous row.
            holder.container.setEnabled(true);
            switch (menu.action) {
                case "url_app":
                    holder.container.setOnClickListener((v) -> {
                        openMenuLink(menu, 1);
                        drawer.closeDrawers();
                    });
                    break;
                case "url_browser":
                    holder.container.setOnClickListener((v) -> {
                        openMenuLink(menu, 0);
                        drawer.closeDrawers();
                    });
                    break;
                case "content":
                    holder.container.setOnClickListener((v) -> {
                        openHtmlPage(menu.content, menu.name);
                        drawer.closeDrawers();
                    });
                    break;
                case "url_share":
                    holder.container.setOnClickListener((v) -> {
                        // Body and link are joined by CRLF; a body "Hi" and link L give "Hi\r\nL"
                        // as the shared text, with share_subject as the subject.
                        String shareLink = menu.share_body + "\r\n" + menu.link;
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, menu.share_subject);
                        intent.putExtra(Intent.EXTRA_TEXT, shareLink);
                        host.startActivity(Intent.createChooser(intent, Tr.trans("Share using...")));
                        drawer.closeDrawers();
                    });
                    break;
                case "predefined":
                    holder.container.setOnClickListener((v) -> {
                        // Predefined rows hand their key and name to dispatchAction, which acts
                        // through the host activity.
                        dispatchAction(host, menu.predefined_key, menu.name);
                        drawer.closeDrawers();
                    });
                    break;
            }

        }

        // Background and text colours are parsed from the definition's HTML-style colour strings
        // on every bind.
        holder.container.setBackgroundColor(ToolsCore.fromHtml(menu.color_bg));
        if (menu.separator == 1) {
            holder.separator.setVisibility(ImageView.VISIBLE);
        } else {
            holder.separator.setVisibility(ImageView.GONE);
        }
        holder.title.setText(menu.name);
        // Only bold equal to 1 gives bold. The typeface is set in both cases so a recycled row
        // does not stay bold.
        if (menu.bold == 1) {
            holder.title.setTypeface(HomeLayoutBuilder.getAppFont(host), Typeface.BOLD);
        } else {
            holder.title.setTypeface(HomeLayoutBuilder.getAppFont(host), Typeface.NORMAL);
        }
        holder.title.setTextColor(ToolsCore.fromHtml(menu.color_fg));
        // The icon is hidden for a null image or an empty URL; otherwise it is made visible,
        // loaded and tinted with color_cf.
        if (menu.image == null || ToolsCore.isNullOrEmpty(menu.image.url)) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.loadTintedImage(host, menu.image.url, holder.image, menu.color_cf);
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView separator, image;
        View container;

        MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.menuItemTitle);
            separator = itemView.findViewById(R.id.menuItemSeparator);
            image = itemView.findViewById(R.id.menuItemImage);
            container = itemView.findViewById(R.id.menuItemContainer);
        }
    }
}
