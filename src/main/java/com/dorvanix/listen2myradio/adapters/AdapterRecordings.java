/*
 * Binds a list of recording entries to ListView rows, recycling each row view through a
 * ViewHolderPlaylist kept in the view's tag. getView fills the title, date and duration from the
 * RecordingModel at a position, styles the row by its playing flag, and stamps the position onto
 * the three icons. The adapter is itself the click listener for those icons. It reads the stamped
 * position back and forwards it to the PlaylistOnClick callback given at construction.
 */
package com.dorvanix.listen2myradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.classData.RecordingModel;

import java.util.ArrayList;

public class AdapterRecordings extends BaseAdapter implements View.OnClickListener {

    /**
     * Items are held as Object, but setAll casts each one to RecordingModel, so every element must
     * be one or getView throws ClassCastException. The list is the caller's own reference, so
     * changes to it show after notifyDataSetChanged.
     */
    private ArrayList<Object> mPlaylistArray;
    private LayoutInflater inflater;
    private PlaylistOnClick mPlaylistOnClick;

    public AdapterRecordings(ArrayList<Object> playlistArray, Context context, PlaylistOnClick recordingsOnClickListner) {
        mPlaylistArray = playlistArray;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPlaylistOnClick = recordingsOnClickListner;
    }

    @Override
    public int getCount() {
        return mPlaylistArray.size();
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return mPlaylistArray.get(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ViewHolderPlaylist holder;
        // Only a freshly inflated row builds a holder, so findViewById runs once per row view;
        // reused rows already carry their holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_recordings, viewGroup, false);
            holder = new ViewHolderPlaylist(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPlaylist) convertView.getTag();
        }
        // Both calls run on every bind because a recycled view still shows the data and tags of
        // the position it last held.
        setAll(i, holder);
        setTag(i, holder);
        CommonCode.setMarque(holder.tvPlTitle);
        CommonCode.setMarque(holder.tvPlDesc);
        return convertView;
    }

    /**
     * The icons' tags carry the position so the shared onClick can tell which row was tapped, and
     * re-setting them on each bind keeps them correct after recycling. Setting the listener again
     * is harmless because it is always this adapter.
     */
    private void setTag(int position, final ViewHolderPlaylist holder) {
        holder.imgMainPlayPause.setTag(position);
        holder.imgMoreOption.setTag(position);
        holder.imgShareOption.setTag(position);
        holder.imgShareOption.setOnClickListener(this);
        holder.imgMoreOption.setOnClickListener(this);
        holder.imgMainPlayPause.setOnClickListener(this);
    }

    private void setAll(int position, final ViewHolderPlaylist holder) {
        RecordingModel recordingModel = (RecordingModel) mPlaylistArray.get(position);
        String name = recordingModel.name;
        String dateString = recordingModel.dateString;
        String duration = recordingModel.songDuration;
        boolean isPlaying = recordingModel.isPlaying;

        holder.tvPlTitle.setText(name);
        holder.tvPlDesc.setText(dateString);
        holder.tvAllTime.setText(duration);

        // The else branch restores white text and a visible icon, because a recycled row may still
        // carry the playing style of another item.
        if (isPlaying) {
            holder.imgMoreOption.setVisibility(View.INVISIBLE);
            holder.tvPlTitle.setTextColor(Color.parseColor("#FFA500"));
        } else {
            holder.tvPlTitle.setTextColor(Color.WHITE);
            holder.imgMoreOption.setVisibility(View.VISIBLE);
        }
        setUIWithMode(holder, isPlaying);
    }

    private void setUIWithMode(ViewHolderPlaylist holder, boolean isPlay) {
        // The play/pause icon's selected state follows the playing flag; which image that shows
        // depends on the drawable resource.
        holder.imgMainPlayPause.setSelected(isPlay);
    }

    @Override
    public void onClick(View view) {

        // The tag holds the Integer written in setTag, and the view id picks the callback. Only
        // the more-options call also receives the tapped view, and an id matching none of the
        // cases does nothing.
        int position = (Integer) view.getTag();
        switch (view.getId()) {
            case R.id.imgMainPlayPause:
                mPlaylistOnClick.onMainPlayPauseClick(position);
                break;
            case R.id.imgShareOption:
                mPlaylistOnClick.onShareClick(position);
                break;
            case R.id.imgMoreOption:
                mPlaylistOnClick.onMoreOptionClick(position, view);
                break;
        }
    }

    private static class ViewHolderPlaylist {

        TextView tvPlTitle, tvPlDesc, tvAllTime;
        ImageView imgShareOption, imgMoreOption, imgMainPlayPause;

        ViewHolderPlaylist(View view) {
            tvAllTime = view.findViewById(R.id.tvAllTime);
            tvPlDesc = view.findViewById(R.id.tvPlDesc);
            tvPlTitle = view.findViewById(R.id.tvPlTitle);
            imgShareOption = view.findViewById(R.id.imgShareOption);
            imgMoreOption = view.findViewById(R.id.imgMoreOption);
            imgMainPlayPause = view.findViewById(R.id.imgMainPlayPause);
            // The dash placeholders last only until setAll writes real text, which getView does
            // right after building the holder.
            view.setBackgroundColor(Color.TRANSPARENT);
            tvAllTime.setBackgroundColor(Color.TRANSPARENT);

            tvAllTime.setText("-");
            tvPlDesc.setText("-");
            tvPlTitle.setText("-");
        }
    }
}
