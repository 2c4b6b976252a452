/*
 * Activity that plays a downloaded MP4 named by the launching intent's videoId extra, with a
 * standard MediaController and the action bar's up arrow as the way out. When the file is not in
 * the videos directory, the error is logged and the activity closes without showing anything.
 */
package de.belrinor.xaverplayer4android.jusaktuell.content;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import de.belrinor.xaverplayer4android.jusaktuell.R;
import de.belrinor.xaverplayer4android.jusaktuell.XaverApplication;

import java.io.File;

public class VideoViewer extends AppCompatActivity
{
    private static final String TAG = VideoViewer.class.getSimpleName();
    private VideoView videoView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(getIntent() != null)
        {
            String videoId = getIntent().getStringExtra("videoId");
            // For videoId abc, the file looked up is abc.mp4 inside the application's videos
            // directory.
            File file = new File(XaverApplication.videosDir, videoId+".mp4");
            if(file.exists())
            {
                // The view is looked up only after the file is known to exist, so videoView stays
                // null on the paths that finish early.
                videoView = (VideoView) findViewById(R.id.surface_view);
                videoView.setVideoPath(file.getAbsolutePath());
                MediaController mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                videoView.requestFocus();
                // Playback starts at once; the controller appears over the video when the view is
                // touched.
                videoView.start();
            }
            else
            {
                Log.e(TAG, "video nicht gefunden: " + file.getAbsolutePath());
                finish();
            }
        }
        else
        {
            // Without an intent there is no video id to look up, so the activity closes.
            finish();
        }
    }
    
    /**
     * The up arrow closes the viewer; every other menu item is reported as handled without any
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId)
        {
        case android.R.id.home:
            finish();
            return true;
        default:
            return true;
        }
    }
}
