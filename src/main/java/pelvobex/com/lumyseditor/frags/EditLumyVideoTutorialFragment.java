/*
 * Plays a full-screen tutorial video, then offers replay or continue, and takes the video out of
 * the layout on skip or continue. The start position comes from the fragment arguments. onPause
 * saves it and onResume seeks back to it and starts playback, so the video first begins when the
 * fragment resumes.
 */
package pelvobex.com.lumyseditor.frags;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvobex.core.app.PelvobexFragment;

import pelvobex.com.lumyseditor.R;

@Deprecated
public class EditLumyVideoTutorialFragment extends PelvobexFragment {

    public static final String TAG = EditLumyVideoTutorialFragment.class.getSimpleName();

    private View rootView;
    private View video_tutorial_layout;
    private TextView skip;
    private TextView reply;
    private TextView continua;
    /**
     * A position in milliseconds. Bundle.getInt returns 0 when the key is absent, so playback then
     * starts from the beginning.
     */
    private int videoPlayPosition;
    private VideoView videoview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_tutorial_layout, container , false );

        video_tutorial_layout = rootView.findViewById(R.id.video_tutorial_template);
        skip=(TextView) rootView.findViewById(R.id.skip);
        reply=(TextView) rootView.findViewById(R.id.reply);
        continua=(TextView) rootView.findViewById(R.id.continua);
        videoPlayPosition = getArguments().getInt(intentKeys.VIDEO_PLAY_POSITION);

        videoview = (VideoView)rootView.findViewById(R.id.video_tutorialVideoView);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cast requires the video's parent to be a FrameLayout. The video is then sized to the
        // full display in pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)videoview.getLayoutParams();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        videoview.setLayoutParams(params);

        // When playback ends, skip is hidden and replay and continue become the only choices.
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                reply.setVisibility(View.VISIBLE);
                continua.setVisibility(View.VISIBLE);
                skip.setVisibility(View.GONE);
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video leaves the layout that holds it, here and in the continue handler.
                reply.setVisibility(View.GONE);
                skip.setVisibility(View.GONE);
                ((ViewGroup) videoview.getParent()).removeView(videoview);
                videoview.suspend();
                videoview.setVisibility(View.GONE);
            }
        });

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply.setVisibility(View.GONE);
                continua.setVisibility(View.VISIBLE);
                // Rewinds to the start and plays again, keeping continue visible so the user can
                // still leave.
                videoview.seekTo(0);
                videoview.start();
            }
        });

        continua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply.setVisibility(View.GONE);
                continua.setVisibility(View.GONE);
                ((ViewGroup)videoview.getParent()).removeView(videoview);
                videoview.suspend();
                videoview.setVisibility(View.GONE);
            }
        });

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The position is captured before pausing so that onResume can seek back to it.
        videoPlayPosition = videoview.getCurrentPosition();
        videoview.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, which is what starts playback.
        videoview.seekTo(videoPlayPosition);
        videoview.start();
    }

    public static class intentKeys {
        /**
         * Argument key holding the starting playback position read in onCreateView.
         */
        public static final String VIDEO_PLAY_POSITION = "VIDEO_PLAY_POSITION";
    }
}
