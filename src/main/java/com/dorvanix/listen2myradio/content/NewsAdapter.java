/*
 * Turns a JSON array of news posts into list rows showing title, author and posted date. Rows are
 * recycled: getView inflates a row only when none is offered, and it keeps the row's views in a
 * ViewHolder stored as the view's tag. Dates come from getDate, which turns the posts' Unix-second
 * timestamps into dd-MM-yyyy text.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvanix.listen2myradio.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    JSONArray newsArray;
    Context context;

    /**
     * Keeps the given array reference; getCount and getView read it directly, so it must not be
     * null.
     */
    public NewsAdapter(JSONArray array,Context context){
        this.context = context;
        this.newsArray = array;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return newsArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            return newsArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as its id, since posts carry no id field here.
        return position;
    }

    @Override
    public View getView(int position, View listView, ViewGroup parent) {

        View view = listView;
        ViewHolder holder = null;
        // A null view means no recycled row is available, so the layout is inflated and its four
        // child views are looked up once. Otherwise the holder saved in the tag is reused,
        // avoiding repeated findViewById calls.
        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.news_entry, null);

            holder.descriptionTextView= view.findViewById(R.id.newsSummaryTextView);
            holder.newsImageView = view.findViewById(R.id.newsImageView);
            holder.titleTextView = view.findViewById(R.id.newsTitleTextView);
            holder.dateTextView = view.findViewById(R.id.newsDateTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            JSONObject jsonObject = newsArray.getJSONObject(position);

            holder.titleTextView.setText(jsonObject.getString(News.post_title));
            // The author name is shown in the summary view, not the post body.
            holder.descriptionTextView.setText(jsonObject.getString(News.post_author));
            // The string is parsed as seconds. For example, "86400" becomes 02-01-1970 when the
            // default time zone is UTC.
            String date = getDate(Long.parseLong(jsonObject.getString(News.posted_on)));
            holder.dateTextView.setText(date);

            // The image view is hidden on every row, so rows show text only.
            holder.newsImageView.setVisibility(View.GONE);
            holder.titleTextView.setTextColor(Color.WHITE);
            holder.descriptionTextView.setTextColor(Color.LTGRAY);
            holder.dateTextView.setTextColor(Color.WHITE);

            // Selecting the title lets it scroll as a marquee if its layout uses marquee
            // ellipsizing.
            holder.titleTextView.setSelected(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Converts seconds to milliseconds for the Calendar, which uses the default time zone, and
     * formats it with the same dd-MM-yyyy pattern as the full-screen news view.
     */
    private String getDate(long seconds)
    {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(seconds*1000);

        String dateString = DateFormat.format("dd-MM-yyyy", calendar).toString();
        return dateString;
    }

    /**
     * Caches one row's views; it is stored with setTag and read back with getTag when the row is
     * recycled.
     */
    public static class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        TextView dateTextView;
        NetworkImageView newsImageView;
    }
}
