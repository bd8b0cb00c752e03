/*
 * Adds an editable search field to the themed toolbar and reports what the user types to a single
 * listener. Pressing the keyboard's search action hides the soft keyboard and passes the current
 * text to startSearch. Each edit posts a "PPSearchQueryChanged" notification and then schedules
 * searchText with the new text half a unit of delay later, which forwards it to searchTextChanged.
 * Both scheduled calls name their target method by string, so renaming searchText or
 * takeFocusAfterDelay would break them.
 */
package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPDispatchUtils;

/**
 * Relies on the inflated layout containing an EditText with id search_view, which onFinishInflate
 * looks up.
 */
public class PPSearchToolbar extends PPToolbar {
    private EditText _searchEdit;
    /**
     * Optional; every callback checks it for null, so events before setSearchListener are dropped.
     */
    private SearchToolbarTextListener _searchListener;

    public PPSearchToolbar(Context context) {
        super(context);
    }

    public PPSearchToolbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPSearchToolbar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void resignKeyboardFocus() {
        InputMethodManager imm = (InputMethodManager)Application.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_searchEdit.getWindowToken(), 0);
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, then asks the input method
     * to show the keyboard implicitly.
     */
    private void takeFocusAfterDelay() {
        _searchEdit.setFocusable(true);
        _searchEdit.setFocusableInTouchMode(true);
        _searchEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager)Application.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The field only exists after inflation, so the public methods that touch _searchEdit must
        // run after this point.
        _searchEdit = (EditText)findViewById(R.id.search_view);
        _searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    resignKeyboardFocus();

                    String query = _searchEdit.getText().toString();

                    if (_searchListener != null) {
                        _searchListener.startSearch(query);
                    }
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the search starts.
                return false;
            }
        });

        _searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                NotificationCenter.postNotification("PPSearchQueryChanged", null);
                // The delay is restarted on every keystroke, so typing quickly should deliver the
                // latest text rather than each character.
                PPDispatchUtils.performNewSelectorAfterDelay(PPSearchToolbar.this, "searchText", s.toString(), 0.5);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    void searchText(String query) {
        if (_searchListener != null)
            _searchListener.searchTextChanged(query);
    }

    public void setSearchListener(SearchToolbarTextListener searchListener) {
        _searchListener = searchListener;
    }

    public void setSearchText(String searchText) {
        _searchEdit.setText(searchText);
    }

    @Override
    public void setTintColor(int color) {
        super.setTintColor(color);

        _searchEdit.setTextColor(tintColor());
        // The hint uses the same tint as the text but with alpha 128, making it fainter.
        _searchEdit.setHintTextColor(PPColorUtils.colorWithAlpha(tintColor(), 128));
    }

    /* Makes the EditText take focus after a short delay.
     */
    public void takeFocus() {
        PPDispatchUtils.performNewSelectorAfterDelay(this, "takeFocusAfterDelay", null, 0.5);
    }

    public interface SearchToolbarTextListener {
        void startSearch(String query);
        void searchTextChanged(String query);
    }
}
