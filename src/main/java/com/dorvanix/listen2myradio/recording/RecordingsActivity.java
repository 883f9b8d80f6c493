/*
 * Shows the locally saved recordings in a list and lets the user play, share, rename or delete
 * them. On creation the activity registers itself with the PlaylistPlayerManager singleton as its
 * track-player callback and keeps that manager's current playlist object. It then starts
 * GetRecordings, which passes the database recordings to the manager and builds the adapter from
 * mPlaylist. Row taps arrive through PlaylistOnClick, and the popup menu sends rename and delete
 * to async tasks that change the database first and the shared list afterwards.
 * selectedIndexOfElement carries the row picked in the popup through to those tasks.
 */
package com.dorvanix.listen2myradio.recording;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.NewRadioPlayer;
import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.AdapterRecordings;
import com.dorvanix.listen2myradio.adapters.PlaylistOnClick;
import com.dorvanix.listen2myradio.assets.AlertDialogManager;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.DeviceUtil;
import com.dorvanix.listen2myradio.classData.RecordingModel;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.FileManager;

import java.util.ArrayList;

public class RecordingsActivity extends BaseClassActivity implements PlaylistOnClick, PopupMenu.OnMenuItemClickListener, PlaylistPlayerManager.TrackPlayerInterface {
	private ListView lvRecordings;
    private TextView tvNoData;
    /**
     * Assigned only once, in onCreate; every list, share, rename and delete step reads arrayTracks
     * from this reference.
     */
    private PlaylistModel mPlaylist;
    /**
     * Row chosen through the more-options button, or -1 before any choice. Rename and delete check
     * it against the current list size, and the async tasks read it again when they run.
     */
    private int selectedIndexOfElement = -1;
    AdapterRecordings adapterRecordings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        Log.i(getPackageName(), "RecordingsActivity onCreate");
        // Tablets may rotate freely, while phones are locked to portrait.
        if (DeviceUtil.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //Set the main content layout of the Activity
        setContentView(R.layout.activity_recordings);
        //register the class to control
        PlaylistPlayerManager.getInstance().synClass(RecordingsActivity.this);
        // Read after registering with the manager; later reloads go through the manager, and
        // updateUI reads arrayTracks through this reference.
        this.mPlaylist = PlaylistPlayerManager.getInstance().getmCurrentPlayingPlaylist();
        
        initViews();
		initActionBar();
		initGoogleAnalytic();
        CommonCode.getInstance().setCommonColor(RecordingsActivity.this);
        //get all local recording
        new GetRecordings().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    private void initGoogleAnalytic() {
        // A new tracker is built on each onCreate and sends one screen-view hit under the fixed
        // screen name.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytic_id));
        tracker.setScreenName("L2MRRecordingsView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void setTitle(int id) {
        super.setTitle(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(getPackageName(), "RecordingsActivity onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The action bar's home arrow acts like the back key; the item still falls through to the
    	// superclass.
    	if (item.getItemId() == android.R.id.home) {		
            onBackPressed();
        }
    	return super.onOptionsItemSelected(item);
    }

    @Override
	public int getActionBarTitle() {
	    return R.string.recent_recordings;
    }

	@Override
	public int getActionBarLeftIcon() {
		return R.drawable.ic_menu_back;
	}

    private void initViews() {
        lvRecordings = findViewById(R.id.lvRecordings);
        tvNoData = findViewById(R.id.tvNoData);
    }
    
    /**
     * Builds a new adapter on every call. It gets a new list holding the same RecordingModel
     * objects, so field changes such as name or isPlaying show after notifyDataSetChanged, while
     * added or removed rows need updateUI again.
     */
    private void updateUI() {
    	adapterRecordings = new AdapterRecordings(convertArrayToObjects(mPlaylist.arrayTracks), 
                RecordingsActivity.this, this);
    	lvRecordings.setAdapter(adapterRecordings);
    	
    	// The empty-state text shows only when there are no tracks; INVISIBLE keeps its layout
    	// space.
    	if (mPlaylist.arrayTracks.size() > 0){
    		tvNoData.setVisibility(View.INVISIBLE);
    	} else {
    		tvNoData.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Widens the typed list to a List<Object> for the adapter constructor; the elements are the
     * same references, not copies.
     */
    private ArrayList<Object> convertArrayToObjects(ArrayList<RecordingModel> list) {
        ArrayList<Object> objects = new ArrayList<Object>();
        for(Object o: list) objects.add(o);
        return objects;
    }
    
    /**
     * Returns true when no recording is running, so the caller may go ahead. Otherwise it shows
     * the dialog and returns false at once; the caller's action is dropped, and the user's choice
     * acts later on its own.
     */
    private boolean isShowDialogStopRecording() {
    	if (NewRadioPlayer.isRecording()) {
			AlertDialog alertDialog = new AlertDialog.Builder(RecordingsActivity.this).create();
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage(getString(R.string.stop_recording_text));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.save_recording_stop_playing), new 	DialogInterface.OnClickListener() {
		
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Saving asks the service to stop recording, waits one second, then stops the
		            // service and reloads the recordings list from the database.
		            stopSaveRecording();
		            new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							stopRadioService();
							new GetRecordings().execute();
						}		
					}, 1000);
		        }
		    });
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.disscard_recording_stop_playing), new 	DialogInterface.OnClickListener() {
		
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Discard stops the service without sending the stop-recording action first.
		            stopRadioService();		        }
		    });
			alertDialog.show();
			return false;
		}
		
		return true;
    }
    
    private void stopSaveRecording() {
		// Sends the stop-recording action string to NewRadioService as a start command.
		Intent intent = new Intent(this, NewRadioService.class);
        intent.setAction("com.dorvanix.dorvanix.RadioService.START_RECORDING_STOP");
        startService(intent);
	}
    
    /***************************** ACTIVITY CALL BACK *********************************/
    @Override
    public void onMainPlayPauseClick(int position) {
    	// The tap toggles playback only when no recording is active; otherwise the dialog takes
    	// over and this tap is dropped.
    	if (isShowDialogStopRecording()) {
			PlaylistPlayerManager.getInstance().playPauseTrackAtIndex(position);
    	}
    }

	@Override
	public void onShareClick(int position) {
		 // Ignores positions outside the current list.
		 if (position < mPlaylist.arrayTracks.size() && position >= 0) {
            RecordingModel model = mPlaylist.arrayTracks.get(position);
            // songPath is parsed as a URI and sent as the stream, with read permission granted to
            // the receiving app; the text is the app name followed by the recording name.
            Uri uri = Uri.parse(model.songPath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("audio/*");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + model.name);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.app_name)));
        }
	}
	
	@Override
	public void onMoreOptionClick(int position, View view) {
		// Stored for the popup callback, because the menu item click carries no row position.
		selectedIndexOfElement = position;
		showPopup(view);
	}

    @Override
    public void onPreparing() {

    }

    @Override
    public void onStartPlaying() {
        onRefreshUI();
    }

    @Override
    public void onRefreshUI() {
        // The adapter is null until the first GetRecordings finishes, so player callbacks before
        // then change nothing on screen.
        if (adapterRecordings != null) {
            adapterRecordings.notifyDataSetChanged();
        }
    }

    @Override
    public void stopRadioService() {
        Intent i = new Intent(RecordingsActivity.this, NewRadioService.class);
        stopService(i);
    }

    @Override
    public void onPlayerError(String message) {
        // Shows the generic something-wrong message, clears every track's isPlaying flag, then
        // redraws the rows.
        AlertDialogManager.showAlertDialog(RecordingsActivity.this, getString(R.string.app_name), getString(R.string.msg_something_wrong), false);
        pauseAllTracks();
        onRefreshUI();
    }

    private void pauseAllTracks() {
        if (mPlaylist != null) {
            for (RecordingModel recordingModel : mPlaylist.arrayTracks) {
                recordingModel.isPlaying = false;
            }
        }
    }
	
	public void showPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        // This activity receives the menu clicks through onMenuItemClick.
        popup.setOnMenuItemClickListener(this);
		popup.inflate(R.menu.pop_up_menu);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Rename and delete consume the click; any other id returns false.
		switch (item.getItemId()) {
			case R.id.menu_rename:
				renameRecording();
				return true;
			case R.id.menu_delete:
				deleteRecording();
				return true;
			default:
				break;
		}
		return false;
	}
	
	private void deleteRecording() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.app_name);
    	builder
	    	.setMessage(R.string.file_delete_confirm)
	    	.setCancelable(false)
	    	.setPositiveButton(R.string.delete_file,
	    			new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
                            // The index is checked again on confirmation, since the list can be
                            // reloaded while the dialog is open.
                            if (selectedIndexOfElement < mPlaylist.arrayTracks.size() && selectedIndexOfElement >= 0) {
			    				new DeleteTask().execute();		    				
			    			}
		    			}
	    			  })
	    	.setNegativeButton(R.string.cancle,
		    		new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {		    				
		    			}
		    		  });
	    	
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
	}
	
	private void renameRecording() {
		// An out-of-range index shows no dialog at all.
		if (selectedIndexOfElement < mPlaylist.arrayTracks.size() && selectedIndexOfElement >= 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.rename_file_message);
			
			final RecordingModel model = mPlaylist.arrayTracks.get(selectedIndexOfElement);			
			final EditText input = new EditText(this);
			input.setHint(R.string.name);
			input.setText(model.name);
			input.setTextColor(Color.WHITE);
			// 24dp converted to pixels by screen density; for example, density 2.0 gives 48px of
			// side padding around the text field.
			float d = getResources().getDisplayMetrics().density; 
			int margin = (int)(24 * d); // 24dp
			RelativeLayout layout = new RelativeLayout(this);
			layout.addView(input);
			layout.setPadding(margin, 0, margin, 0);
			alert.setView(layout); 
			
			alert.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					// Only an empty field is rejected; a name made of spaces is still sent to
					// RenameTask.
					if (input.getText().toString().length() > 0) {
						new RenameTask().execute(input.getText().toString());
					}
				}
			});
			
			alert.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){
					dialog.cancel();
				}
			});
			
			AlertDialog alertDialog = alert.create();
	    	alertDialog.show();
		}		
	}

    /**
     * Reads every recording from the database off the UI thread and hands them to the manager as a
     * new playlist, then rebuilds the adapter on the UI thread. If openDB fails, the manager is
     * not touched, but the UI still refreshes from the old playlist.
     */
    private class GetRecordings extends AsyncTask<String, Void, String> {
        DatabaseHandler databaseHelper;

        @Override
        protected void onPreExecute() {

            // The helper is fetched on the UI thread before the background work starts.
            databaseHelper = DatabaseHandler.getInstance(AppController.getInstance());
        }

        @Override
        protected String doInBackground(String... params) {
            if (databaseHelper.openDB()) {
                PlaylistPlayerManager.getInstance().initNewPlaylistTracks(databaseHelper.getAllRecordings());
            }
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the database on the UI thread after the read, whether or not openDB
            // succeeded.
            databaseHelper.closeDB();
            updateUI();
        }
    }

    /**
     * Removes the selected recording's database row in the background and, only if that succeeds,
     * its file; the in-memory list is changed afterwards in onPostExecute.
     */
    private class DeleteTask extends AsyncTask<String, Void, String> {
        DatabaseHandler databaseHelper;
        boolean success;

        @Override
        protected void onPreExecute() {
            databaseHelper = DatabaseHandler.getInstance(AppController.getInstance());
            success = false;
        }

        @Override
        protected String doInBackground(String... params) {
            if (databaseHelper.openDB()) {
                // Reads selectedIndexOfElement when the task runs, not when it was started; the
                // dialog checked it just before.
                RecordingModel model = mPlaylist.arrayTracks.get(selectedIndexOfElement);
                success = databaseHelper.removeRecordings(model);
                if (success) {
                    // The file is deleted only after the row is gone, so a failed database removal
                    // leaves the file in place.
                    FileManager.getInstance().deleteFileAtPath(model.songPath);
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (success) {
                // The list is only changed on the UI thread after success, then rebuilt because
                // the adapter holds its own list. It goes in as a new playlist, so the player's
                // position follows the track it plays.
                ArrayList<RecordingModel> tracks = new ArrayList<>(mPlaylist.arrayTracks);
                tracks.remove(selectedIndexOfElement);
                PlaylistPlayerManager.getInstance().initNewPlaylistTracks(tracks);
                updateUI();
            } else {
                // On failure the delete error string is shown as the dialog title, with no
                // message.
                AlertDialogManager.showAlertDialog(RecordingsActivity.this, getString(R.string.db_error_delete), null, false);
            }
            databaseHelper.closeDB();
        }
    }

    /**
     * Renames the selected recording in the database in the background. The model's name changes
     * on the UI thread only after success, and the adapter shares that model object.
     */
    private class RenameTask extends AsyncTask<String, Void, String> {
        DatabaseHandler databaseHelper;
        boolean success;
        RecordingModel model;
        private String newName;

        @Override
        protected void onPreExecute() {
            databaseHelper = DatabaseHandler.getInstance(AppController.getInstance());
            success = false;
        }

        @Override
        protected String doInBackground(String... params) {
            // A missing parameter leaves success false, which leads to the rename error dialog.
            if (params != null && params.length > 0) {
                newName = params[0];
                if (databaseHelper.openDB()) {
                    model = mPlaylist.arrayTracks.get(selectedIndexOfElement);
                    success = databaseHelper.renameRecordings(model, newName);
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (success) {
                // Updating the shared model object is enough here; the row count is unchanged, so
                // the adapter is redrawn, not rebuilt.
                model.name = newName;
                adapterRecordings.notifyDataSetChanged();
            } else {
                AlertDialogManager.showAlertDialog(RecordingsActivity.this, getString(R.string.db_error_rename), null, false);
            }
            databaseHelper.closeDB();
        }
    }
}
