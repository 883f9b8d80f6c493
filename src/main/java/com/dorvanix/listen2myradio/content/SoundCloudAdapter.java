/*
 * Binds a JSONArray of SoundCloud entries to list rows, one row per element, showing each entry's
 * title and description text. When a thumbnail list is supplied, it also loads the image from the
 * URL at the same position through Picasso. Rows are recycled through the ViewHolder kept in each
 * view's tag, so getView inflates only when the list has no view to reuse.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.listen2myradio.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudAdapter extends BaseAdapter {

    JSONArray soundcloudJsonArray;
    LayoutInflater inflater;
    Context context;
    /**
     * Optional, and indexed in step with soundcloudJsonArray. When it is non-null, it must have an
     * entry for every position that is shown, because getView calls get(position).
     */
    ArrayList<String> soundcloundThumbnails;

    public void setSoundcloundThumbnails(ArrayList<String> soundcloundThumbnails) {
        this.soundcloundThumbnails = soundcloundThumbnails;
    }

    public SoundCloudAdapter(JSONArray soundcloudJsonArray, ArrayList<String> soundcloundThumbnails, Context context) {
        this.context = context;
        this.soundcloudJsonArray = soundcloudJsonArray;
        this.soundcloundThumbnails = soundcloundThumbnails;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return soundcloudJsonArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        try {
            return soundcloudJsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow entries if the array changes.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if (converView == null) {
            // Inflated without a parent, so the ListView supplies the row's layout params when it
            // adds it.
            converView = inflater.inflate(R.layout.soundclound_entry, null);
            holder = new ViewHolder();
            holder.descriptionTextView = converView.findViewById(R.id.soundcloudDescriptionTextView);
            holder.titleTextView = converView.findViewById(R.id.soundcloudTitleTextView);
            holder.thumbnailImageView = converView.findViewById(R.id.soundcloudImageView);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        JSONObject object = getItem(position);

        try {
            // A missing title or description key throws before the thumbnail and colors are
            // applied, and the exception is only printed.
            holder.descriptionTextView.setText(object.getString(SoundCloud.soundcloud_description));
            holder.titleTextView.setText(object.getString(SoundCloud.soundcloud_title));

            // SoundCloudListActivity passes null here, so its rows load no thumbnail. An empty
            // string at a position also skips loading, leaving whatever image the recycled row
            // already held.
            if (soundcloundThumbnails != null) {
                if (!soundcloundThumbnails.get(position).isEmpty()) // LoadUrl only if there is valid thumbnail link else (In case of a custom image) No way to handle
                    Picasso.with(context).load(soundcloundThumbnails.get(position)).into(holder.thumbnailImageView);
            }

            // Colors are set on every bind, not only when the row is first inflated.
            holder.titleTextView.setTextColor(Color.WHITE);
            holder.descriptionTextView.setTextColor(Color.LTGRAY);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        return converView;
    }

    public static class ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        ImageView thumbnailImageView;
    }
}
