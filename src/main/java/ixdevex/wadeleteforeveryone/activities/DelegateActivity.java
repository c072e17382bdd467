/*
 * Makes every AppCompat call of the activity go to one delegate that is created on first use. That
 * includes these overrides and AppCompatActivity's own code that asks getDelegate(). In onCreate
 * the delegate runs before the base class. In the later lifecycle calls the base class runs first,
 * and the same event is then passed to the delegate.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Activity that routes its action bar, content and lifecycle calls through its own AppCompatDelegate.
 */
public abstract class DelegateActivity extends AppCompatActivity {

    /**
     * Created on first use by getDelegate and kept for the activity's lifetime, so every call
     * below reaches the same instance.
     */
    private AppCompatDelegate delegate;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        this.getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().addContentView(view, params);
    }

    @Override
    public ActionBar getSupportActionBar() {
        return this.getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return this.getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        this.getDelegate().invalidateOptionsMenu();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // The first caller, normally onCreate, builds the delegate. Passing a null callback means
        // no AppCompatCallback is told about the delegate's action-mode events.
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }

        return this.delegate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate inflates anything, so that
        // AppCompat can substitute its own widgets. The delegate's onCreate also runs ahead of the
        // base class.
        this.getDelegate().installViewFactory();
        this.getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Only the text reaches the delegate; the color argument goes to the base class alone.
        this.getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        this.getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }
}
