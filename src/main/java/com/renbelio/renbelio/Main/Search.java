/*
 * Filters the shared category list Db.al_cat in a grid as the user types, and switches between the
 * grid and the view pd by whether the search field is empty. onCreate wires every handler: back
 * closes the screen, each text change and the Done key run the adapter's filter, and the close
 * icon clears the field. The grid shows only for non-empty text and pd only for empty text; each
 * text callback recomputes this.
 */
package com.renbelio.renbelio.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renbelio.renbelio.Adap.Adptr_Home_Category;
import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.R;
import com.renbelio.renbelio.Support.ExpandableHeightGridView;
import com.renbelio.renbelio.Support.Utilities;

public class Search extends AppCompatActivity {

    Utilities utilities;
    EditText etSearch;
    Adptr_Home_Category adapter;
    /**
     * Last trimmed search text, refreshed in afterTextChanged and read by the close handler and
     * the initial visibility check.
     */
    String searchText = "";
    ExpandableHeightGridView gvCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        utilities = new Utilities(this);
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new Adptr_Home_Category(Search.this, Db.al_cat);

        gvCat = (ExpandableHeightGridView) findViewById(R.id.gvCat);
        gvCat.setExpanded(true);
        gvCat.setAdapter(adapter);

        etSearch = (EditText) findViewById(R.id.etSearch);
        searchText = etSearch.getText().toString().trim();
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // This local shadows the field, so pressing Done leaves the searchText field
                    // unchanged.
                    String searchText = etSearch.getText().toString().trim();
                    adapter.getFilter().filter(searchText);
                }
                // Returning false lets the default Done handling still run after filtering.
                return false;
            }
        });

        this.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the TextWatcher right away, so searchText is already "" here: the
                // grid hides and pd shows.
                etSearch.setText("");
                gvCat.setVisibility(searchText.length() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.pd).setVisibility(searchText.length() != 0 ? View.GONE : View.VISIBLE);
            }
        });

        gvCat.setVisibility(searchText.length() == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.pd).setVisibility(searchText.length() != 0 ? View.GONE : View.VISIBLE);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s is the text before the edit; onTextChanged then resets visibility from
                // the new text.
                gvCat.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.pd).setVisibility(s.length() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on the raw text, so "ab " keeps its trailing space, unlike the trimmed
                // Done path.
                adapter.getFilter().filter(s);
                gvCat.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.pd).setVisibility(s.length() != 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input like "  " count as empty, which hides the
                // grid that onTextChanged just showed.
                searchText = etSearch.getText().toString().trim();
                gvCat.setVisibility(searchText.length() == 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.pd).setVisibility(searchText.length() != 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
