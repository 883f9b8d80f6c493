package com.dorvanix.listen2myradio.classData;

/**
 * One row of the recent songs list. json holds the artist lookup answer and amazonUrl the store
 * link, or "unfound".
 */
public class LastSongEntry {

    private String artistName;
    private String songTitle;
    private String json;
    private String amazonUrl;

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getAmazonUrl() {
        return amazonUrl;
    }

    public void setAmazonUrl(String amazonUrl) {
        this.amazonUrl = amazonUrl;
    }
}
