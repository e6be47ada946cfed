/*
 * Custom toolbar with a title and a search button that swaps the title for a text field. The
 * button and the keyboard search action both route the typed query to the OnSearch listener; with
 * blank text the button instead opens or closes the field. The button icon tracks state: search
 * while closed, close while open and empty, send once text is typed. Layout attributes can preset
 * the title and whether search is shown.
 */
package com.obnevio.livegroup.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.livegroup.R;
import com.obnevio.livegroup.base.listner.OnSearch;

public class ToolBarView extends LinearLayout implements View.OnClickListener {

    public ToolBarView(Context context) {
        super(context);
        init(context);
    }

    public ToolBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
        // Only this constructor reads styled attributes; the one-argument form leaves title and
        // search button as the layout defines them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolBarView);

        // index 1: toolbar title text
        if(typedArray.hasValue(1)){
            getToolbar_title().setText(typedArray.getString(1));
        }

        // index 0: whether the search button is shown
        if(typedArray.hasValue(0)){
           // The value is known to be present here, so the false default is not used; true also
           // opens the field through showSearchBrn.
           boolean isShow= typedArray.getBoolean(0,false);
            showSearchBrn(isShow);
        }

        // TypedArray must be recycled after reading so the framework can reuse it.
        typedArray.recycle();

    }

    private void init(Context context){
        // Kept for looking up the input method service when showing or hiding the keyboard.
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.toolbar,this);
        toolbar_title=findViewById(R.id.toolbar_title);
        btn_search=findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        etSearch=findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit: any text switches the button to the send icon, and clearing
                // it restores the close icon.
                if(charSequence.length()>0){
                    btn_search.setBackgroundResource(R.drawable.send_message);
                }else{
                    btn_search.setBackgroundResource(R.drawable.ic_action_close);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled=false;
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    String query=etSearch.getText().toString();
                    // Blank queries and a missing listener submit nothing, yet the action is still
                    // reported handled, so the default search action does not run.
                    if(getOnSearch()!=null&&query.trim().length()>0) {
                        getOnSearch().onSearch(query);
                        hideKeyboard();
                    }
                    handled=true;
                }
                return handled;
            }
        });
    }

    private ImageButton btn_search;
    private TextView toolbar_title;
    private EditText etSearch;
    private Context context;

    public TextView getToolbar_title() {
        return toolbar_title;
    }

    public void setToolbar_title(String toolbar_title) {
        this.toolbar_title.setText(toolbar_title);
    }



    /**
     * Showing also toggles the field, so a closed field opens with focus and keyboard, and a
     * second call with true closes it again.
     */
    public void showSearchBrn(boolean isShow){
        if(!isShow){
            btn_search.setVisibility(GONE);
        }else{
            btn_search.setVisibility(VISIBLE);
            showHideEditText();
        }
    }

    private void showHideEditText(){
        if (etSearch.getVisibility() == GONE) {
            etSearch.setVisibility(VISIBLE);
            etSearch.requestFocus();
            etSearch.setFocusable(true);
            showKeboard();
            btn_search.setBackgroundResource(R.drawable.ic_action_close);
            toolbar_title.setVisibility(GONE);
        } else {
            etSearch.setVisibility(GONE);
            btn_search.setBackgroundResource(R.drawable.search);
            toolbar_title.setVisibility(VISIBLE);
        }
    }

    private void showKeboard(){
        InputMethodManager img = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (img != null) {
            img.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }



    @Override
    public void onClick(View view) {
        if(view==btn_search){
            String query=etSearch.getText().toString();
            // Worked cases: empty or spaces-only text toggles the field; text such as " cats" is
            // passed untrimmed to the listener and the field stays open. Either way the keyboard
            // is hidden.
            if(query.trim().length()<=0){
                showHideEditText();
            }else{
               if(getOnSearch()!=null) getOnSearch().onSearch(query);
            }
            hideKeyboard();
        }
    }

    private OnSearch onSearch;

    public OnSearch getOnSearch() {
        return onSearch;
    }

    public void setOnSearch(OnSearch onSearch) {
        this.onSearch = onSearch;
    }

}
