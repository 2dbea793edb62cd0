package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.RouterActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.VersionInfoCore;

/**
 * Tells of a newer app version; the button opens its download page. Unless the update is forced,
 * the user may skip it, which on the splash route goes on to welcome, forced login or main.
 */
public class UpdateActivity extends RouterActivity {
    /**
     * Set by a screen that asked for the version info; null on the splash route, which reads
     * shopInfo.
     */
    public static VersionInfoCore.VersionInfo versionInfo;

    private VersionInfoCore.VersionInfo info;
    private boolean fromSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSplash = versionInfo == null;
        info = fromSplash ? shopInfo.data.version_info : versionInfo;
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_update);
        HomeLayoutBuilder.setHeadingText(findViewById(R.id.updateLabelTitle), info.title);
        HomeLayoutBuilder.setTextStyled(findViewById(R.id.updateLabelText), info.text);
        Button updateButton = findViewById(R.id.updateButtonUpdate);
        updateButton.setText(ToolsCore.isNullOrEmpty(info.button) ? Tr.trans("Update") : info.button);
        HomeLayoutBuilder.styleButton(updateButton, true);
        updateButton.setOnClickListener(view -> ToolsCore.openLink(this, info.url, 0, info.title));
        Button skipButton = findViewById(R.id.updateButtonSkip);
        if (info.force == 1) {
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setText(Tr.trans("Not now"));
            skipButton.setOnClickListener(view -> skip());
        }
    }

    /**
     * Goes on where the splash route would, or back to the screen that asked.
     */
    private void skip() {
        if (fromSplash) {
            if (shopInfo.data.welcome != null)
                startWelcomeActivity();
            else if (shopInfo.data.force_login == 1)
                startLoginActivity();
            else
                startMainActivity();
        }
        finish();
    }

    /**
     * A forced update leaves the app instead.
     */
    @Override
    public void onBackPressed() {
        if (info.force == 1)
            finishAffinity();
        else
            skip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Kept while the screen is only recreated, so a later splash route reads its own info.
        if (isFinishing())
            versionInfo = null;
    }
}
