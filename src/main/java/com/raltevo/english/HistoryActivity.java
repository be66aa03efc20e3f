/*
 * Lists up to the 100 newest history entries, each shown as source and translation, with a delete
 * button per row. The adapter is backed by historyWords itself, so removing from that list and
 * calling notifyDataSetChanged is what refreshes the rows, while HistoryDatabase is updated
 * separately.
 */
package com.raltevo.english;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bktranslator.english.spanish.R;

import java.util.ArrayList;

public class HistoryActivity extends AppCompatActivity {
    ListView historyList;
    HistoryAdapter historyAdapter;
    ArrayList<String> historyWords;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Entries arrive newest first, ordered by descending _id.
        historyWords = HistoryDatabase.getInstance(getApplicationContext()).getRecentWords(100);
        historyList = findViewById(R.id.lv_history);
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen and returns to the previous one.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    class HistoryAdapter extends ArrayAdapter<String>{

        public HistoryAdapter() {
            super(HistoryActivity.this, R.layout.item_history, historyWords);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every view below is looked up and rebound on each call.
            if(convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_history,null);
            }
            TextView tvSource = convertView.findViewById(R.id.tv_source);
            TextView tvTranslate = convertView.findViewById(R.id.tv_translate);
            ImageButton btRemove = convertView.findViewById(R.id.bt_delete);
            final String item = getItem(position);
            // Entries are stored as "source@@translation"
            final String[] arr = item.split("@@");
            // The captured position is refreshed when notifyDataSetChanged rebinds the visible
            // rows after a removal.
            btRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyWords.remove(position);
                    historyAdapter.notifyDataSetChanged();
                    HistoryDatabase.getInstance(getApplicationContext()).removeWord(item);
                }
            });

            // split drops trailing empty parts, so "hello@@" yields one part; such entries leave
            // the text views unchanged, which on a recycled row shows the previous entry's text.
            if(arr.length==2){
                tvSource.setText(arr[0]);
                tvTranslate.setText(arr[1]);
            }
            return convertView;
        }
    }

}
