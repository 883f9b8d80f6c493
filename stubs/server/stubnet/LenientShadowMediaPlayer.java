package stubnet;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for Robolectric's MediaPlayer shadow, which refuses any source it was not told about
 * ("Don't know what to do with dataSource"): an http stream plays for an hour if its server answers
 * 200, else fails with an I/O error 1 ms into playback; a file lasts its size at 128 kbps.
 * Registered with shadows= in src/test/resources/robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class LenientShadowMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource ds) {
        if (getMediaInfo(ds) == null) {
            String source = ReflectionHelpers.getField(ds, "dataSource");
            MediaInfo info;
            if (source.startsWith("http")) {
                info = new MediaInfo(3_600_000, 0);
                if (!answers(source)) info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            } else {
                info = new MediaInfo((int) Math.max(1000, new File(source.replaceFirst("^file://", "")).length() / 16), 0);
            }
            addMediaInfo(ds, info);
        }
        super.doSetDataSource(ds);
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                return c.getResponseCode() == 200;
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
