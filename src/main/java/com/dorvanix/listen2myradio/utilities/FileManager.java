/*
 * Builds paths for recordings under an app-named folder on external storage, checks whether files
 * exist and deletes them off the main thread. A single instance is created when the class loads,
 * which fixes the root path to the external storage directory plus the app name. getFileNameWith
 * and getFileName create the Recordings subfolder on demand and assemble full file paths, while
 * deleteFileAtPath hands its work to an AsyncTask.
 */
package com.dorvanix.listen2myradio.utilities;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;

import java.io.File;
import java.util.Date;

public class FileManager {
    /**
     * Created eagerly, so AppController.getInstance() must already be usable when FileManager is
     * first touched.
     */
    private static FileManager ourInstance = new FileManager();
    final boolean isSDCardModeOn = true;
    private String mRootDirectoryPath;

    //Setting Inner Class Files stuff.
    private interface FileExtension {
        String Songs = ".mp3";
    }

    private interface FilePathOther {
        String Songs = "Recordings";
    }
    private FileManager() {
        mRootDirectoryPath = Environment.getExternalStorageDirectory().getPath();

        mRootDirectoryPath = mRootDirectoryPath + "/" + AppController.getInstance().getString(R.string.app_name);
    }


    public static FileManager getInstance() {
        return ourInstance;
    }


    //Getting FileName inside the recordings dir.
    public String getFileNameWith(String fileName, String fileExtension) {
        File path = new File(mRootDirectoryPath, FilePathOther.Songs);

        // The directory is created on demand. A failed mkdirs is only logged, and the path is
        // still returned.
        if (!path.exists()) {
            boolean dirStatus = path.mkdirs();
            Log.e("", "" + dirStatus); //To Print Status..
        }

        // Null parts fall back to defaults: getFileNameWith("show", null) gives
        // <root>/Recordings/show.mp3, and with both arguments null the name is the current time in
        // milliseconds.
        String fileExtensionStr = (fileExtension == null) ? FileExtension.Songs : fileExtension;

        String mFileName = (fileName == null) ? Long.toString(System.currentTimeMillis()) : fileName;
        String absolutePath = path.getAbsolutePath();
        mFileName = absolutePath + "/" + mFileName + fileExtensionStr;
        return mFileName;
    }


    //Getting Default FileName, This time Name is based on Current Time Stamp...
    public String getFileName() {
        String mFileName = getFileNameWith(null, null);
        return mFileName;
    }


    //Getting FileName Based on the current time stamp...
    public static String getFileNameTimeStamp() {
        String timeStamp = Long.toString(new Date().getTime());
        return timeStamp;
    }


    //Checking for file existence...
    public boolean isFileExistAtPath(String filePath) {
        File fileExist = new File(filePath);
        boolean exists = fileExist.exists();
        return exists;
    }


    //To Delete the Files at specified path...
    public void deleteFileAtPath(String filePath) {
        DeleteFile deleteFile = new DeleteFile(filePath);
        deleteFile.execute();
    }


    private class DeleteFile extends AsyncTask<Void, Void, Void> {
        String filePath;
        boolean isDelete;


        DeleteFile(String filePathPar) {
            filePath = filePathPar;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            File file = new File(filePath);

            if (file.exists()) {
                isDelete = file.delete();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
