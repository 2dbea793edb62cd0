/*
 * Shows a search field and, when the configuration's instant_search_limit is positive, an
 * instant-results list under it. Typing is debounced through a Handler: each edit cancels the
 * pending runnable, and once the text reaches search_min_len the edit reposts it. As a result,
 * only a pause in typing sends a silent "search" request, and its response comes back through
 * handleResponse into showProducts. Pressing the button or the keyboard's search action instead
 * stores the query in the cookie and opens SearchResultActivity with it.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.adapters.InstantSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends ApiBaseActivity {
    private EditText queryEditText;
    private InstantSearchAdapter resultsAdapter;
    private ImageView loadingImageView;
    /**
     * The runnable subtracts a literal 500 from this delay, so changing one value without the other
     * changes when the runnable actually searches.
     */
    long instantSearchDelay = 500;// milli seconds
    /**
     * Time of the last edit long enough to search, set just before the runnable is posted.
     */
    long lastTypeTime = 0;
    /**
     * Created during construction, so it uses the constructing thread's looper, which for an
     * activity is the main thread; the runnable can therefore touch views.
     */
    Handler handler = new Handler();
    private Runnable instantSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // With the delay at 500, the check reduces to now > lastTypeTime, which already holds
            // once the posted delay has run out.
            if (System.currentTimeMillis() > lastTypeTime + instantSearchDelay - 500) {
                HashMap<String, String> params = new HashMap<>();
                params.put("search_query", queryEditText.getText().toString());
                params.put("instant", "1");
                // Stored in the base class's pendingRequest. The results list is emptied and the
                // spinner shown until showProducts hides it.
                pendingRequest = ApiRequester.requestSilently(SearchActivity.this, "search", params);
                resultsAdapter.setItems(null);
                loadingImageView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_search);
        HomeLayoutBuilder.setupToolbar(this, Tr.trans("Search"));
        setupViews();
    }

    private void setupViews() {
        CustomButton searchButton;
        // Style 2 uses the second layout block with a transparent button. Any other value uses the
        // first block, and style 1 also makes its field transparent.
        if (G.getConfiguration().search_style == 2) {
            findViewById(R.id.activitySearchStyle1InnerContainer).setVisibility(View.GONE);
            queryEditText = findViewById(R.id.activitySearchStyle2EditText);
            searchButton = findViewById(R.id.activitySearchStyle2Button);
            searchButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            findViewById(R.id.activitySearchStyle2InnerContainer).setVisibility(View.GONE);
            queryEditText = findViewById(R.id.activitySearchStyle1EditText);
            if (G.getConfiguration().search_style == 1)
                queryEditText.setBackgroundColor(Color.TRANSPARENT);
            searchButton = findViewById(R.id.activitySearchStyle1Button);
            searchButton.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.search_button_bg));
        }
        searchButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.search_button_fg));
        searchButton.setOnClickListener(view -> submitSearch());
        queryEditText.setHint(Tr.trans("Search"));
        queryEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                return true;
            }
            return false;
        });
        // The TextWatcher, the results list and the loading image exist only in this branch. In
        // this class the "search" request comes only from the runnable this watcher schedules, so
        // showProducts never meets a null adapter or image.
        if (G.getConfiguration().instant_search_limit > 0) {
            queryEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancels any search still waiting, so a burst of keystrokes ends in at most
                    // one request.
                    handler.removeCallbacks(instantSearchRunnable);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example with search_min_len 3: typing "sho" schedules a search 500 ms later.
                    // Deleting back to "sh" cancels it in onTextChanged and schedules nothing new.
                    if (editable.length() >= G.getConfiguration().search_min_len) {
                        lastTypeTime = System.currentTimeMillis();
                        handler.postDelayed(instantSearchRunnable, instantSearchDelay);
                    }
                }
            });
            RecyclerView recyclerView = findViewById(R.id.activitySearchRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            resultsAdapter = new InstantSearchAdapter(this);
            recyclerView.setAdapter(resultsAdapter);
            loadingImageView = findViewById(R.id.activitySearchLoadingImageView);
        }
        ViewGroup topContainer = findViewById(R.id.activitySearchTopContainer);
        GradientDrawable bg = DrawableFactory.createRoundedDrawable(Color.WHITE, 0);
        topContainer.setBackground(DrawableFactory.createShadowDrawable(bg, 0x88000000, 8, 0, 1, 2, 0, 2, true));
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // Stops when the base class rejects the response, so failed replies never reach
        // showProducts.
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        switch (action) {
            case "search":
                showProducts(response);
                break;
        }
        return true;
    }

    private void showProducts(String content) {
        // Hides the spinner before decoding. A failed decode reports an error and, like a response
        // without data or layout, passes null to clear the list.
        loadingImageView.setVisibility(View.GONE);
        ArrayList<ProductCore.ProductItem> products = null;
        ProductCore.GetProductListResponse response = ToolsCore.jsonDecode(content, ProductCore.GetProductListResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
        } else if (response.data != null && response.data.layout != null)
            products = response.data.layout.products;
        resultsAdapter.setItems(products);
    }

    private void submitSearch() {
        String query = queryEditText.getText().toString();
        // Blank or whitespace-only input keeps focus on the field instead of opening results.
        if (ToolsCore.isNullOrWhiteSpace(query)) {
            queryEditText.requestFocus();
            return;
        }
        saveLastSearch(query);
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("query", query);
        startActivity(intent);
    }

    private void saveLastSearch(String text) {
        // Only the latest query is kept in last_search, overwriting the previous one, and write()
        // persists the cookie.
        CookieCore.Cookie cookie = G.getCookie();
        cookie.user_preferences.last_search = text;
        cookie.write();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Window window = getWindow();
        // Focuses the field and asks for the soft keyboard every time the screen comes back to the
        // front.
        if (window != null) {
            queryEditText.requestFocus();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so the runnable cannot fire after the views are gone.
        handler.removeCallbacks(instantSearchRunnable);
    }
}
