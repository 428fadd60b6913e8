/*
 * Lets the user pick a video from the gallery as soon as the screen opens. On a successful pick it
 * resolves the Uri to a file path, prepares looping playback into a SurfaceView sized to fit, and
 * starts uploading the file through the shared UploadManager. One Handler drives two Runnables:
 * runVideoSb copies the player position into the seek bar every 100 ms, and setClbarInvisible
 * hides the control bar after a delay. Every listener reads the player field at call time, and
 * that field is replaced each time a video is prepared. onDestroy stops the polling and releases
 * whichever player is current.
 */
package com.aa.aipinpin;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.aipinpin.util.KeyBoard;
import com.aa.aipinpin.util.UriToPath;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zzhoujay.richtext.ext.MD5;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

@Deprecated
public class PostVideoActivity extends AppCompatActivity{
    /**
     * Request code passed by both picker launches and checked in onActivityResult to recognise the
     * gallery result.
     */
    public int REQUEST_VIDEO = 9;

    private SurfaceView surfaceView;
    private ImageView iv_play;
    private ImageView iv_pause_and_play;
    private SeekBar sb_video;
    private MediaPlayer player;
    private SurfaceHolder holder;
    private Display currDisplay;
    private String videoPath;
    /**
     * Created while the activity is constructed on the main thread, so posted Runnables run on the
     * UI thread, where views and the player are touched.
     */
    private Handler handler = new Handler();
    private ConstraintLayout constraintLayout;
    private ConstraintLayout cl_vvbar;
    private EditText et_post_text;
    private ScrollView sv_post_text;
    /**
     * vHeight and vWidth hold the video size after scaling to fit; they are written only in
     * onPrepared.
     */
    private int vHeight;
    private int vWidth;
    private View toolbar;
    private TextView tv_back;
    private TextView tv_post;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video);
        toolbar=findViewById(R.id.post_video_toolbar);
        tv_back=toolbar.findViewById(R.id.tv_back);
        tv_post=toolbar.findViewById(R.id.bar_right_tv3);
        iv_back=toolbar.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_back.setText("返回");
        tv_back.setVisibility(View.VISIBLE);
        tv_post.setText("发布");
        tv_post.setVisibility(View.VISIBLE);
        et_post_text = findViewById(R.id.et_post_text);
        sv_post_text = findViewById(R.id.sv_post_textbox);
        //获取组件
        iv_play = findViewById(R.id.iv_play);
        iv_pause_and_play =findViewById(R.id.iv_pause);
        sb_video = findViewById(R.id.sb_video);
        surfaceView = findViewById(R.id.sv_videopost);

        //设置监听
        initSurfaceviewStateListener();

        // Gives the player field an instance before any video is chosen, so release() in
        // setPlayVideo and isPlaying() in onDestroy have something to act on.
        initMediaPalyer();

        constraintLayout = findViewById(R.id.cl_vv);
        cl_vvbar = findViewById(R.id.cl_vvbar);


        //打开相册选择视频
        //使用隐式Intent，系统会查找Action属性为intent.action.PICK
       Intent videoPiskIntent=new Intent(Intent.ACTION_PICK);
        videoPiskIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"video/*");
        //跳转到相册界面
        startActivityForResult(videoPiskIntent,REQUEST_VIDEO);

        // setListener dereferences constraintLayout directly, so it must run after the container
        // lookups above.
        setListener();



    }

    private void setListener() {
        sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the 100 ms poll while the thumb is dragged, so the poll does not pull it
                // back, and cancels the pending hide so the bar stays visible.
                handler.removeCallbacks(runVideoSb);
                handler.removeCallbacks(setClbarInvisible);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("666", "progress"+seekBar.getProgress());
                // The seek bar max is the duration in milliseconds, so progress is a playback
                // position. SEEK_CLOSEST exists from API 26 and lands on the nearest frame; older
                // devices use the one-argument seekTo.
                if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.O){
                    player.seekTo(seekBar.getProgress(),MediaPlayer.SEEK_CLOSEST);
                }else {
                    player.seekTo(seekBar.getProgress());
                }

                // Restarts the position poll and schedules the bar to hide 2 s after the drag
                // ends.
                handler.postDelayed(runVideoSb,100);
                handler.postDelayed(setClbarInvisible,2000);
            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The centre play overlay is used only for the first start; after it is gone, the
                // pause/play icon toggles playback.
                player.start();
                iv_play.setVisibility(View.GONE);
                cl_vvbar.setVisibility(View.VISIBLE);
                handler.post(runVideoSb);
                handler.postDelayed(setClbarInvisible,2000);
            }
        });
        iv_pause_and_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                    iv_pause_and_play.setImageResource(R.drawable.ic_action_playback_play);
                } else {
                    player.start();
                    iv_pause_and_play.setImageResource(R.drawable.ic_action_playback_pause);
                }

                // Restarts the hide timer at 3 s so the bar stays up after each toggle.
                handler.removeCallbacks(setClbarInvisible);
                handler.postDelayed(setClbarInvisible,3000);
            }
        });
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cl_vvbar.setVisibility(View.VISIBLE);
                // Tapping the video area reveals the control bar and schedules it to hide 5 s
                // later.
                handler.postDelayed(setClbarInvisible,5000);
            }
        });
        sv_post_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focuses the caption field first so the keyboard opened next types into it.
                et_post_text.requestFocus();
                KeyBoard.openKeyboard(PostVideoActivity.this);
            }
        });

        // 返回按钮按下
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),"取消了视频发布",Toast.LENGTH_SHORT).show();
                //关闭当前活动
                finish();
            }
        });iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),"取消了视频发布",Toast.LENGTH_SHORT).show();
                //关闭当前活动
                finish();
            }
        });

        // 发布按钮按下
        tv_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload has already been started when the video was picked; this only shows a
                // toast and closes the screen.
                Toast.makeText(PostVideoActivity.this,"发布成功",Toast.LENGTH_LONG).show();
                //关闭当前活动
                finish();
            }
        });
    }

    /**
     * Built once per activity instance. Files above the 1 MiB threshold go up in 512 KiB chunks,
     * so a 3 MiB file is sent as six chunks, while an 800 KiB file goes in a single request.
     */
    Configuration config = new Configuration.Builder()
            .chunkSize(512 * 1024)  //分片上传时，每片的大小
            .putThreshhold(1024 * 1024)  // 启用分片上传阀值
            .connectTimeout(10) // 链接超时，单位秒
            .useHttps(true)  // 是否使用https上传域名
            .responseTimeout(60) // 服务器响应超时，单位秒
            .recorder(null)  // 分片上传时，不记录已上传片
            .recorder(null, null)
            .zone(FixedZone.zone2) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
            .build();
    // 重用uploadManager。一般地，只需要创建一个uploadManager对象
    UploadManager uploadManager = new UploadManager(config);

    //处理选择视频的结果
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if (requestCode==REQUEST_VIDEO){
            // Any result other than RESULT_OK relaunches the picker, so cancelling the gallery
            // brings the user straight back to it.
            if (resultCode==RESULT_OK) {

                // The selected item's Uri is read from the returned intent's data.
                Uri uri = data.getData();
                Toast.makeText(this, Build.BRAND, Toast.LENGTH_LONG).show();
                try {
                    // The resolved filesystem path feeds both MediaPlayer.setDataSource(String)
                    // and the path-based upload.
                    videoPath = UriToPath.getPath(this, uri);


                    // Playback is prepared before the upload starts; setPlayVideo handles its own
                    // IOException.
                    setPlayVideo(videoPath);


                    // The key joins the current time in milliseconds with the MD5 of the path. The
                    // same file picked twice gets two different keys because the time prefix
                    // changes. The trailing null means no extra upload options.
                    uploadManager.put(videoPath, System.currentTimeMillis()+MD5.generate(videoPath), "", new UpCompletionHandler() {
                        @Override
                        public void complete(String v, ResponseInfo info, JSONObject response) {
                            // complete reports success or failure through info; the toast shows
                            // info's text in both cases.
                            if (info.isOK() == true) {
                                Toast.makeText(getApplicationContext(), "上传成功:" + info.toString(), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(PostVideoActivity.this, "上传失败" + info.toString(), Toast.LENGTH_LONG).show();
                            }
                            Log.e("...", info.isOK() + v);

                        }

                    }, null);
                }catch (Exception e){
                    // Any exception in the try block leads here: the path is resolved again and
                    // playback prepared without uploading. An exception thrown here leaves
                    // onActivityResult.
                    String vp=UriToPath.getPath(this, uri);
                    setPlayVideo(vp);}
            }else{
                Toast.makeText(this,"取消了视频选择，请选择需要发布的视频",Toast.LENGTH_LONG).show();
                //打开相册选择视频
                //使用隐式Intent，系统会查找Action属性为intent.action.PICK
                Intent videoPiskIntent=new Intent(Intent.ACTION_PICK);
                videoPiskIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"video/*");
                //跳转到相册界面
                startActivityForResult(videoPiskIntent,REQUEST_VIDEO);
            }
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
//初始化surfaceview
    private void initSurfaceviewStateListener() {

        holder = surfaceView.getHolder();
        // Playback is bound to the surface only when it is created, using whichever player
        // instance the field holds at that moment.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //当SurfaceView中的Surface被创建的时候被调用
                //在这里我们指定MediaPlayer在当前的Surface中进行播放
                player.setDisplay(holder);

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                //当Surface尺寸等参数改变时触发
                Log.e("666", "surfaceChanged触发: width="+width+"height"+height );
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                //当Surface被销毁的时候触发
            }
        });
    }
//初始化mediaplayer
    private void initMediaPalyer() {
        player = new MediaPlayer();


    }
//准备播放
    private void setPlayVideo(String videoPath) {
        try {
            // Each chosen video gets a new MediaPlayer assigned to the player field; the previous
            // one is released first.
            player.release();
            player=new MediaPlayer();
            // Takes a file path rather than a Uri, which is why the Uri is resolved first.
            player.setDataSource(videoPath);

            // Keeps the display awake through the surface holder while playback runs.
            player.setScreenOnWhilePlaying(true);


            //拉伸视频以填满画面
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            // With looping, the position wraps back to 0 at the end and the seek bar follows it on
            // the next poll.
            player.setLooping(true);

            if (player == null) {
                player = new MediaPlayer();
            }

            // Video size and duration are only valid once preparation completes, so all sizing
            // happens in this callback.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer player) {


                    ViewGroup.LayoutParams attr=constraintLayout.getLayoutParams();
                   WindowManager wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    int width1=dm.widthPixels;

                    int attrHeight=attr.height;

                    vWidth =PostVideoActivity.this.player.getVideoWidth();
                    vHeight=PostVideoActivity.this.player.getVideoHeight();
                    // Makes one seek-bar step equal one millisecond of playback.
                    sb_video.setMax(PostVideoActivity.this.player.getDuration());
                    // 按屏幕宽度和容器高度等比例缩放视频尺寸
                    float scale=Math.max(vWidth/(float)dm.widthPixels,vHeight/(float)attr.height);
                    vWidth = (int) Math.ceil(vWidth/scale);
                    vHeight= (int) Math.ceil(vHeight/scale);
                    Log.e("666", "setOnPreparedListener触发: width="+vWidth+"height"+vHeight +"原大小w:"+width1+"h:"+attrHeight);

                    // The cast requires the SurfaceView's parent to be a ConstraintLayout.
                    ConstraintLayout.LayoutParams attr2= (ConstraintLayout.LayoutParams)surfaceView.getLayoutParams();
                    attr2.width=vWidth;
                    attr2.height=vHeight;
                    surfaceView.setLayoutParams(attr2);

                }
            });
            // Returns at once; the size and duration code runs later in onPrepared without
            // blocking the UI thread.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
//runnable
    Runnable setClbarInvisible =new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the bar's space in the layout, so the views around it do not shift
            // when it hides.
            cl_vvbar.setVisibility(View.INVISIBLE);
        }
    };
    Runnable runVideoSb=new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 100 ms and keeps running until removeCallbacks(runVideoSb) is
            // called.
            sb_video.setProgress(player.getCurrentPosition());
            handler.postDelayed(runVideoSb,100);
        }
    };
//活动销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the poll before releasing the player keeps runVideoSb from reading a released
        // or null player.
        handler.removeCallbacks(runVideoSb);
        if (player != null) {

            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            // Clearing the field means a second onDestroy pass skips the release.
            player = null;
        }
    }
    File mTmpFile;
}
