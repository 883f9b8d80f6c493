/*
 * Finds a song's detail-page URL by sending signed ItemSearch requests to the Amazon product web
 * service, with a database cache in front. The constructor creates a SignedRequestsHelper only
 * when both store keys in CommonCode are set; without it every lookup returns the "unfound"
 * sentinel. findArtistSong tries the full keywords first and then falls back to an artist-only
 * search, and both paths read the XML reply through fetchTitle. saveAmaazonUrl consults the
 * database before searching and records every new result.
 */
package com.dorvanix.listen2myradio.assets;

import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import org.w3c.dom.Document;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class AmazonSearch {
    private static final String ENDPOINT = "webservices.amazon.com";
    private SignedRequestsHelper helper;

    /**
     * The keys are assigned in AppController.onCreate; any exception here is printed and leaves
     * helper null, which turns every later lookup into "unfound".
     */
    public AmazonSearch() {
        try {
            if ((CommonCode.getInstance().keySecret != null) && (CommonCode.getInstance()
                    .keyAccess != null)) {
                helper = SignedRequestsHelper.getInstance(ENDPOINT,
                        CommonCode.getInstance().keyAccess, CommonCode.getInstance().keySecret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String findArtistSong(String artistAndSong) {
        if (helper == null) return "unfound";
        Map<String, String> params = new HashMap<>();
        params.put("Service", "AWSECommerceService");
        params.put("Operation", "ItemSearch");
        params.put("SearchIndex", "MP3Downloads");
        params.put("Keywords", artistAndSong);
        params.put("ResponseGroup", "Small");
        String urlString = helper.sign(params);
        String amazonURL = fetchTitle(urlString);
        // A miss on the exact "artist - title" keywords retries with only the artist part, so a
        // broader match may be returned.
        if (amazonURL.equals("unfound")) {
            // fall back to a search by artist only
            amazonURL = findArtistSongs(artistAndSong);
        }
        return amazonURL;
    }

    /**
     * Lets the XML parser fetch the signed URL itself and takes the text of the first
     * DetailPageURL element. A network error, a parse error, or a reply with no such element
     * (item(0) is then null) all end as "unfound".
     */
    private static String fetchTitle(String urlString) {
        String amazonURL;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(urlString);
            amazonURL = doc.getElementsByTagName("DetailPageURL").item(0).getTextContent();
        } catch (Exception e) {
            e.printStackTrace();
            amazonURL = "unfound";
        }
        return amazonURL;
    }

    private String findArtistSongs(String artistAndSong) {
        if (helper == null) return "unfound";
        String SEARCH_QUERY;
        try {
            // For "Adele - Hello" the query becomes "Adele"; a string without the separator is
            // searched whole.
            if (artistAndSong.contains(" - ")) {
                SEARCH_QUERY = artistAndSong.split(" - ")[0];
            } else {
                SEARCH_QUERY = artistAndSong;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "unfound";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "unfound";
        }
        System.out.println("Map form example:");
        Map<String, String> params = new HashMap<>();
        params.put("Service", "AWSECommerceService");
        params.put("Operation", "ItemSearch");
        params.put("SearchIndex", "MP3Downloads");
        params.put("Keywords", SEARCH_QUERY);
        params.put("ResponseGroup", "Small");
        String urlString = helper.sign(params);
        return fetchTitle(urlString);
    }

    //---- methods for database  ----
    public String saveAmaazonUrl(String artistAndTitle) {
        // Opens the shared database and closes it before returning, on both the cached path and
        // the search path.
        DatabaseHandler db = DatabaseHandler.getInstance(AppController.getInstance());
        db.openDB();
        String AMAZONURL;
        // A cached entry is returned without any network call, and updateAmazonSong is called on
        // it.
        if (db.isAmazonSongInside(artistAndTitle)) {
            AMAZONURL = db.getAmazonSongUrl(artistAndTitle);
            db.updateAmazonSong(artistAndTitle);
        } else {
            // The search result is stored even when it is "unfound", so a miss is cached like a
            // hit.
            AMAZONURL = findArtistSong(artistAndTitle);
            if (db.isAmazonTableFull()) {
                // When the table is full the oldest entry is replaced rather than added to, which
                // keeps the row count bounded.
                db.replaceAmazonSong(db.getAmazonOldestSong(), artistAndTitle, AMAZONURL);
            } else {
                db.insertAmazonSong(artistAndTitle, AMAZONURL);
            }
        }
        db.closeDB();
        return AMAZONURL;
    }

}
