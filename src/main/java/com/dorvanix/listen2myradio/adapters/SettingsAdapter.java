/*
 * Backs the settings list with one adapter whose rows are laid out by position: a cache and
 * shortcut block, then, when favorite stations exist, a master push switch and one push switch per
 * station, then a 13-row language picker and a version footer. getItemViewType maps each position
 * to one of five layouts. getView inflates or reuses a row through ViewHolder and binds it by
 * position. Switch listeners write through to Firebase topic subscriptions, the SQLite favorites
 * table and shared preferences. stationsList and isPushEnable are shared between binding and
 * listeners, so toggling the master switch calls notifyDataSetChanged to rebind the station rows.
 */
package com.dorvanix.listen2myradio.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.SharedManager;
import com.dorvanix.listen2myradio.screens.SettingActivity;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    /**
     * Favorite stations, read by the keys radio_subdomain, radio_id and favorite_station_push.
     * Listeners change the entries in place, and the reference is the one passed to the
     * constructor.
     */
    private ArrayList<ContentValues> stationsList;
    /**
     * Compared with each language row's index (0..12) to mark the selected language. A value
     * outside that range marks no row.
     */
    public int languageCode;
    /**
     * Global push flag. It seeds the master switch, decides whether station switches are enabled,
     * and is overwritten by the master switch listener.
     */
    private boolean isPushEnable;
    /**
     * Display density, used only to size the spacer row at position 4.
     */
    private float density;
    /**
     * Activity used as the dialog context and string source in clearCache.
     */
    private SettingActivity settingActivityRef;

    public SettingsAdapter( int languageCode, ArrayList<ContentValues> stationsList, boolean isPushEnable,
                            float density, SettingActivity settingActivity){
        this.settingActivityRef = settingActivity;
        this.languageCode=languageCode;
        this.stationsList = stationsList;
        this.isPushEnable = isPushEnable;
        this.density = density;
    }

    /**
     * True only when the list is non-null and non-empty; the same test picks which of the two row
     * layouts getCount and getItemViewType follow.
     */
    public boolean isStationExist(){
        return (this.stationsList != null) && (this.stationsList.size() != 0);
    }

    public int getStationSize(){
        if (this.stationsList !=null)
            return this.stationsList.size();
        return 0;
    }

    /**
     * With n stations there are n + 22 rows: 5 fixed top rows, n station rows, a language
     * headline, 13 language rows and 3 footer rows. Without stations there are 19: 3 top rows, 13
     * language rows and 3 footer rows. For n = 2 the count is 24.
     */
    @Override
    public int getCount() {
        if ((this.stationsList != null) && (this.stationsList.size() != 0))
            return this.stationsList.size() + 22;
        return 19;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is the item; rows are identified only by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps a position to a layout: 0 spacer or headline, 1 clear cache and shortcut row, 2
     * language row, 3 version row, 4 switch row. Example with n = 2 (count 24): positions 0, 2, 4,
     * 7, 21 and 23 are type 0; 1 is type 1; 3, 5 and 6 are type 4; 8..20 are type 2; 22 is type 3.
     */
    @Override
    public int getItemViewType(int position) {

        if ((this.stationsList != null) && (this.stationsList.size() != 0)) {
            if (position == 0 ||
                    position == 2 ||
                    position == 4 ||
                    position == getCount() - 20 + 3 ||
                    position == getCount() - 1 ||
                    position == getCount() - 3)
                return 0;
            else if (position == 1)
                return 1;
            else if (position == 3)
                return 4;
            else if (position >= 5 &&
                        position < this.stationsList.size() + 5)
                return 4;
            else if (position >= getCount() - 16 &&
                        position <= getCount() - 4)
                return 2;
            else if(position == getCount() - 1 - 1)
                return 3;
        } else {
            // Without stations the count is 19. Position 2 falls to the default as the language
            // headline, 3..15 are the language rows, 16 and 18 are blank spacers, and 17 is the
            // version row.
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return 2;
                case 16:
                    return 0;
                case 17:
                    return 3;
                case 18:
                    return 0;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * Must exceed every type getItemViewType can return. Type 4 is returned only when stations
     * exist, so the count is 5 then and 4 otherwise.
     */
    @Override
    public int getViewTypeCount() {

        int result;

        if ((this.stationsList != null) && (this.stationsList.size() > 0))
            result = 5;
        else
            result = 4;

        return result;

    }

    /**
     * Builds or reuses the row for position i, then runs a chain of position checks that each bind
     * only their own row's fields. One position can match several checks, so their order decides
     * the final state.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder mViewHolder;
        int viewType = getItemViewType(i);

        // A view is reused only for rows of the same type, so later code may touch only the holder
        // fields filled for that type. imageView exists only for type 2, and shortcutTextView and
        // chachArrowImageView only for type 1.
        if (view == null) {
            mViewHolder = new ViewHolder();
            LayoutInflater mLayoutInflater = (LayoutInflater)AppController.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (viewType) {
                case 0:
                    view = mLayoutInflater.inflate(R.layout.space_row, viewGroup, false);
                    mViewHolder.textView = view.findViewById(R.id.languageTextView);
                    mViewHolder.textView.setVisibility(View.INVISIBLE);
                    Font.applyFontOnView(mViewHolder.textView,Font.Regular);
                    break;
                case 1:
                    view = mLayoutInflater.inflate(R.layout.clear_cahce_entry,viewGroup,false);
                    mViewHolder.textView = view.findViewById(R.id.clearCacheTextView);
                    mViewHolder.shortcutTextView = view.findViewById(R.id.shortcutTextView);
                    mViewHolder.setingSwitch = view.findViewById(R.id.switchShortCut);
                    mViewHolder.chachArrowImageView = view.findViewById(R.id.chachArrowImageView);
                    Font.applyFontOnView(mViewHolder.textView,Font.Regular);
                    break;
                case 2:
                    view = mLayoutInflater.inflate(R.layout.languate_entry,viewGroup,false);
                    mViewHolder.textView = view.findViewById(R.id.languageTextView);
                    mViewHolder.imageView = view.findViewById(R.id.languageImageView);
                    Font.applyFontOnView(mViewHolder.textView,Font.Regular);
                    break;
                case 3:
                    view = mLayoutInflater.inflate(R.layout.developed_entry, viewGroup,false);
                    mViewHolder.textView = view.findViewById(R.id.appVersionTextView);
                    Font.applyFontOnView(mViewHolder.textView,Font.Regular);
                    break;
                case 4:
                    view   = mLayoutInflater.inflate(R.layout.switch_entry,viewGroup,false);
                    mViewHolder.setingSwitch = view.findViewById(R.id.settingSwitch);
                    mViewHolder.textView = view.findViewById(R.id.switchTextView);
                    Font.applyFontOnView(mViewHolder.textView,Font.Regular);
                    break;
            }
            // The holder rides on the view tag so a recycled view skips inflation and
            // findViewById.
            view.setTag(mViewHolder);
        } else
            mViewHolder = (ViewHolder) view.getTag();

        // The last and third-to-last rows are blank type-0 spacers. Their text is hidden here
        // because a reused view may come from a headline that made it visible.
        if (i == getCount() - 1 ||
                i == getCount() - 3){
            mViewHolder.textView.setVisibility(View.INVISIBLE );
        }

        // Only the spacer at 4 gets a fixed height below, so a reused type-0 view wraps its text
        // again.
        if (viewType == 0) {
            mViewHolder.textView.setMinHeight(0);
            mViewHolder.textView.setMaxHeight(Integer.MAX_VALUE);
        }

        if (i == 0){// cache and other headline on top
            // Visibility is set explicitly because type-0 rows inflate with their text hidden.
            mViewHolder.textView.setVisibility(View.VISIBLE);
            mViewHolder.textView.setTextColor(Color.BLACK);
            mViewHolder.textView.setText(R.string.cache_and_other);
        }

        // Clear cache row: the arrow opens the confirmation dialog, and the switch shows and
        // stores the home-screen shortcut setting in SharedManager.
        if (i == 1){
            mViewHolder.textView.setTextColor(Color.BLACK);
            mViewHolder.textView.setText(AppController.getInstance().getString(R.string.clear_cache));
            mViewHolder.shortcutTextView.setText(R.string.automatic_add_shortcut_in_home_screen);
            mViewHolder.setingSwitch.setChecked(SharedManager.getInstance().getShortcutEnableValue());
            mViewHolder.chachArrowImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   clearCache();
                }
            });
            mViewHolder.setingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedManager.getInstance().setShortcutEnableValue(isChecked);
                }
            });
        }

        if (i == 2) { // notifications headline, or language headline when there are no stations
            mViewHolder.textView.setVisibility(View.VISIBLE);
            mViewHolder.textView.setTextColor(Color.BLACK);
            if ((this.stationsList != null) && (this.stationsList.size() != 0))
                mViewHolder.textView.setText(R.string.notifications);
            else
                mViewHolder.textView.setText(AppController.getInstance().getString(R.string.language));
        }

        // With n stations the language headline sits at n + 5, right after the last station row;
        // for example, n = 2 gives position 7.
        if ((this.stationsList != null) &&
                (this.stationsList.size() > 0) && i == this.stationsList.size() + 5) {
            mViewHolder.textView.setText(AppController.getInstance().getString(R.string.language));
            mViewHolder.textView.setVisibility(View.VISIBLE);
            mViewHolder.textView.setTextColor(Color.BLACK);
        }

        // Position 4 is the spacer between the master switch and the station rows. Its height is 5
        // px plus 15 * density px, so 35 px at density 2.
        if (i == 4) {
            if ((this.stationsList != null) && (this.stationsList.size() > 0)) {
                mViewHolder.textView.setVisibility(View.INVISIBLE);
                mViewHolder.textView.setHeight((int) (5 + (15 * density)));
            }
        }

        // Language rows are 3..15 without stations and n + 6..n + 18 with n stations. Subtracting
        // the block's first position gives languageIndex; for example, n = 2 and i = 10 give 10 -
        // 8 = 2.
        if (((i >=3) && (i<=15)) && ((this.stationsList == null) ||
                (this.stationsList.size() == 0)) ||
                ((this.stationsList != null) &&
                this.stationsList.size() > 0) && (i > this.stationsList.size() + 5 &&
                i < this.stationsList.size() + 19)) {
            // language rows
            int languageIndex = i - ((( (this.stationsList == null) ||
                    (this.stationsList.size() == 0)) ) ? 3 : this.stationsList.size() + 6);


            // languageIndex is the row's index within the language block (0..12) and is compared
            // directly with languageCode. The selected language is drawn blue and shows the image.
            if (languageIndex == languageCode) {
                mViewHolder.imageView.setVisibility(View.VISIBLE);
                mViewHolder.textView.setTextColor(Color.BLUE);
            } else {
                mViewHolder.imageView.setVisibility(View.INVISIBLE);
                mViewHolder.textView.setTextColor(Color.BLACK);
            }
            // This order defines what languageCode means on screen: code 3, for example,
            // highlights the row showing R.string.france.
            switch (languageIndex) {
                case 0:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.english));
                    break;
                case 1:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.german));
                    break;
                case 2:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.spanish));
                    break;
                case 3:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.france));
                    break;
                case 4:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.italian));
                    break;
                case 5:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.portuguse));
                    break;
                case 6:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.holland));
                    break;
                case 7:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.russian));
                    break;
                case 8:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.greek));
                    break;
                case 9:
                    mViewHolder.textView.setText(AppController.getInstance().getString(R.string.arabic));
                    break;
                case 10:
                    mViewHolder.textView.setText(R.string.indonesian);
                    break;
                case 11:
                    mViewHolder.textView.setText(R.string.polish);
                    break;
                case 12:
                    mViewHolder.textView.setText(R.string.turkish);
                    break;
            }
        }
        // Second-to-last row: the package version name, falling back to 1.0 when the package
        // lookup throws.
        if (i == getCount() - 2) {
            String versionName = "1.0";
            try {
                PackageInfo pInfo = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mViewHolder.textView.setText("Version: " + versionName);
        }

        if ((this.stationsList != null) && (this.stationsList.size() > 0)) {

            // Station rows start at 5, so row i binds stationsList entry i - 5.
            if (i >= 5 && i < this.stationsList.size() + 5) {
                mViewHolder.textView.setText(stationsList.get(i - 5).getAsString("radio_subdomain"));
                // The listener is detached before setChecked, so rebinding a reused switch doesn't
                // fire the previous row's listener and change subscriptions or the database.
                mViewHolder.setingSwitch.setOnCheckedChangeListener(null);
                // With push disabled the switch shows off whatever the stored flag is; otherwise
                // it shows the station's favorite_station_push value.
                mViewHolder.setingSwitch.setChecked(isPushEnable ?
                        this.stationsList.get(i - 5).getAsBoolean("favorite_station_push"):isPushEnable);

                mViewHolder.setingSwitch.setEnabled(isPushEnable);
                // The tag carries the list index to the listener, which reads it back at toggle
                // time instead of capturing i.
                mViewHolder.setingSwitch.setTag(i - 5);
                mViewHolder.setingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            int viewTag = (int)buttonView.getTag();

                            if (isChecked) {
                                // Each station maps to the Firebase topic
                                // /topics/android_<radio_id>, which is subscribed or unsubscribed
                                // to match the switch.
                                FirebaseMessaging.getInstance().subscribeToTopic(
                                        String.format("/topics/android_%s", stationsList.get(viewTag).getAsString("radio_id")));
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(
                                        String.format("/topics/android_%s", stationsList.get(viewTag).getAsString("radio_id")));
                            }
                            // The in-memory entry is updated first, and the database write reads
                            // the value back from it. The database is opened and closed around
                            // this single update.
                            DatabaseHandler mDatabaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
                            stationsList.get((int) buttonView.getTag()).put("favorite_station_push", isChecked);
                            mDatabaseHandler.openDB();
                            mDatabaseHandler.updateFavoriteStationPush(
                                    stationsList.get((int)buttonView.getTag()).getAsString("radio_id"),
                                    stationsList.get((int)buttonView.getTag()).getAsBoolean("favorite_station_push")
                            );
                            mDatabaseHandler.closeDB();

                    }
                });
            }
            // Master push switch at position 3; its tag is set to the station count.
            if (i == 3){
                mViewHolder.textView.setText(R.string.disable_enalbe);
                // Detached before setChecked for the same reason as on the station rows.
                mViewHolder.setingSwitch.setOnCheckedChangeListener(null);
                mViewHolder.setingSwitch.setChecked(isPushEnable);
                mViewHolder.setingSwitch.setEnabled(true);
                mViewHolder.setingSwitch.setTag(this.stationsList.size());
                mViewHolder.setingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag is stored as the string true or false under
                        // PUSH_NOTIFICATION_ENABLE in the AUTHENTICATION preferences.
                        SharedPreferences sharedPreferences = buttonView.getContext()
                                .getSharedPreferences("AUTHENTICATION", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("PUSH_NOTIFICATION_ENABLE", isChecked ? "true" : "false");
                        editor.apply();

                        isPushEnable = isChecked;

                        // Every station follows the master state: its flag is overwritten and its
                        // topic subscribed or unsubscribed. Turning push off and back on therefore
                        // enables every station, not the earlier per-station choices.
                        for (int i = 0; i < stationsList.size(); i++) {

                            stationsList.get(i).put("favorite_station_push", isChecked);

                            if (isChecked) {
                                FirebaseMessaging.getInstance().subscribeToTopic(
                                        String.format("/topics/android_%s", stationsList.get(i).getAsString("radio_id")));
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(
                                        String.format("/topics/android_%s", stationsList.get(i).getAsString("radio_id")));
                            }
                        }

                        DatabaseHandler mDatabaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
                        mDatabaseHandler.openDB();
                        mDatabaseHandler.updateAllFavoriteStationPush(isPushEnable);
                        mDatabaseHandler.closeDB();

                        // Rebinds all rows so the station switches pick up the new checked and
                        // enabled states from isPushEnable.
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return view;
    }
    /**
     * Asks for confirmation: No only dismisses the dialog, and Yes hands off to
     * AppController.clearApplicationData.
     */
    private void clearCache(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(settingActivityRef);
        alertDialogBuilder.setMessage(settingActivityRef.getString(R.string.clear_all_cache));
        alertDialogBuilder.setNegativeButton(settingActivityRef.getString(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        alertDialogBuilder.setPositiveButton(settingActivityRef.getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        AppController.getInstance().clearApplicationData();
                    }
                });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Views found for one row. Which fields are set depends on the row type; the rest stay null.
     */
    public static class ViewHolder {
        public TextView textView,shortcutTextView;
        public ImageView imageView,chachArrowImageView;
        public Switch setingSwitch;
    }
}
