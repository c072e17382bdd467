/*
 * A full-width search bar that starts hidden, is opened by showSearch (usually through the menu
 * item given to setMenuItem) and is closed by closeSearch or its back button. The searchOpen flag
 * guards both, so each open and close runs once and notifies OnSearchViewListener once. While
 * open, every edit goes to onQueryTextChange and the keyboard search action or Enter goes to
 * onQueryTextSubmit; both listeners are optional and may be set at any time.
 */
package ixdevex.wadeleteforeveryone.materialsearchview;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.materialsearchview.animation.ViewAnimationHelper;

/**
 * Search bar laid over the toolbar. It stays GONE until its menu item is tapped, reports typing
 * and submits to an OnQueryTextListener, and opening and closing to an OnSearchViewListener.
 */
public class MaterialSearchView extends FrameLayout {

    private EditText searchText;
    /**
     * True between showSearch and closeSearch; both methods return early when it already has their
     * target value.
     */
    private boolean searchOpen = false;
    private OnQueryTextListener onQueryTextListener;
    private OnSearchViewListener onSearchViewListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is a <merge>, so its bar becomes this view's only child.
        LayoutInflater.from(context).inflate(R.layout.view_material_search, this, true);
        searchText = (EditText) findViewById(R.id.search_text);
        // Starts hidden, matching searchOpen being false.
        setVisibility(GONE);

        findViewById(R.id.search_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        // Emptying the box reaches onQueryTextChange("") through the watcher below.
        findViewById(R.id.search_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The listener's boolean result is not read here.
                if (onQueryTextListener != null)
                    onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware enter sends a down and an up event; only the down one submits.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                // Returning false for other actions leaves them to the EditText's default
                // handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enter)
                    return false;
                // The keyboard's search button arrives as IME_ACTION_SEARCH with enter false and
                // submits at once; returning true also consumes the up event of a hardware Enter.
                if ((!enter || event.getAction() == KeyEvent.ACTION_DOWN) && onQueryTextListener != null)
                    onQueryTextListener.onQueryTextSubmit(searchText.getText().toString());
                return true;
            }
        });
    }

    public void setHint(String hint) {
        searchText.setHint(hint);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        onSearchViewListener = listener;
    }

    public void setMenuItem(MenuItem menuItem) {
        // The tap is consumed, so onOptionsItemSelected never sees the search item.
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showSearch();
                return true;
            }
        });
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void showSearch() {
        if (searchOpen)
            return;
        // A circular reveal needs a measured view, so the first opening fades in instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWidth() > 0) {
            ViewAnimationHelper.circularReveal(this, new ViewAnimationHelper.AnimationCallback() {
                public boolean onStart(View view) { return false; }
                public boolean onEnd(View view) { return false; }
                public boolean onCancel(View view) { return false; }
            });
        } else {
            ViewAnimationHelper.fadeIn(this, ViewAnimationHelper.mediumDuration, null);
        }
        // Set right after the animation starts, not when it ends, so a quick second tap already
        // returns early.
        searchOpen = true;
        searchText.requestFocus();
        // Focus is requested first because showSoftInput works on the focused view.
        getInputMethodManager().showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        if (onSearchViewListener != null)
            onSearchViewListener.onSearchViewShown();
    }

    public void closeSearch() {
        // Closed already: nothing to clear and no second onSearchViewClosed.
        if (!searchOpen)
            return;
        // Clearing the text fires onQueryTextChange("") before onSearchViewClosed, so a listener
        // sees the empty query before the close.
        searchText.setText("");
        searchText.clearFocus();
        // The field's window token identifies which window's keyboard to hide.
        getInputMethodManager().hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        // Closing hides the bar at once, with no animation.
        setVisibility(GONE);
        searchOpen = false;
        if (onSearchViewListener != null)
            onSearchViewListener.onSearchViewClosed();
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Both return values are ignored by this view.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    /**
     * Fired once per actual open or close; calling showSearch or closeSearch while already in that
     * state sends nothing.
     */
    public interface OnSearchViewListener {
        void onSearchViewShown();
        void onSearchViewClosed();
    }
}
