/*
 * Holds one recording row read from a database Cursor, with its millisecond timestamp turned into
 * a display string by DateUtility.
 */
package com.dorvanix.listen2myradio.classData;

import android.database.Cursor;

import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.DateUtility;

import java.util.Date;

public class RecordingModel {

    public String name;
    public String ID;
    public String songDuration;
    public String songPath;
    public String recordingTimeStamp;
    public String dateString;
    public boolean isPlaying = false;
    private String songURL;

    /**
     * Reads the columns by name through DatabaseHandler.getValueForColumn, and a null timestamp
     * becomes "0", the epoch. Any exception, such as a non-numeric timestamp, is printed and
     * leaves the fields not yet set null, including dateString.
     */
    public RecordingModel(Cursor c){

        try{
            this.name = DatabaseHandler.getValueForColumn(c, "name");
            this.ID = DatabaseHandler.getValueForColumn(c, "id");
            this.songDuration = DatabaseHandler.getValueForColumn(c, "duration");
            this.songPath = DatabaseHandler.getValueForColumn(c, "filePath");
            this.recordingTimeStamp = DatabaseHandler.getValueForColumn(c, "timestamp");
            if (recordingTimeStamp == null){
                recordingTimeStamp = "0";
            }
            Date d = new Date(Long.parseLong(recordingTimeStamp));
            this.dateString = DateUtility.getPrintingFormatForDate(d);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
