/*
 * onCreate sets the title and tap listener, then starts LoadTask with the DATA_SOURCE extra.
 * doInBackground fetches through the REST client and fills items. onPostExecute shows any error
 * and installs an adapter over that same list. Items are written only on the background thread,
 * and the adapter shows them only after the task ends.
 */
package com.fennetor.proton.ise;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.rest.model.ForumPost;
import com.fennetor.proton.rest.model.ForumPosts;
import com.fennetor.proton.rest.model.K2Item;
import com.fennetor.proton.rest.model.K2Items;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal's news (DATA_SOURCE K2ISENEWS) or its last forum posts (FORUMLAST); a tap opens the
 * item's page.
 */
public class GridActivity extends AppCompatActivity {

    /**
     * Passed to getK2Items as the category filter for news.
     */
    private static final String NEWS_CATEGORIES = "1";
    /**
     * The largest number of posts or news items requested from either source.
     */
    private static final int ITEMS_LIMIT = 20;

    GridView gvItems;
    /** Title, second line and link of each item. */
    final List<String[]> items = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity);

        String source = getIntent().getStringExtra("DATA_SOURCE");
        // Any other source, including a missing extra, gets the news title and is loaded as news
        // in LoadTask.
        setTitle(ProtonApp.GRID_SOURCE_FORUMLAST.equals(source) ? "Forum" : "Aktualności");

        gvItems = (GridView) findViewById(R.id.gvItems);
        gvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 2 of each item holds the link. The row position indexes the same list the
                // adapter shows.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position)[2])));
            }
        });

        new LoadTask().execute(source);
    }

    class LoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            try {
                if (ProtonApp.GRID_SOURCE_FORUMLAST.equals(args[0])) {
                    ForumPosts posts = ProtonApp.getRestClient().getISEService().getForumLast(ITEMS_LIMIT).execute().body();
                    // A missing body, a status other than "ok" or a missing post list all end with
                    // this message and no posts added.
                    if (posts == null || !"ok".equals(posts.getStatus()) || posts.getPosts() == null) {
                        return "Nie pobrano wpisów forum.";
                    }
                    for (ForumPost post : posts.getPosts()) {
                        // The second line reads "user, date".
                        items.add(new String[] { post.getTitle(), post.getUsername() + ", " + post.getDate(), post.getItemUrl() });
                    }
                } else {
                    K2Items news = ProtonApp.getRestClient().getISEService().getK2Items(NEWS_CATEGORIES, ITEMS_LIMIT).execute().body();
                    if (news == null || !"ok".equals(news.getStatus()) || news.getItems() == null) {
                        return "Nie pobrano aktualności.";
                    }
                    for (K2Item item : news.getItems()) {
                        items.add(new String[] { item.getTitle(), item.getCreated(), item.getItemUrl() });
                    }
                }
                return null;
            } catch (Exception e) {
                // Any failure, from the network or from parsing, ends here. Posts or news items
                // added before it stay in the list.
                return getString(R.string.strCheckInternet) + " " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // The adapter is still installed after an error, so an empty or partly filled list is
            // shown.
            if (error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
            gvItems.setAdapter(new ArrayAdapter<String[]>(GridActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The base view puts the array's toString into text1; both lines are
                    // overwritten below.
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position)[0]);
                    ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position)[1]);
                    return view;
                }
            });
        }
    }
}
