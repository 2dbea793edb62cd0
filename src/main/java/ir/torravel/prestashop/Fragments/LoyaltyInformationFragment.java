/*
 * Shows the loyalty summary: up to four text rows (message, categories, minimal loyalty text,
 * total points) and a transformation button, all filled from the shared response. When attached,
 * it registers itself on the LoyaltyActivity so the activity can push new responses through
 * onLoyaltyResponse. That method stores each response and redraws only if the view already exists.
 * Without a response or its data, no view is created.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Modules.LoyaltyCore.GetLoyaltyResponse;

import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.setTextStyled;
import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.styleCustomButton;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.isNullOrEmpty;
import static ir.torravel.prestashop.G.getConfiguration;

public class LoyaltyInformationFragment extends LoyaltyBaseFragment {
    /**
     * Null until onCreateView inflates the layout; onLoyaltyResponse checks it to tell whether
     * there is anything to redraw.
     */
    private View rootView;

    private void bindInformation() {
        bindRow(rootView, response.data.message, R.id.loyaltyInformationMessageContainer, R.id.loyaltyInformationLabelMessage, R.id.loyaltyInformationMessageIcon);
        bindRow(rootView, response.data.categories, R.id.loyaltyInformationCategoriesContainer, R.id.loyaltyInformationLabelCategories, R.id.loyaltyInformationCategoriesIcon);
        bindRow(rootView, response.data.minimal_loyalty_text, R.id.loyaltyInformationMinimalLoyaltyContainer, R.id.loyaltyInformationLabelMinimalLoyalty, R.id.loyaltyInformationMinimalLoyaltyIcon);
        bindRow(rootView, response.data.total_points, R.id.loyaltyInformationTotalPointsContainer, R.id.loyaltyInformationLabelTotalPoints, R.id.loyaltyInformationTotalPointsIcon);

        CustomButton transformationButton = rootView.findViewById(R.id.loyaltyInformationButtonTransformation);
        // Shown only when transformation_allowed is exactly 1; any other value hides the button
        // and leaves its click handler unset.
        transformationButton.setVisibility(response.data.transformation_allowed == 1 ? View.VISIBLE : View.GONE);
        if (response.data.transformation_allowed == 1) {
            transformationButton.setText(response.data.transformation_text);
            styleCustomButton(transformationButton, true);
            transformationButton.setOnClickListener(v -> loyaltyActivity.confirmTransformation());
        }
    }

    /**
     * A null or empty message hides the whole row. Otherwise the text and icon colour are set and
     * the row is made visible again, which matters when a later response fills a row that an
     * earlier one hid.
     */
    private void bindRow(View rootView, String message, int rowId, int messageId, int iconId) {
        if (isNullOrEmpty(message))
            rootView.findViewById(rowId).setVisibility(View.GONE);
        else {
            setTextStyled(rootView.findViewById(messageId), message);
            TextView icon = rootView.findViewById(iconId);
            icon.setTextColor(fromHtml(getConfiguration().colors.default_text_fg));
            rootView.findViewById(rowId).setVisibility(View.VISIBLE);
        }
    }

    public void onLoyaltyResponse(GetLoyaltyResponse response) {
        setResponse(response);
        if (rootView != null)
            bindInformation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // super.onAttach must come first because it assigns loyaltyActivity.
        loyaltyActivity.informationFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (response == null || response.data == null)
            return null;
        rootView = inflater.inflate(R.layout.fragment_loyalty_information, container, false);
        bindInformation();
        return rootView;
    }
}
