/*
 * Application class that sets up app-wide services once per process: multidex in
 * attachBaseContext, then in onCreate it hands the application to VolleyManager, registers itself
 * as the more-apps fragment's analytics listener, enables vector drawables, and starts Crashlytics
 * through Fabric and the Mobile Ads SDK. It also receives the fragment's analytics events through
 * track().
 */
package ixdevex.wadeleteforeveryone;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;
import com.ixdevex.moreappslib.views.VolleyManager;
import com.ixdevex.moreappslib.views.fragments.MoreAppsFragment;

import io.fabric.sdk.android.Fabric;

import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class AppController extends Application implements MoreAppsFragment.AnalyticsListener {

    /** Read by views.activities.SplashScreenActivity, which then shows only the unavailable dialog; nothing sets it. */
    public static boolean unavailableInRegion = false;
    
    @Override
    public void track( String category, String action, String label ) {
        AppUtils.logEvent( category, action, label );
    }
    
    @Override
    protected void attachBaseContext( Context context ) {
        super.attachBaseContext( context );
        // Installed before onCreate so classes in secondary dex files can load on devices without
        // native multidex.
        MultiDex.install( this );
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    
        VolleyManager.setApplication( this );
        
        // Events from the fragment go to track(), which forwards them to AppUtils.logEvent.
        MoreAppsFragment.setAnalyticsListener( this );
        // Lets AppCompat load vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );
        
        // Crash reporting is explicitly enabled and then handed to Fabric.
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled( false )
                .build();
        
        Fabric.with( this, new Crashlytics.Builder().core( crashlyticsCore ).build() );
    
        // Initialises ads with the app id before any banner or interstitial loads.
        MobileAds.initialize( this, "ca-app-pub-0000000000000000~0000000000" );
    }
}
