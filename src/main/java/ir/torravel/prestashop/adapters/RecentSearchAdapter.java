/*
 * Shows at most five recent search keywords; tapping one runs that search again through the owning
 * activity. setRecentSearches can swap the whole list, and it redraws every row. Because
 * getItemCount caps the count, rows beyond the fifth entry are never created.
 */
package ir.torravel.prestashop.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.SearchActivityCustom;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder> {

    private SearchActivityCustom activity;
    /**
     * Only the first five entries are shown, in list order.
     */
    private ArrayList<String> recentSearches;

    public RecentSearchAdapter(SearchActivityCustom activity, ArrayList<String> recentSearches){
        this.activity = activity;
        this.recentSearches = recentSearches;
    }

    @NonNull
    @Override
    public RecentSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_search_item, parent, false);
        return new RecentSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchViewHolder holder, int position) {
        String keyword = recentSearches.get(position);
        // Each bind captures its keyword and passes it back to the activity's performSearch.
        holder.rootView.setOnClickListener((v)->{
            activity.performSearch(keyword);
        });
        HomeLayoutBuilder.setTextStyled(holder.nameView, keyword);
        HomeLayoutBuilder.applyDefaultTextColor(holder.symbolView);
        // Text direction follows the localization flag: 1 means right-to-left, and any other value
        // means left-to-right.
        holder.nameView.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    @Override
    public int getItemCount() {
        // The count is capped at five; eight stored searches show entries 0 to 4, and three show
        // all three.
        if(recentSearches.size() <=5)
            return recentSearches.size();
        else
            return 5;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRecentSearches(ArrayList<String> recentSearches) {
        // The list reference is replaced, not copied; notifyDataSetChanged redraws every row
        // because no per-item changes are tracked.
        this.recentSearches = recentSearches;
        this.notifyDataSetChanged();
    }

    class RecentSearchViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView symbolView;

        RecentSearchViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.recentSearchItemTextView);
            symbolView = itemView.findViewById(R.id.recentSearchItemSymbolView);
        }
    }

}
