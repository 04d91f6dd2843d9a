/*
 * Lists the template strings passed in the intent and filters them while the user types in a
 * SearchView. templateList keeps the full set unchanged, while searchList is the list the adapter
 * shows; it is rewritten in place on every text change before the adapter is notified. The back
 * view closes the screen.
 */
package obvalin.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.adapter.TemplatesAdapter;
import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.structure.BaseActivity;
import obvalin.utility.Utils;

public final class SearchTemplateActivity extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener {

    /**
     * This is the same instance passed to TemplatesAdapter, so it is cleared and refilled, never
     * replaced.
     */
    private ArrayList<String> searchList = new ArrayList<>();
    private ArrayList<String> templateList = new ArrayList<>();
    private TemplatesAdapter templatesAdapter;
    private int iBack = R.id.llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkn_search_template);
        // The extra must be a String array. When it is absent, both lists stay empty.
        String[] templatesArray = (String[]) getIntent().getExtras()
                .get("templates_array");
        if (templatesArray != null) {
            for (String itemString : templatesArray) {
                searchList.add(itemString);
                templateList.add(itemString);
            }
        }
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setQueryHint(Restring.getString(this,R.string.search_template));
        // Clears the background of the SearchView's query plate.
        View v = searchView.findViewById(R.id.search_plate);
        v.setBackgroundResource(R.color.transparent);
        RecyclerView rvTemplate = (RecyclerView) findViewById(R.id.rvTemplate);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvTemplate.setLayoutManager(linearLayoutManager);
        templatesAdapter = new TemplatesAdapter(this, searchList);
        rvTemplate.setAdapter(templatesAdapter);
        searchView.setOnQueryTextListener(this);
        Utils.setOnClickListener(this,findViewById(iBack));
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on each keystroke, so a submit adds nothing. Returning false
        // leaves it to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchList.clear();
        for (String template : templateList) {
            // Case-insensitive substring match, so "del" matches "Delivery note". Empty text
            // matches every template, restoring the full list.
            if (template.toLowerCase().contains(newText.toLowerCase())) {
                searchList.add(template);
            }
        }
        templatesAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public void onClick(View v) {
        // Closes the screen, then hides any open keyboard using the clicked view.
        finish();
        Utils.hideSoftKeyboard(this,v);
    }
}
