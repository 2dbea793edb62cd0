/*
 * Holds the referral-by-phone response shared by the referral fragments and keeps it across
 * recreation as JSON under "response". setResponse writes the field, and also the arguments when
 * the fragment has any. onSaveInstanceState saves the field, and onCreate restores it only when
 * nothing set it first.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ir.torravel.prestashop.Activities.ReferralbyphoneActivity;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore.GetReferralbyphoneResponse;

import static ir.torravel.prestashop.CoreClasses.ToolsCore.jsonDecode;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.jsonEncode;

public class ReferralBaseFragment extends Fragment {
    protected ReferralbyphoneActivity activity;
    protected GetReferralbyphoneResponse response;

    public void setResponse(GetReferralbyphoneResponse _response) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("response", jsonEncode(_response));
        response = _response;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned here before the subclasses use it, so their onAttach overrides call super
        // first.
        activity = (ReferralbyphoneActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(response == null && savedInstanceState != null) {
            response = jsonDecode(savedInstanceState.getString("response",null),GetReferralbyphoneResponse.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("response",jsonEncode(response));
    }
}
