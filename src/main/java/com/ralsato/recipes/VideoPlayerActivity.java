package com.ralsato.recipes;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Full-screen player for a recipe video; the url comes in the "VideoUrl" extra. A video that
 * cannot be played shows video_error and closes the screen.
 */
public class VideoPlayerActivity extends Activity {

	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoplayer);

		String videoUrl = getIntent().getStringExtra("VideoUrl");

		videoView = (VideoView) findViewById(R.id.videoView);

		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		// The controller gives the play, pause and seek controls, anchored to the video view.
		videoView.setMediaController(mediaController);

		// Returning true keeps the platform's own error dialog from showing as well.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_error), Toast.LENGTH_SHORT).show();
				// The player closes after an error, so a failed video returns straight to the
				// previous screen.
				finish();
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.requestFocus();
		// Called before the video is prepared; VideoView records the request and begins playback
		// once it is ready.
		videoView.start();
	}
}
