/*
 * Hosts MoreAppsFragment in a screen with an up arrow and a toolbar title from MoreAppsResources.
 * onCreate adds the fragment with a fade only on first creation, and the up arrow closes the
 * screen.
 */
package com.ixdevex.moreappslib.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ixdevex.moreappslib.MoreAppsResources;
import com.ixdevex.moreappslib.views.fragments.MoreAppsFragment;

public class MoreAppsLibraryActivity extends AppCompatActivity {
    
    /**
     * Set only when onCreate adds a new fragment, so it stays null after a recreation.
     */
    Fragment contentFragment;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( MoreAppsResources.Layouts.more_apps_library_activity );
        
        // getSupportActionBar() returns null when the theme has no action bar, which would throw
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString( MoreAppsResources.Strings.more_app_toolbar_title ));
        
        // After a configuration change the fragment manager restores the fragment already added.
        if ( savedInstanceState != null ) {
            return;
        }
        contentFragment = new MoreAppsFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out );
        fragmentTransaction.add( MoreAppsResources.Ids.frame, contentFragment );
        fragmentTransaction.commit();
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == android.R.id.home ) {
            finish();
        }
        // Every menu item is reported as handled, so none falls through to default handling; only
        // home has an effect.
        return true;
    }
}
