/*
 * Fills a ViewPager with image pages, or, for type 4, a video page whose player and controls are
 * wired up inside instantiateItem. setData must run before the pager asks for pages: it supplies
 * the url list, the context and the type, and the five-argument form also sets the video url and
 * whether paging loops. Only the three-argument form calls Fresco.initialize, which the default
 * rounded layout needs. instantiateItem folds each pager position onto the list with a modulo,
 * inflates a layout chosen by type, and fills the image from a background thread or a Fresco
 * request. The player, seek bar and control views are fields shared by the click handlers and the
 * two Runnables on handler; setPrimaryItem and destroyItem keep them pointed at a live video page.
 */
package com.aa.aipinpin.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.aa.aipinpin.R;
import com.aa.aipinpin.util.CacheImageUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class LooperPagerAdapter extends PagerAdapter {

    private ConstraintLayout cl_vv;
    private SurfaceView sv_videopost;
    private SeekBar sb_video;
    /**
     * Player of the video page created or made primary most recently; destroyItem sets it to null
     * once that player is released.
     */
    public MediaPlayer player;
    public ImageView iv_pause_and_play;
    public ImageView iv_play;
    private ImagePipelineConfig config;
    private SurfaceHolder holder;
    /**
     * new Handler() binds to the looper of the thread that builds the adapter, and both Runnables
     * below run there and touch views.
     */
    public Handler handler = new Handler();
    private Context context;
    /**
     * Image urls; its size is the modulus for every pager position.
     */
    private List<String> mPics = new ArrayList<>();
    private String videoUrl = "";
    /**
     * Chooses the page layout: 1 and 3 give fit-center images, 2 gives center-crop, 4 gives the
     * video page at real position 0, and any other value gives a rounded Fresco image.
     */
    private int type = 0;
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();
    private boolean isUnlimited = true;
    private ConstraintLayout cl_vvbar;


    /**
     * When isUnlimited is set, the pager reports Integer.MAX_VALUE pages so it can be swiped
     * practically forever. instantiateItem folds each position back onto mPics, and a null or
     * empty list always counts as 0 pages.
     */
    @Override
    public int getCount() {
        if(mPics!=null){
            //让图片能无限循环
            if(isUnlimited && mPics.size() > 0)
                return Integer.MAX_VALUE;
            return mPics.size();
        }
        return 0;
    }

    /**
     * Hides whichever control bar cl_vvbar holds when it runs; each posting site chooses its own
     * delay.
     */
    public Runnable setClbarInvisible = new Runnable() {
        @Override
        public void run() {
            cl_vvbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Copies the playback position into the seek bar and reposts itself every 100 ms until
     * removed. The bar's max is the duration in milliseconds, so position and progress use the
     * same unit.
     */
    public Runnable runVideoSb = new Runnable() {
        @Override
        public void run() {
            sb_video.setProgress(player.getCurrentPosition());
            handler.postDelayed(runVideoSb,100);
        }
    };



    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     *  初始化view
     * */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // getCount returns 0 for an empty list, so this modulo never divides by zero. Example:
        // with 4 urls, position 1000003 gives 1000003 % 4 = 3.
        final int realPosition = position % mPics.size();
        View view;
        // switch语句根据type选择加载不同样式
        switch (type){
            case 1:
                // Inflated with a null parent; container.addView below attaches it, and the page
                // is returned as the key that isViewFromObject compares.
                view = LayoutInflater.from(context).inflate(R.layout.pager_item_image, null);
                final ImageView imageView = view.findViewById(R.id.iv_detail);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Each instantiation starts its own thread, handing the url and the target view to
                // setImageDownloadable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cacheImageUtils.setImageDownloadable(mPics.get(realPosition),imageView);

                    }
                }).start();
                container.addView(view);
                return view;
            case 2:
                //第二种layout
                view = LayoutInflater.from(context).inflate(R.layout.pager_item_image, null);
                final ImageView imageview = view.findViewById(R.id.iv_detail);
                // Type 2 builds the same page as type 1, except that the image is cropped to fill
                // the view.
                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cacheImageUtils.setImageDownloadable(mPics.get(realPosition),imageview);

                    }
                }).start();
                container.addView(view);
                return view;
            case 3:
                // Type 3 builds the same fit-center page as type 1.
                view = LayoutInflater.from(context).inflate(R.layout.pager_item_image, null);
                final ImageView imageview2 = view.findViewById(R.id.iv_detail);
                imageview2.setScaleType(ImageView.ScaleType.FIT_CENTER);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        cacheImageUtils.setImageDownloadable(mPics.get(realPosition),imageview2);

                    }
                }).start();
                container.addView(view);
                return view;


            case 4:
                // Only pages whose real position is 0 get the video layout. With unlimited paging,
                // every position that is a multiple of mPics.size() lands here. Each time, a new
                // MediaPlayer is created and kept in the page's tag, and player, sb_video, iv_play,
                // cl_vvbar and the other view fields are overwritten; setPrimaryItem points them
                // back at the video page on screen. The surface and preparation callbacks use the
                // page's own player and views.
                if (realPosition == 0){
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_video, null);
                    final View videoView = view;
                    try {
                        sv_videopost = view.findViewById(R.id.sv_videopost);
                        sb_video = view.findViewById(R.id.sb_video);
                        iv_pause_and_play = view.findViewById(R.id.iv_pause);
                        holder = sv_videopost.getHolder();
                        cl_vv = view.findViewById(R.id.cl_vv);
                        cl_vv.setVisibility(View.VISIBLE);
                        cl_vvbar = view.findViewById(R.id.cl_vvbar);
                        iv_play = view.findViewById(R.id.iv_play);
                        sv_videopost = view.findViewById(R.id.sv_videopost);
                        // Kept as a final local so the prepare callback hides the spinner on its
                        // own page.
                        final ProgressBar video_progressbar = view.findViewById(R.id.video_progressbar);

                        // surfaceCreated attaches the page's own player, kept in its tag.
                        holder.addCallback(new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                                ((MediaPlayer) videoView.getTag()).setDisplay(surfaceHolder);
                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                                // surfaceChanged only logs the new width and height.
                                Log.e("666", "surfaceChanged触发: width="+i1+"height"+i2);

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

                            }
                        });
                        player = new MediaPlayer();
                        view.setTag(player);
                        // setDataSource can throw IOException; the catch below handles that and
                        // any other failure in this block.
                        player.setDataSource(videoUrl);
                        player.setScreenOnWhilePlaying(true);
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                        // Looping restarts the video at its end, so runVideoSb keeps polling
                        // without a completion listener.
                        player.setLooping(true);
                        if (player == null) player = new MediaPlayer();

                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                ConstraintLayout constraintLayout = videoView.findViewById(R.id.pager_item);
                                ViewGroup.LayoutParams lp = constraintLayout.getLayoutParams();
                                //根据视频尺寸去计算->视频可以在sufaceView中放大的最大倍数。
                                float max;
                                //基准点以宽为准
                                WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                wm.getDefaultDisplay().getMetrics(displayMetrics);
                                int w = displayMetrics.widthPixels;
                                //获取视频分辨率
                                int vw = mediaPlayer.getVideoWidth();
                                int vh = mediaPlayer.getVideoHeight();
                                ((SeekBar) videoView.findViewById(R.id.sb_video)).setMax(mediaPlayer.getDuration());
                                // Both video dimensions are divided by the screen width, so the
                                // longer side is fitted to that width with the aspect ratio kept.
                                // Example on a 1080-wide screen: a 1920x1080 video gives max =
                                // 1.777…, newW = ceil(1920/1.777…) = 1080 and newH = ceil(607.5) =
                                // 608. A 720x1280 video gives max = 1.185…, newW = 608 and newH =
                                // 1080.
                                max = Math.max((float) vw/(float)displayMetrics.widthPixels,
                                        (float) vh/(float)displayMetrics.widthPixels);
                                int newW = (int) Math.ceil(vw/max);
                                //同理计算视频在宽全屏的情况下的高度尺寸
                                int newH = (int) Math.ceil(vh/max);
                                Log.e("666", "setOnPreparedListener触发: width="+newW+"height"+newH+"原大小w:"+w+"h:"+lp.height);
                                //构造要给surfaceView设置的layoutParams
                                SurfaceView sv_videopost = videoView.findViewById(R.id.sv_videopost);
                                ViewGroup.LayoutParams lp_vv = sv_videopost.getLayoutParams();
                                lp_vv = (ConstraintLayout.LayoutParams) lp_vv;
                                ((ConstraintLayout.LayoutParams) lp_vv).width = newW;
                                ((ConstraintLayout.LayoutParams) lp_vv).height = newH;
                                sv_videopost.setLayoutParams(lp_vv);
                                // The play button appears only when preparation has finished.
                                video_progressbar.setVisibility(View.GONE);
                                videoView.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);

                            }
                        });
                        //开启异步，主线程不阻塞
                        player.prepareAsync();

                        // Poster image for real position 0. The play button hides it once playback
                        // starts.
                        final ImageView imageView1 = view.findViewById(R.id.iv_detail);
                        imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                cacheImageUtils.setImageDownloadable(mPics.get(realPosition),imageView1);

                            }
                        }).start();
                        // The handlers below use the player and view fields as they stand when the
                        // event fires, not the values they had when this page was built.
                        sb_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                // Stops polling so runVideoSb does not move the thumb under the
                                // finger, and keeps the bar from hiding during the drag.
                                handler.removeCallbacks(runVideoSb);
                                handler.removeCallbacks(setClbarInvisible);

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                Log.e("666", "progress"+seekBar.getProgress());
                                // seekTo 仅适用安卓8.0以上
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // SEEK_CLOSEST lands on the exact frame; the single-argument
                                    // form below may land on a nearby sync frame.
                                    player.seekTo(seekBar.getProgress(), MediaPlayer.SEEK_CLOSEST);
                                }else {
                                    player.seekTo(seekBar.getProgress());
                                }
                                // After the thumb is released, polling resumes if the video plays and
                                // the bar hides 2 s later.
                                if (player.isPlaying()) handler.postDelayed(runVideoSb,100);
                                handler.postDelayed(setClbarInvisible,2000);

                            }
                        });
                        // Starts playback, hides the poster, begins polling at once and schedules
                        // the bar to hide after 2 s.
                        iv_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                player.start();
                                iv_play.setVisibility(View.GONE);
                                cl_vvbar.setVisibility(View.VISIBLE);
                                imageView1.setVisibility(View.GONE);
                                handler.post(runVideoSb);
                                handler.postDelayed(setClbarInvisible,2000);
                            }
                        });
                        // Toggles playback and swaps the icon to the opposite action; progress
                        // polling stops with a pause and starts again with playback. The pending
                        // hide is removed before a new one is posted, so the bar stays 3 s after
                        // the last tap.
                        iv_pause_and_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handler.removeCallbacks(runVideoSb);
                                if(player.isPlaying()){
                                    player.pause();
                                    iv_pause_and_play.setImageResource(R.drawable.ic_action_playback_play);
                                }
                                else{
                                    player.start();
                                    iv_pause_and_play.setImageResource(R.drawable.ic_action_playback_pause);
                                    handler.post(runVideoSb);
                                }
                                handler.removeCallbacks(setClbarInvisible);
                                handler.postDelayed(setClbarInvisible,3000);

                            }
                        });
                        // A tap on the video area shows the bar for 5 s and replaces any pending
                        // hide.
                        cl_vv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cl_vvbar.setVisibility(View.VISIBLE);
                                handler.removeCallbacks(setClbarInvisible);
                                handler.postDelayed(setClbarInvisible,5000);

                            }
                        });

                    }catch (Exception e){
                        // A failure here is only printed; the page is still added and returned.
                        e.printStackTrace();
                    }
                    container.addView(view);
                    return view;
                }
                else {
                    // Type 4 positions other than real position 0 get a plain fit-center image
                    // page.
                    view = LayoutInflater.from(context).inflate(R.layout.pager_item_image, null);
                    final ImageView imageView1 = view.findViewById(R.id.iv_detail);
                    imageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            cacheImageUtils.setImageDownloadable(mPics.get(realPosition),imageView1);

                        }
                    }).start();
                    container.addView(view);
                    return view;
                }
            default:
                // 圆角图片，用fresco加载
                view = LayoutInflater.from(context).inflate(R.layout.pager_item_roundimage, null);
                SimpleDraweeView draweeView = view.findViewById(R.id.iv_detail);
                // The url string is parsed into a Uri for Fresco's request.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mPics.get(realPosition))).build();
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                // Tap-to-retry lets a failed load be retried by tapping the image. Passing the old
                // controller lets Fresco reuse the view's previous controller.
                draweeView.setController(controllerBuilder
                        .setTapToRetryEnabled(true)
                        .setOldController(draweeView.getController())
                        .setImageRequest(request)
                        .build());
                container.addView(view);
                return view;
        }

    }

    /**
     * Points the fields at the video page on screen, so its controls, runVideoSb and
     * setClbarInvisible act on that page and on its own player, kept in its tag.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Image pages carry no MediaPlayer tag, so they leave the fields unchanged.
        if (object instanceof View && ((View) object).getTag() instanceof MediaPlayer) {
            View view = (View) object;
            player = (MediaPlayer) view.getTag();
            sb_video = view.findViewById(R.id.sb_video);
            iv_pause_and_play = view.findViewById(R.id.iv_pause);
            cl_vvbar = view.findViewById(R.id.cl_vvbar);
            iv_play = view.findViewById(R.id.iv_play);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pausing goes through performClick so the icon and the hide timer update exactly as on a
        // user tap. The pause acts on the player in the field, whichever page is being destroyed.
        // Progress polling stops, and a video page's own player is released with the page.
        container.removeView((View) object);
        // player is null once an earlier destroyItem has released it.
        if(player!= null) {
            if (player.isPlaying()) {
                iv_pause_and_play.performClick();
            }
        }
        handler.removeCallbacks(runVideoSb);
        Object pagePlayer = ((View) object).getTag();
        if (pagePlayer instanceof MediaPlayer) {
            ((MediaPlayer) pagePlayer).release();
            // Clearing the field makes the null check above skip this player next time, instead of
            // calling isPlaying on a released player.
            if (pagePlayer == player) player = null;
        }
    }

    /**
     * Keeps whatever videoUrl and isUnlimited already hold (initially "" and true) and also
     * initializes Fresco with a default pipeline config.
     */
    public void setData(List<String> pics, Context context , int type){
        this.context = context;
        cacheImageUtils.setContext(context);
        this.mPics = pics;
        this.type = type;
        config = ImagePipelineConfig.newBuilder(context).build();
        Fresco.initialize(context,config);
    }

    /**
     * Does not initialize Fresco, so the default rounded layout depends on an earlier call to the
     * three-argument form.
     */
    public void setData(List<String> pics, Context context , int type, String videoUrl, boolean isUnlimited ){
        this.context = context;
        cacheImageUtils.setContext(context);
        this.mPics = pics;
        this.type = type;
        this.videoUrl = videoUrl;
        this.isUnlimited =isUnlimited;
    }

    /**
     * Number of urls, unlike getCount, which reports Integer.MAX_VALUE while looping.
     */
    public int getDataRealSize(){
        if(mPics != null)
            return mPics.size();
        return 0;
    }
}
