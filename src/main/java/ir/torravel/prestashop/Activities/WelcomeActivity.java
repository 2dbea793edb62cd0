package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.widget.Button;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.RouterActivity;
import ir.torravel.prestashop.CoreClasses.WelcomeCore;

/**
 * The shop's welcome on the splash route; its button goes on to login when the shop forces it,
 * else to the main screen.
 */
public class WelcomeActivity extends RouterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_welcome);
        WelcomeCore.Welcome welcome = shopInfo.data.welcome;
        HomeLayoutBuilder.setHeadingText(findViewById(R.id.welcomeLabelTitle), welcome.title);
        HomeLayoutBuilder.setTextStyled(findViewById(R.id.welcomeLabelText), welcome.text);
        Button button = findViewById(R.id.welcomeButtonAdvance);
        button.setText(welcome.button);
        HomeLayoutBuilder.styleButton(button, true);
        button.setOnClickListener(view -> {
            if (shopInfo.data.force_login == 1)
                startLoginActivity();
            else
                startMainActivity();
            finish();
        });
    }
}
