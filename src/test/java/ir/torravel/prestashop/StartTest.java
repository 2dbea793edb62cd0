package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.LinearLayout;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import shopservice.ShopServer;

public class StartTest extends AppTestBase {

    @Test
    public void splashRoutesToTheHomePage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(ShopServer.lastRequest("get_shop_info"));

        MainActivity home = launch(MainActivity.class, next);
        LinearLayout container = home.findViewById(R.id.content_main_container);
        waitFor(() -> container.getChildCount() > 0);
    }
}
