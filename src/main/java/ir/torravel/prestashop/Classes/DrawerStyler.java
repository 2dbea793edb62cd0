/*
 * Sets up the navigation drawer of an ApiBaseActivity in one of two layouts. A custom app gets its
 * own menu button, a gradient drawer background and a tinted user icon. Otherwise the toolbar
 * becomes the support action bar, with an optional drawer toggle. In both cases the shared menus
 * list, when present, fills the drawer's menu RecyclerView.
 */
package ir.torravel.prestashop.Classes;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.adapters.MenuAdapter;

import java.util.ArrayList;

public class DrawerStyler {
    /**
     * Shared by all activities; it must be assigned before setupDrawer runs or the menu list stays
     * without an adapter.
     */
    public static ArrayList<LayoutCore.Menu> menus;

    /**
     * The activity layout must contain drawer_layout, plus the custom menu ids or toolbar
     * depending on G.isCustomApp(), and mainMenu when menus is set.
     */
    public static void setupDrawer(ApiBaseActivity context, boolean withToggle) {
        DrawerLayout drawer = context.findViewById(R.id.drawer_layout);

        if (G.isCustomApp()) {
            context.findViewById(R.id.activityMainCustomMenuButton).setOnClickListener(menuButton ->
                    drawer.openDrawer(GravityCompat.START));
            ViewGroup navView = context.findViewById(R.id.nav_view);
            // The vertical gradient runs from menu_bg1 at the top to menu_bg2 at the bottom.
            navView.setBackground(
                    new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{ToolsCore.fromHtml(G.getConfiguration().colors.menu_bg1),
                                    ToolsCore.fromHtml(G.getConfiguration().colors.menu_bg2)}));
            ImageView mainMenuIcon = context.findViewById(R.id.activityMainCustomDrawerMenuUserIcon);
            ImageLoader.loadCustomIcon(ImageCore.Keys.DrawerMenu, mainMenuIcon, G.getConfiguration().colors.menu_fg);
            // The drawer is closed after the activity handles the click, so the user sees the
            // resulting screen and not the open menu.
            mainMenuIcon.setOnClickListener(v -> {
                context.onUserIconClick();
                drawer.closeDrawers();
            });
        } else {
            Toolbar toolbar = context.findViewById(R.id.toolbar);
            context.setSupportActionBar(toolbar);
            if (withToggle) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        context, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                drawer.addDrawerListener(new ActionBarDrawerToggle(
                        context, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close));
                // syncState makes the toolbar icon match whether the drawer is open or closed.
                toggle.syncState();
            }
            ActionBar actionBar = context.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }

        if (menus != null) {
            RecyclerView menuRecyclerView = context.findViewById(R.id.mainMenu);
            // The adapter gets the drawer, presumably to close it when an item is chosen.
            menuRecyclerView.setAdapter(new MenuAdapter(context, drawer, menus));
            menuRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
    }


}
