/*
 * Overlay search screen with a rounded field, a go button and a list of up to five past queries.
 * Past queries live in the cookie as a map from text to the number of times each was searched.
 * performSearch bumps that count, rewrites the cookie, refreshes the list and opens
 * SearchResultActivity. loadRecentSearches ranks the map for display, and tapping the surrounding
 * container closes the screen.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.DrawableFactory;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.adapters.RecentSearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SearchActivityCustom extends ApiBaseActivity {
    private EditText queryEditText;
    private RecyclerView historyRecyclerView;
    /**
     * Corner radius shared by the field and the history list shapes so both match.
     */
    private final int cornerRadiusPx = ToolsCore.dpToPx(25);
    private RecentSearchAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyWindowColors(this, null);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_search_custom);
        ViewGroup background = findViewById(R.id.activitySearchCustomContainer);
        background.setOnClickListener(view -> finish());
        setupBackground();
        setupSearchField();
        setupGoButton();
        setupHistory();
    }

    private void setupBackground() {
        ViewGroup bg = findViewById(R.id.activitySearchCustomBackgroundView);
        int height = ToolsCore.dpToPx(25);
        Drawable shape = DrawableFactory.createRoundedDrawable(ToolsCore.fromHtml(G.getConfiguration().colors.primary), height);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape});
        // The negative top inset of twice the radius (50 dp for the 25 dp radius here) extends the
        // shape above the view. Its top corners then fall outside the bounds, and only the bottom
        // corners show rounded.
        layerDrawable.setLayerInset(0, 0, -(height * 2), 0, 0);
        bg.setBackground(layerDrawable);
    }

    private void setupGoButton() {
        TextView goButton = findViewById(R.id.activitySearchCustomGoButton);
        goButton.setText(G.isRtl() ? "\ue833" : "\ue832");
        goButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        // Passing null makes performSearch read the text from the field.
        goButton.setOnClickListener(view -> performSearch(null));
    }

    private void setupHistory() {
        historyRecyclerView = findViewById(R.id.activitySearchCustomHistoryRecyclerView);
        ArrayList<String> recentSearches = loadRecentSearches();
        historyAdapter = new RecentSearchAdapter(this, recentSearches);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        GradientDrawable shape = DrawableFactory.createRoundedDrawable(Color.WHITE, cornerRadiusPx);
        historyRecyclerView.setBackground(DrawableFactory.createShadowDrawable(shape, 0x66000000, 6, cornerRadiusPx, 1, 2, 4, 4, true));
        // An empty history hides the list; saveSearch makes it visible again after the first
        // search.
        if (recentSearches.size() == 0)
            historyRecyclerView.setVisibility(View.GONE);
    }

    private void setupSearchField() {
        queryEditText = findViewById(R.id.activitySearchCustomQueryEditText);
        queryEditText.setHint(G.getConfiguration().h_search_in_header_text);
        queryEditText.setHintTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
        GradientDrawable shape = DrawableFactory.createRoundedDrawable(Color.WHITE, cornerRadiusPx);
        queryEditText.setBackground(DrawableFactory.createShadowDrawable(shape, 0x66000000, 6, cornerRadiusPx, 1, 2, 4, 4, true));
        queryEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch(null);
                return true;
            }
            return false;
        });
        queryEditText.requestFocus();
    }

    private void saveSearch(String text) {
        CookieCore.Cookie cookie = G.getCookie();
        // The map is created on first use, before the lookup.
        if (cookie.user_preferences.recent_search_items == null)
            cookie.user_preferences.recent_search_items = new HashMap<>();
        boolean found = false;
        // Linear scan for an exact match: a hit adds one to its count, and a new text starts at 1.
        for (Map.Entry<String, Integer> item : cookie.user_preferences.recent_search_items.entrySet()) {
            if (item.getKey().equals(text)) {
                found = true;
                cookie.user_preferences.recent_search_items.put(item.getKey(), item.getValue() + 1);
                break;
            }
        }
        if (!found) {
            cookie.user_preferences.recent_search_items.put(text, 1);
        }
        cookie.write();
        // historyAdapter is null only before setupHistory has run. Otherwise the list is rebuilt
        // from the updated cookie and shown.
        if (historyAdapter != null) {
            historyAdapter.setRecentSearches(loadRecentSearches());
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-null query is used as given, while null reads the field. Blank input refocuses the
     * field and neither saves nor navigates.
     */
    public void performSearch(String query) {
        if (query == null)
            query = queryEditText.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(query)) {
            queryEditText.requestFocus();
            return;
        }
        saveSearch(query);
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("query", query);
        startActivity(intent);
    }

    /**
     * Ranks past queries by count, highest first, and returns at most five. Distinct counts are
     * collected in descending order, then for each count the map is scanned for texts with it, so
     * ties keep HashMap iteration order. Example: {a=3, b=1, c=3, d=2} sorts to [1, 2, 3, 3],
     * gives distinct [3, 2, 1], and returns a and c in map order, then d, then b.
     */
    ArrayList<String> loadRecentSearches() {
        HashMap<String, Integer> recentSearchItems = G.getCookie().user_preferences.recent_search_items;
        if (recentSearchItems == null)
            recentSearchItems = new HashMap<>();
        ArrayList<Integer> recentSearchScores = new ArrayList<>(recentSearchItems.values());
        Collections.sort(recentSearchScores);
        ArrayList<Integer> highScores = new ArrayList<>();
        for (int i = recentSearchScores.size() - 1; i >= 0; i--)
            if (!highScores.contains(recentSearchScores.get(i)))
                highScores.add(recentSearchScores.get(i));
        ArrayList<String> recentSearches = new ArrayList<>();
        outerLoop:
        for (Integer score : highScores) {
            for (Map.Entry<String, Integer> item : recentSearchItems.entrySet()) {
                String text = item.getKey();
                if (item.getValue().equals(score)) {
                    recentSearches.add(text);
                    // The labeled break leaves both loops as soon as five texts are collected.
                    if (recentSearches.size() == 5)
                        break outerLoop;
                }
            }
        }
        return recentSearches;
    }
}
