package com.xc.hdscreen.playback;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.xc.hdscreen.isenplus.R;
import com.xc.hdscreen.ui.activity.RemotePlayerActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

/** V16: a stream played by its URL. */
public class RemotePlayerTest extends VideoTestBase {

    @Test
    public void streamByUrlPlays() throws Exception {
        final RemotePlayerActivity player = launch(RemotePlayerActivity.class,
                new Intent().putExtra("play_url", "rtsp://admin:door123@127.0.0.21:554/live/main"));
        await("the stream's picture", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return windowsWithPicture(player.findViewById(R.id.player)) == 1;
            }
        });
    }

    @Test
    public void streamThatCannotBeReachedShowsTheRetryButton() throws Exception {
        final RemotePlayerActivity player = launch(RemotePlayerActivity.class,
                new Intent().putExtra("play_url", "rtsp://127.0.0.99:554/live/main"));
        pass(3000);
        assertEquals(0, windowsWithPicture(player.findViewById(R.id.player)));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player).findViewById(R.id.add_video_img).getVisibility());
    }
}
