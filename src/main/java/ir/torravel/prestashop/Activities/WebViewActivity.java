package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;

/**
 * In-app page titled by the "title" extra: shows the "html" extra when given, else loads "url".
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_web_view);
        HomeLayoutBuilder.setupToolbar(this, getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webViewContent);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in the browser.
        webView.setWebViewClient(new WebViewClient());
        String html = getIntent().getStringExtra("html");
        if (html != null)
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        else
            webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
