/*
 * Shows station rows in a RecyclerView from one of two sources, chosen by the constructor used.
 * One source is a list of ContentValues whose "favorite_station_json" column holds station JSON;
 * the other is a JSONArray of station objects. Each constructor sets only one of them, and whether
 * itemList is non-null decides which source getItemCount and onBindViewHolder read. Each row shows
 * the "radio_subdomain" text and an image loaded through the shared Volley image loader. Taps on
 * the row or on its delete icon reach OnFavStationListner with the adapter position.
 */
package com.dorvanix.listen2myradio.adapters;

import android.content.ContentValues;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavStationAdapter extends RecyclerView.Adapter<FavStationAdapter.RecyclerViewHolders> {

    /**
     * Null unless the ContentValues constructor was used; its null state is the switch between the
     * two data sources throughout the adapter.
     */
    private List<ContentValues> itemList = null;
    /**
     * Read only when itemList is null, which is the case after the JSONArray constructor.
     */
    private JSONArray visitedJsonList = null;
    private OnFavStationListner mOnFaaStationListener;
    /**
     * When false, the delete icon is made INVISIBLE rather than GONE, so each row keeps the icon's
     * space in the layout.
     */
    private boolean isFavoriteList;

    public FavStationAdapter(OnFavStationListner onFavStationListener, ArrayList<ContentValues> itemList, boolean isFavoriteListIn) {
        this.itemList = itemList;
        isFavoriteList = isFavoriteListIn;
        mOnFaaStationListener = onFavStationListener;
    }

    public FavStationAdapter(OnFavStationListner onFavStationListener, JSONArray visitedJsonListIn, boolean isFavoriteListIn) {
        this.visitedJsonList = visitedJsonListIn;

        isFavoriteList = isFavoriteListIn;

        mOnFaaStationListener = onFavStationListener;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_fav_station, parent, false);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        if (itemList != null) {
            ContentValues contentValues = itemList.get(position);
            try {
                // The stored column is parsed on every bind. A missing column or malformed JSON is
                // caught below, and the row is then left as it was.
                JSONObject jsonObject = new JSONObject(contentValues.getAsString("favorite_station_json"));
                CommonCode.getInstance().setDefaultImageIcon(holder.imvRadioStation);
                holder.stationName.setText(jsonObject.getString("radio_subdomain"));
                holder.imvRadioStation.setImageUrl(Station.bannerCumIconURL(jsonObject), AppController.getInstance().getImageLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // getItem yields null when the array lookup throws JSONException, and such a row is
            // not filled.
            JSONObject jsonObject = (JSONObject) getItem(position);
            if (jsonObject != null) {
                try {

                    CommonCode.getInstance().setDefaultImageIcon(holder.imvRadioStation);
                    holder.stationName.setText(jsonObject.getString("radio_subdomain"));
                    holder.imvRadioStation.setImageUrl(Station.bannerCumIconURL(jsonObject), AppController.getInstance().getImageLoader());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (isFavoriteList) {
            holder.imvDelete.setVisibility(View.VISIBLE);
        } else {
            holder.imvDelete.setVisibility(View.INVISIBLE);
        }
    }

    private Object getItem(int position) {
        try {
            // JSONArray.get throws JSONException for an index outside the array, and that
            // exception becomes a null return here.
            return visitedJsonList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the same source that onBindViewHolder reads, so every bound
        // position falls inside that source.
        if (itemList != null) {
            return this.itemList.size();
        } else {
            return visitedJsonList.length();
        }
    }

    /**
     * Returns the ContentValues list as held, or null when the adapter was built from a JSONArray.
     */
    public List<?> getItemList() {
        return itemList;
    }

    class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView stationName;
        ImageView imvDelete;
        NetworkImageView imvRadioStation;

        RecyclerViewHolders(View itemView) {
            super(itemView);
            // The whole row and the delete icon share this holder as their listener, and onClick
            // tells them apart by view id.
            itemView.setOnClickListener(this);

            stationName = itemView.findViewById(R.id.country_name);
            imvDelete = itemView.findViewById(R.id.imvDelete);
            imvRadioStation = itemView.findViewById(R.id.imvRadioStation);

            imvDelete.setOnClickListener(this);

            itemView.setBackgroundResource(R.color.common_background_color);
            stationName.setBackgroundColor(Color.TRANSPARENT);
            Font.applyFontOnView(stationName, Font.Bold);
            CommonCode.setMarque(stationName);
        }

        @Override
        public void onClick(View view) {
            if (mOnFaaStationListener != null) {

                if (view.getId() == R.id.imvDelete) {
                    // The position is read at tap time, so it follows items that have moved.
                    // RecyclerView reports NO_POSITION (-1) while a layout is pending, and that
                    // value is passed on unchanged.
                    mOnFaaStationListener.onRemoveItemClick(getAdapterPosition());
                } else {
                    mOnFaaStationListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }

    public interface OnFavStationListner {
        void onItemClick(int position);

        void onRemoveItemClick(int position);
    }
}
