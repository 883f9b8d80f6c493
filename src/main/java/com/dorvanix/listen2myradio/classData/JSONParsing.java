/*
 * Fetches web pages as text and extracts recent-song lists from Shoutcast status HTML or JSON; it
 * also has small string and JSON array helpers. The fetchers return the whole body with line
 * breaks dropped, or null on failure. The offset parsers walk the HTML after "Song Title</b>" with
 * fixed skips and return null on any exception. The jsoup parser reads a chosen table and returns
 * whatever it collected. No state is kept between calls.
 */
package com.dorvanix.listen2myradio.classData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JSONParsing {

	/**
	 * Returns the body as one UTF-8 string with line breaks dropped, or null on any IOException;
	 * only a connect timeout is set here.
	 */
	public String getJsonParsing(String url) {

		String rawData = null;
		try {
			URL u = new URL(url);
			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(30000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Closed however the read ends.
			try (InputStream inputStream = connection.getInputStream();
				 BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-8"))) {
				StringBuilder response = new StringBuilder();

				String line;
				while ((line = in.readLine()) != null) {
					response.append(line);
				}

				rawData = response.toString();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return rawData;
	}


	/**
	 * Same as getJsonParsing, but it decodes as windows-1252, sets both 30-second timeouts and
	 * returns null on any exception.
	 */
	public String getRecentSongFromAPI(String shoutCastServerUrl) {

		StringBuilder response = new StringBuilder();
		try {
			URL u = new URL(shoutCastServerUrl);
			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Closed however the read ends.
			try (InputStream inputStream = connection.getInputStream();
				 BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "windows-1252"))) {

				String inputLine;
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);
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

		return response.toString();
	}

	/**
	 * Drops each bracketed span along with its brackets: "Song (Live) [HD]" becomes "Song  ",
	 * keeping the spaces. Any closing bracket ends deletion, so "a(b(c)d)" gives "ad". An
	 * unmatched opening bracket removes the rest of the string, and a stray closing bracket is
	 * removed on its own.
	 */
	public String deleteInsideBrakets(String artistAndName) {

		StringBuilder modifyStr = new StringBuilder(artistAndName);

		boolean flag = false;
		for (int i = 0; i < modifyStr.length(); i++) {
			char tempC = modifyStr.charAt(i);
			if (tempC == '{' || tempC == '[' || tempC == '(') {
				flag = true;
			}

			if (tempC == '}' || tempC == ']' || tempC == ')') {
				// Stepping i back after a deletion makes the next pass read the character that
				// shifted into this slot.
				modifyStr.deleteCharAt(i);
				i--;
				flag = false;
			}

			if (flag == true) {
				modifyStr.deleteCharAt(i);
				i--;
			}
		}

		return modifyStr.toString();
	}

	/**
	 * False only for the two empty-table layouts; true means neither marker appears, not that ten
	 * songs are present.
	 */
	public boolean isUrlHas10Songs(String pageHtml) {

		if (pageHtml.contains("Song Title</b></td></tr></table>"))
			return false;

		if (pageHtml.contains("Song Title</b></td></tr><tr><td>No Songs Played</td></tr></table>")) {
			return false;
		}

		return true;
	}

	/**
	 * Same walk as Artist.getTenLastSongShoutcast1, but each entry is cut at any "<td" and
	 * stripped of "</td>". The skip then uses the cleaned length, plus 5 when "</td>" was removed.
	 */
	public ArrayList<String> getTenLastSongShoutcast1(String pageHtml) {

		try {
			int index = pageHtml.indexOf("Song Title</b>") + 49;
			pageHtml = pageHtml.substring(index);
			String temp;
			int t;
			String[] songs = new String[10];
			ArrayList<String> songsList = new ArrayList<String>();
			int tdIndex = 0;

			for (int i = 0; i < 10; i++) {
				int removeTD = 0;
				if (i == 0) {
					t = pageHtml.indexOf("<td>");
					temp = pageHtml.substring(t, t + 13);
				} else {
					t = pageHtml.indexOf("</tr>");
					temp = pageHtml.substring(t, t + 13);
				}

				songs[i] = pageHtml.substring(0, t);
				songs[i] = songs[i].replace("_", " ");

				String m = songs[i];

				// tdIndex keeps its value across iterations but is read only for the first entry,
				// where a nonzero value selects the larger skip.
				if (m.contains("<td")) {
					tdIndex = m.indexOf("<td");
					m = m.substring(0, tdIndex);
				}

				if (m.contains("</td>")) {
					m = m.replace("</td>", "");
					removeTD = 5;
				}

				songsList.add(m);
				if (temp.contains("table")) {
					return songsList;
				}
				if (i == 0) {
					if (tdIndex != 0) {
						pageHtml = pageHtml.substring(83 + removeTD + songsList.get(i).length());
					} else {
						pageHtml = pageHtml.substring(58 + removeTD + songsList.get(i).length());
					}
				} else {
					pageHtml = pageHtml.substring(30 + removeTD + songsList.get(i).length());
				}
				System.out.println("song " + (i + 1) + ": " + songsList.get(i) + ".");
			}

			return songsList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Never returns null: on any exception, such as fewer tables than the chosen index, it returns
	 * the songs gathered so far. v1 reads the third table and v2 the second.
	 */
	public ArrayList<String> getTenLastSongFromShoutCastWith(String pageHtml, ShoutCastType type){
		ArrayList<String> songsList = new ArrayList<String>();
		try{
			Document doc = Jsoup.parse(pageHtml);
			if(doc != null){
				Element el = null;
				Elements ourRows = null;
				Elements ourData = null;
				Element eachElement = null;

				Elements tables = doc.getElementsByTag("table");

				switch (type)
				{
					case v1:
						ourRows = tables.get(2).getElementsByTag("tr");
						break;
					case v2:
						ourRows = tables.get(1).getElementsByTag("tr");
						break;
				}
				if(ourRows.size() >= 1){
					// Skip the header row; song titles are in the odd columns
					for(int j = 1;j < ourRows.size(); j++){
						el = ourRows.get(j);
						ourData = el.getElementsByTag("td");
						for(int i = 0;i < ourData.size(); i++){
							if(i % 2 != 0){
								eachElement = ourData.get(i);
								if(eachElement != null){
									songsList.add(eachElement.text());
								}
							}
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return songsList;
	}

	public enum ShoutCastType {
		v1,
		v2
	}


	/**
	 * Identical to getTenLastSongShoutcast1, except the first-entry skip after a "<td" cut is one
	 * character shorter.
	 */
	public ArrayList<String> getTenLastSongShoutcast2_1(String pageHtml) {

		try {
			int index = pageHtml.indexOf("Song Title</b>") + 49;
			pageHtml = pageHtml.substring(index);
			String temp;
			int t;
			String[] songs = new String[10];
			ArrayList<String> songsList = new ArrayList<String>();
			int tdIndex = 0;

			for (int i = 0; i < 10; i++) {
				int removeTD = 0;
				if (i == 0) {
					t = pageHtml.indexOf("<td>");
					temp = pageHtml.substring(t, t + 13);
				} else {
					t = pageHtml.indexOf("</tr>");
					temp = pageHtml.substring(t, t + 13);
				}

				songs[i] = pageHtml.substring(0, t);
				songs[i] = songs[i].replace("_", " ");

				String m = songs[i];

				if (m.contains("<td")) {
					tdIndex = m.indexOf("<td");
					m = m.substring(0, tdIndex);
				}

				if (m.contains("</td>")) {
					m = m.replace("</td>", "");
					removeTD = 5;
				}

				songsList.add(m);
				if (temp.contains("table")) {
					return songsList;
				}
				if (i == 0) {
					if (tdIndex != 0) {
						pageHtml = pageHtml.substring(82 + removeTD + songsList.get(i).length());
					} else {
						pageHtml = pageHtml.substring(58 + removeTD + songsList.get(i).length());
					}
				} else {
					pageHtml = pageHtml.substring(30 + removeTD + songsList.get(i).length());
				}
				System.out.println("song " + (i + 1) + ": " + songsList.get(i) + ".");
			}

			return songsList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Same body as getTenLastSongShoutcast1, including its skip constants.
	 */
	public ArrayList<String> getTenLastSongShoutcast2(String pageHtml) {

		try {
			int index = pageHtml.indexOf("Song Title</b>") + 49;
			pageHtml = pageHtml.substring(index);
			String temp;
			int t;
			String[] songs = new String[10];
			ArrayList<String> songsList = new ArrayList<String>();
			int tdIndex = 0;

			for (int i = 0; i < 10; i++) {
				int removeTD = 0;
				if (i == 0) {
					t = pageHtml.indexOf("<td>");
					temp = pageHtml.substring(t, t + 13);
				} else {
					t = pageHtml.indexOf("</tr>");
					temp = pageHtml.substring(t, t + 13);
				}

				songs[i] = pageHtml.substring(0, t);
				songs[i] = songs[i].replace("_", " ");

				String m = songs[i];

				if (m.contains("<td")) {
					tdIndex = m.indexOf("<td");
					m = m.substring(0, tdIndex);
				}

				if (m.contains("</td>")) {
					m = m.replace("</td>", "");
					removeTD = 5;
				}

				songsList.add(m);
				if (temp.contains("table")) {
					return songsList;
				}
				if (i == 0) {
					if (tdIndex != 0) {
						pageHtml = pageHtml.substring(83 + removeTD + songsList.get(i).length());
					} else {
						pageHtml = pageHtml.substring(58 + removeTD + songsList.get(i).length());
					}
				} else {
					pageHtml = pageHtml.substring(30 + removeTD + songsList.get(i).length());
				}
				System.out.println("song " + (i + 1) + ": " + songsList.get(i) + ".");
			}

			return songsList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns a new array without the idx-th JSON object and leaves the input unchanged.
	 * Non-object elements are dropped first, so idx counts objects only: removing 1 from
	 * [{a},"x",{b}] gives [{a}]. An idx outside the object count throws IndexOutOfBoundsException.
	 */
	public static JSONArray remove(final int idx, final JSONArray from) {
		final List<JSONObject> objs = asList(from);
		objs.remove(idx);

		final JSONArray ja = new JSONArray();
		for (final JSONObject obj : objs) {
			ja.put(obj);
		}

		return ja;
	}

	private static List<JSONObject> asList(final JSONArray ja) {
		final int len = ja.length();
		final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
		for (int i = 0; i < len; i++) {
			// optJSONObject gives null for a non-object element, which is then skipped.
			final JSONObject obj = ja.optJSONObject(i);
			if (obj != null) {
				result.add(obj);
			}
		}
		return result;
	}

	/**
	 * Reads the "recent_songs" array. On a JSON error it returns whatever was added before the
	 * failure, possibly an empty list, never null.
	 */
	public ArrayList<String> getTenSongsFromJsonString(String jsonString) {

		ArrayList<String> songsList = new ArrayList<>();
		try {
			JSONObject data = new JSONObject(jsonString);

			JSONArray recent_songs = data.getJSONArray("recent_songs");

			for (int i = 0; i < recent_songs.length(); i++) {
				songsList.add(recent_songs.getString(i));
			}

			return songsList;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return songsList;
	}

}
