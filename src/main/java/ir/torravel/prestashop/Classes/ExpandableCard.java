package ir.torravel.prestashop.Classes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

/**
 * Drives a card inflated from expandable_card_view: a header with a title and an arrow glyph,
 * and a content area that stays hidden until expand is called.
 */
public class ExpandableCard {

    private final CardView card;

    public ExpandableCard(CardView card) {
        this.card = card;
        ButtonStyler.styleCard(card);
    }

    /**
     * A null content leaves the card as a title bar; the listener handles taps on the header.
     */
    public void setCardContent(String title, View content, View.OnClickListener onHeaderClick) {
        HomeLayoutBuilder.setTextStyled(card.findViewById(R.id.expandableCardTitle), title);
        HomeLayoutBuilder.applyDefaultTextColor(card.findViewById(R.id.expandableCardArrow));
        ViewGroup contentContainer = card.findViewById(R.id.expandableCardContent);
        contentContainer.removeAllViews();
        if (content != null) contentContainer.addView(content);
        contentContainer.setVisibility(View.GONE);
        ((TextView) card.findViewById(R.id.expandableCardArrow)).setText("\ue80a");
        card.findViewById(R.id.expandableCardHeader).setOnClickListener(onHeaderClick);
    }

    public void expand() {
        card.findViewById(R.id.expandableCardContent).setVisibility(View.VISIBLE);
        ((TextView) card.findViewById(R.id.expandableCardArrow)).setText("\ue809");
    }
}
