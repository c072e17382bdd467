/*
 * Adds the support action bar to a PreferenceActivity by forwarding lifecycle calls, content views
 * and title changes to one lazily made AppCompatDelegate.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;

/**
 * A PreferenceActivity (headers, fragments) with the support action bar: its list layout
 * (set with setContentView(int)) goes into an AppCompatDelegate's window, so getSupportActionBar()
 * works. Same delegate routing as activities.DelegateActivity, which extends AppCompatActivity and
 * so cannot host preference headers.
 */
public abstract class BaseActivity extends PreferenceActivity {

    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null callback means the delegate sends no action-mode callbacks to this
            // activity.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both delegate calls must come before super.onCreate, so the view factory is in place
        // before any layout is inflated.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only this overload is routed; the View-taking setContentView forms still go to
        // PreferenceActivity directly.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the action bar title in step with setTitle calls.
        getDelegate().setTitle(title);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Delegate calls follow super in stop and destroy, matching their order in onPostCreate
        // and onPostResume.
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }
}
