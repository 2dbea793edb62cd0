/*
 * Opens the linked page through the base activity, then finishes at once so nothing of this screen
 * stays open.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import ir.torravel.prestashop.Classes.ApiBaseActivity;

public class InternalLauncherActivity extends ApiBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        openLinkedPage();
        finish();
    }
}
