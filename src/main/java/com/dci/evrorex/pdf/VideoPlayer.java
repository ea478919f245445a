package com.dci.evrorex.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.evrorex.msidergisi.R;

/**
 * Plays a web page's full-screen video: the "path" it hands in, from the position "duration" (ms)
 * that the page's player had reached.
 */
public class VideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.seekTo(getIntent().getIntExtra("duration", 0));
        videoView.start();
    }
}
