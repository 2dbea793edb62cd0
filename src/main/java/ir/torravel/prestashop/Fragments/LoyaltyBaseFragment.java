/*
 * Holds the loyalty response shared by the loyalty tab fragments and keeps it across recreation as
 * JSON under the key "response". setResponse updates the field, and also the arguments when the
 * fragment has any. onSaveInstanceState writes the field out. onCreate reads it back only when no
 * response was set beforehand.
 */
package ir.torravel.prestashop.Fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ir.torravel.prestashop.Activities.LoyaltyActivity;
import ir.torravel.prestashop.Modules.LoyaltyCore.GetLoyaltyResponse;

import static ir.torravel.prestashop.CoreClasses.ToolsCore.jsonDecode;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.jsonEncode;

public class LoyaltyBaseFragment extends Fragment {
    protected LoyaltyActivity loyaltyActivity;
    protected GetLoyaltyResponse response;

    public void setResponse(GetLoyaltyResponse _response) {
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("response", jsonEncode(_response));
        response = _response;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subclasses rely on this cast having run, so their onAttach overrides call super
        // before they register themselves on the activity.
        loyaltyActivity = (LoyaltyActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(response == null && savedInstanceState != null) {
            response = jsonDecode(savedInstanceState.getString("response",null),GetLoyaltyResponse.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("response",jsonEncode(response));
    }
}
