/*
 * Looks up and caches artist metadata, and reads now-playing text from radio status pages.
 * getArtistJson first checks a local database cache keyed by the URL-encoded artist name. On a
 * miss it queries the iTunes search API, falls back to Last.fm, then stores the result, evicting
 * the oldest entry when the table is full. Static helpers fetch a URL body as text, pull the
 * current song from Shoutcast and Icecast pages, split "Artist - Title" strings and persist the
 * current song in a SharedPreferences file named after the class. Instance methods walk Shoutcast
 * history HTML using fixed character offsets.
 */
package com.dorvanix.listen2myradio.classData;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artist  {

	public static final String LastFMServer = "http://ws.audioscrobbler.com/2.0/";
	public static final String LastFMAPIKey = "YOUR_LASTFM_API_KEY";
	/**
	 * The URL-encoded artist name is placed between this prefix and iTunesSecondUrl.
	 */
	public static final String iTunseFirsyUrl = "https://itunes.apple.com/search?term=";
	public static final String iTunesSecondUrl = "&media=music&entity=album";

	public static final String ArtistJsonKey = "ArtistJsonKey";
	public static final String ArtistAndTitle = "ArtistAndTitle";





	/**
	 * Writes the artist JSON, plus a two-element JSON array built from originalTitle.
	 * originalTitle must hold at least two entries: a shorter array throws
	 * ArrayIndexOutOfBoundsException, which the JSONException catch does not handle.
	 */
	public static void saveCurrentSongInPrefernce (String artistJsonString, String[] originalTitle){

		SharedPreferences sharedpreferences = AppController.getInstance().getSharedPreferences(
				Artist.class.getSimpleName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString(ArtistJsonKey, artistJsonString);

		JSONArray jArray = new JSONArray();
		try {
			jArray.put(0,originalTitle[0]);
			jArray.put(1,originalTitle[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		editor.putString(ArtistAndTitle, jArray.toString());
		// commit writes synchronously, so a following getCurrentSongFromPreference sees both
		// values.
		editor.commit();

	}

	/**
	 * Slot 0 holds the stored artist JSON. Slot 1 holds the title array still in its JSON text
	 * form, e.g. "[\"Artist\",\"Song\"]". Missing values come back as empty strings.
	 */
	public static String [] getCurrentSongFromPreference(){
		SharedPreferences sharedpreferences = AppController.getInstance().getSharedPreferences(
				Artist.class.getSimpleName(), Context.MODE_PRIVATE);
		String jsonDataString = sharedpreferences.getString(ArtistJsonKey, "");
		String[] originalTitle = new String[2];
		originalTitle[0] = jsonDataString;

		String stringArray = sharedpreferences.getString(ArtistAndTitle, "");
		originalTitle[1] = stringArray;

		return originalTitle;
	}

	/**
	 * Splits on " - ", keeping the first piece as the artist and rejoining the rest as the title:
	 * "A - B - C" gives ["A", "B - C"]. With no separator the whole name goes in the second slot,
	 * so "Intro" gives ["", "Intro"]. Null gives two empty strings.
	 */
	public static String [] splitFullSongTitle(String name){

		if(name == null){
			return new String[]{"", ""};
		}

		String[] firstSplit = name.split(" - ");
		String artist;
		String title;
		StringBuilder sb = new StringBuilder();

		for (int i = 1; i < firstSplit.length; i++) {
			if (i == firstSplit.length - 1) {
				sb.append(firstSplit[i]);
			}
			else {
				sb.append(firstSplit[i] + " - ");
			}
		}

		artist = firstSplit[0];

		// Single-piece case: sb is empty here, so the order is swapped to put the piece in the
		// title slot.
		if(firstSplit.length == 1){
			return new String[] {sb.toString(), artist};
		}
		else{
			return new String[] {artist, sb.toString()};
		}
	}

	/**
	 * Returns the whole body as one string with line breaks dropped. It decodes as windows-1252
	 * and uses 30-second connect and read timeouts. Any failure, including a malformed URL, gives
	 * null.
	 */
	static public String getArtistJsonFromUrl(String url) {
		StringBuilder textArtistJson = new StringBuilder();

		try {
			URL urlx = new URL(url);
			URLConnection connection = urlx.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Closed however the read ends.
			try (InputStream inputStream = connection.getInputStream();
				 BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"))) {
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					textArtistJson.append(inputLine);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return textArtistJson.toString();
	}

	/**
	 * Strips the HTML wrapper and returns everything after the sixth comma, e.g.
	 * "1,1,5,100,1,128,Artist - Song" becomes "Artist - Song". With fewer than six commas the loop
	 * runs to the end and the result is empty. Underscores then become spaces and double quotes
	 * become apostrophes.
	 */
	public static String getCurrentSongShoutcast1 (String url){

		String OurSource = getArtistJsonFromUrl(url);

		if(OurSource == null){
			return "Unknown";
		}

		OurSource = OurSource.replace("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>",
				"");
		OurSource = OurSource.replace("</body></html>", "");
		int i = 0;
		int commaCount = 0;
		while(i < OurSource.length() && commaCount != 6){
			if (OurSource.charAt(i) == ',')
				commaCount++;
			i++;
		}

		OurSource = OurSource.substring(i);
		OurSource = OurSource.replace("_", " ");
		OurSource = OurSource.replace("\"", "'");

		return OurSource;
	}

	/**
	 * Returns the whole body with the same underscore and quote replacements; a failed fetch gives
	 * "Unknown".
	 */
	public static String getCurrentSongShoutcast2 (String url){

		String OurSource = getArtistJsonFromUrl(url);

		if(OurSource == null){
			OurSource = "Unknown";
		}

		OurSource = OurSource.replace("_", " ");
		OurSource = OurSource.replace("\"", "'");

		return OurSource;
	}

	/**
	 * Takes the first trimmed line starting with "<title>" and cuts the 7-character opening tag
	 * and, where the line ends with it, the 8-character "</title>". No timeouts are set here.
	 * Connection or read errors give "Unknown".
	 */
	public static String getCurrentSongIcecast(String url) {

		try {
			URL icecastURL = new URL(url);
			URLConnection connection = icecastURL.openConnection();
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			String inputLine;
			String template = "";
			// Closed however the read ends.
			try (InputStream inputStream = connection.getInputStream();
				 BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
				while ((inputLine = in.readLine()) != null) {
					template = new String(inputLine).trim();
					if (template.startsWith("<title>")) {
						template = template.substring(7, template.endsWith("</title>") ? template.length() - 8 : template.length());
						break;
					}
				}
			}
			template = template.replace("_", " ");
			template = template.replace("\"", "'");

			// If no line starts with "<title>", template still holds the last trimmed line read. A
			// page ending in "</playlist>" therefore yields an empty string rather than that tag,
			// and an empty body also yields "".
			if (template.equals("</playlist>")) {
				return "";
			}

			return template;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "Unknown";
	}
	
	/**
	 * Walks the text after the "Song Title</b>" marker with fixed character skips; the first entry
	 * ends at "<td>" and later ones at "</tr>". It stops after ten entries, or once the 13
	 * characters at a boundary contain "table". Any exception, such as an out-of-range substring,
	 * returns null rather than a partial list.
	 */
	public ArrayList<String> getTenLastSongShoutcast1(String pageHtml  ){ 
  	
		try{
			int index = pageHtml.indexOf("Song Title</b>") + 49;
			pageHtml = pageHtml.substring(index);
			String temp;
			int t;
			String[] songs = new String[10];
			ArrayList<String> songsList = new ArrayList<String>();

			for(int i = 0 ; i < 10 ; i++)
			{
				if(i == 0){
					t= pageHtml.indexOf("<td>");
					temp = pageHtml.substring(t, t + 13);
				}
				else{
					t = pageHtml.indexOf("</tr>");
					temp = pageHtml.substring(t, t + 13);
				}
				songs[i] = pageHtml.substring(0, t);
				songs[i]= songs[i].replace("_", " ");
				songsList.add(songs[i]);
				if(temp.contains("table"))
				{
					return songsList;
				}
                // Each skip is the entry's length plus a fixed count, which differs for the first
                // entry, so the markup after every entry must match that count exactly.
                if(i == 0){
                    pageHtml = pageHtml.substring(songs[i].length() + 58);
                }
				else{
                    pageHtml = pageHtml.substring(songs[i].length() + 30);
				}
				System.out.println("song " + (i + 1) + ": " + songs[i] + ".");
			}

			return songsList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Same walk as getTenLastSongShoutcast1, except the first entry ends at "<td", its boundary
	 * check spans 66 characters and the skip after it uses another constant.
	 */
	public ArrayList<String> getTenLastSongShoutcast2(String pageHtml  ){ 

		try{
			int index = pageHtml.indexOf("Song Title</b>") + 49;
			pageHtml = pageHtml.substring(index);
			String temp;
			int t;
			String[] songs = new String[10];
			ArrayList<String> songsList = new ArrayList<String>();

			for(int i = 0 ; i < 10 ; i++)
			{
				if(i == 0){
					t= pageHtml.indexOf("<td");
					temp = pageHtml.substring(t, t + 66);
				}
				else{
					t = pageHtml.indexOf("</tr>");
					temp = pageHtml.substring(t, t + 13);
				}
				songs[i] = pageHtml.substring(0, t);
				songs[i]= songs[i].replace("_", " ");
				songsList.add(songs[i]);
				if(temp.contains("table"))
				{
					return songsList;
				}
				if(i == 0){
					pageHtml = pageHtml.substring(songs[i].length() + 83);
				}
				else{
					pageHtml = pageHtml.substring(songs[i].length() + 30);
				}
				System.out.println("song " + (i + 1) + ": " + songs[i] + ".");
			}

			return songsList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns cached or freshly fetched artist JSON. "unknown" in any case, or an empty name,
	 * gives {"":""}. Both lookups failing gives "". If the database cannot be opened it returns
	 * null, and no fetch is made.
	 */
	public String getArtistJson(String artist) {

		try {
			// The encoded form, e.g. "Daft Punk" to "Daft+Punk", is both the cache key and the URL
			// fragment; if encoding fails, the raw name is used.
			artist = URLEncoder.encode(artist, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (artist.toLowerCase().equals("unknown") || artist.isEmpty()) {
			return "{\"\":\"\"}";
		}

		String artistFromDatabase = null;
		DatabaseHandler databaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
		if (databaseHandler.openDB()) {

			// Cache hit: returns the stored JSON and calls updateArtist on the entry, logging only
			// if that call fails.
			if (databaseHandler.isArtistExist(artist)) {
				artistFromDatabase = databaseHandler.getArtistFromDatabase(artist);
				if (!databaseHandler.updateArtist(artist))
					Log.d(Artist.class.getSimpleName(), "database update failed");

			} else {
				artistFromDatabase = getArtistJsonFromUrl(
						iTunseFirsyUrl + artist + iTunesSecondUrl);
				// iTunes counts as a hit only when resultCount is above zero; otherwise Last.fm
				// artist.getinfo is tried with autocorrect on.
				if (!isJsonItunes(artistFromDatabase)) {

					String url = String.format(
							"%s?method=artist.getinfo&artist=%s&api_key=%s&format=json&autocorrect=1",
							LastFMServer, artist, LastFMAPIKey);
					artistFromDatabase = getArtistJsonFromUrl(url);
					if (!isJsonLastFm(artistFromDatabase))
						artistFromDatabase = "";
				}
				if (artistFromDatabase == null)
					artistFromDatabase = "";

				// When the table is full, the oldest artist is deleted before saving. If the
				// oldest cannot be found, nothing is saved, while a failed delete still lets the
				// save go ahead. Empty results are saved too, so a failed lookup is cached.
				if (databaseHandler.isArtistTableFull()) {
					String oldestArtist = databaseHandler.getOldestArtist();
					if (oldestArtist == null) {
						Log.d(Artist.class.getSimpleName(), "database get oldest failed");
					} else {
						if (!databaseHandler.deleteArtist(oldestArtist))
							Log.d(Artist.class.getSimpleName(), "database delete failed");

						if (!databaseHandler.saveArtist(artist, artistFromDatabase)) {
							Log.d(Artist.class.getSimpleName(), "database save failed");
						}
					}
				} else {
					if (!databaseHandler.saveArtist(artist, artistFromDatabase)) {
						Log.d(Artist.class.getSimpleName(), "database save failed");
					}
				}
			}
			// Reached on every path once openDB succeeds.
			databaseHandler.closeDB();

		}
		return artistFromDatabase;
	}

	/**
	 * Accepts a Last.fm reply only when it has no "error" key and the first image under "artist"
	 * has a non-empty "#text". Any parse problem or missing field gives false.
	 */
	private boolean isJsonLastFm(String json){

		try {
			JSONObject jsonObject = new JSONObject(json);

			if (jsonObject.has("error")){
				return false;
			}

			JSONObject artist = jsonObject.getJSONObject("artist");
			JSONArray images = artist.getJSONArray("image");
			JSONObject imageObject = images.getJSONObject(0);
			if (imageObject.getString("#text").isEmpty()){
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Accepts an iTunes reply only when resultCount is a positive integer; null, unparseable or
	 * count-less input gives false.
	 */
	private boolean isJsonItunes(String json){
		int resultCount = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);

			resultCount = jsonObject.getInt("resultCount");

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if(resultCount > 0){
			return true;
		}
		return false;
	}


}
