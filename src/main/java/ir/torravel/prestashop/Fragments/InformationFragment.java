/*
 * Builds the referral information page from the response held by the base fragment. onAttach
 * registers the fragment on the activity. onCreateView inflates the layout and hands its container
 * to bindInformation, which appends text rows and then the optional sharing block, in that fixed
 * order.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import static ir.torravel.prestashop.Classes.ButtonStyler.styleButton;
import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.setHeadingText;
import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.setTextStyled;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.dpToPx;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.isNullOrEmpty;
import static ir.torravel.prestashop.CoreClasses.Tr.trans;

/**
 * The referral program's texts, one row each when given, then the sharing text with a button per
 * sharing option that shares it.
 */
public class InformationFragment extends ReferralBaseFragment {
    private LinearLayout rows;

    /**
     * The 8dp vertical padding spaces the rows; the view is returned so the caller can restyle it,
     * as it does for the heading.
     */
    private TextView addRow(String text) {
        TextView row = new TextView(activity);
        row.setPadding(0, dpToPx(8), 0, dpToPx(8));
        setTextStyled(row, text);
        rows.addView(row);
        return row;
    }

    private void bindInformation() {
        ReferralbyphoneCore.GetReferralbyphoneData data = response.data;
        // Rows follow this fixed order; a null or empty text is skipped, not shown blank.
        for (String text : new String[]{data.general_info, data.sponsor_info, data.discount_acc, data.discount_ord,
                data.discount_f_ord, data.friends_orders, data.sponsored_customers})
            if (!isNullOrEmpty(text))
                addRow(text);
        ReferralbyphoneCore.Sharing sharing = data.sharing;
        // Without a buttons list, the whole sharing block, including its heading and text, is left
        // out.
        if (sharing == null || sharing.buttons == null)
            return;
        // The heading row is first styled as plain text and then restyled as a heading.
        setHeadingText(addRow(sharing.heading), sharing.heading);
        addRow(sharing.text);
        for (String key : sharing.buttons) {
            Button button = new Button(activity);
            button.setText(sharing.buttons_text.get(key));
            styleButton(button, true);
            // Every button shares the same sharing.text through the system chooser; the key only
            // picks the button's label.
            button.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharing.text);
                startActivity(Intent.createChooser(intent, trans("Share using...")));
            });
            rows.addView(button);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity.informationFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives the fragment no view when the referral data has not arrived.
        if (response == null || response.data == null)
            return null;
        View rootView = inflater.inflate(R.layout.fragment_referralbyphone_information, container, false);
        rows = rootView.findViewById(R.id.referralInformationContainer);
        bindInformation();
        return rootView;
    }
}
