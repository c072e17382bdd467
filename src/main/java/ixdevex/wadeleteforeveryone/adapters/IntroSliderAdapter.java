/*
 * Pager adapter that shows one intro slide per Message: the body becomes the main heading, the
 * sender the sub heading, and the status is given to Glide as the image source. instantiateItem
 * inflates the page, adds it to the pager and returns the page view itself as the key object.
 * isViewFromObject compares that key by identity, and destroyItem removes it.
 */
package ixdevex.wadeleteforeveryone.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.models.Message;

import java.util.List;

public class IntroSliderAdapter extends PagerAdapter {
    
    private Context context;
    private List<Message> slides;
    
    public IntroSliderAdapter( List<Message> slides, Context context ) {
        this.context = context;
        this.slides = slides;
    }
    
    @Override
    public int getCount() {
        // The list is read directly, so a change to it needs notifyDataSetChanged on this adapter
        // before the pager sees it.
        return slides.size();
    }
    
    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
        LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate( R.layout.view_pager_intro_slider, container, false );
        
        ImageView slideImageView = view.findViewById( R.id.intro_slider_image );
        TextView mainHeading = view.findViewById( R.id.slider_main_heading );
        TextView subHeading = view.findViewById( R.id.slider_sub_heading );
        
        Message currentSlide = slides.get( position );
        mainHeading.setText( currentSlide.getBody() );
        subHeading.setText( currentSlide.getSender() );
        Glide.with( context ).load( currentSlide.getStatus() ).into( slideImageView );
        
        // Tags the page with its slide so code holding the view can read its Message back.
        view.setTag( currentSlide );
        
        ViewPager vp = ( ViewPager ) container;
        vp.addView( view );
        
        return view;
    }
    
    @Override
    public void destroyItem( ViewGroup container, int position, Object object ) {
        ViewPager vp = ( ViewPager ) container;
        // The cast requires the inflated layout's root to be a LinearLayout; any other root throws
        // ClassCastException here and in isViewFromObject.
        LinearLayout vg = ( LinearLayout ) object;
        vp.removeView( vg );
    }
    
    @Override
    public boolean isViewFromObject( View view, Object object ) {
        return view == ( LinearLayout ) object;
    }
}
