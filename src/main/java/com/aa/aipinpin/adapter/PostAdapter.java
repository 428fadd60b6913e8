/*
 * Binds a list of posts to RecyclerView rows, choosing an image-post layout or a video-post layout
 * from each post's type, and fills the title, text, author, counts, avatar and pictures through
 * Fresco. setPost must run first: it supplies the list and the Context, creates the User whose id
 * and token go into like requests, and initializes Fresco. Tapping the heart sends an async
 * request through actionToPost. A successful reply flips the heart, updates the count on screen
 * and writes the change back into the shared post list, so later binds of that row show the new
 * state.
 */
package com.aa.aipinpin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aa.aipinpin.PostDetailActivity;
import com.aa.aipinpin.R;
import com.aa.aipinpin.cache.CacheImageUtils;
import com.aa.aipinpin.cache.Downloader;
import com.aa.aipinpin.entity.Post;
import com.aa.aipinpin.entity.User;
import com.aa.aipinpin.net.OkhttpManager;
import com.aa.aipinpin.widget.RoundImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    /**
     * Shared with the caller by reference; the like handler changes its Post objects in place and
     * sets them back at the same index.
     */
    private List<Post> postList;
    private Context context;
    /**
     * Kept so restart can initialize Fresco again with the same settings built in setPost.
     */
    private ImagePipelineConfig config;
    private Handler handler = new Handler();
    private OkhttpManager okhttpManager = OkhttpManager.getInstance();
    /**
     * Built from the Context in setPost; its user id goes into each like URL and its token into
     * each like request.
     */
    private User user;
    private final String URL_POSITION = "URL_POSITION";
    private CacheImageUtils cacheImageUtils = new CacheImageUtils();

    /**
     * Must be called before the RecyclerView asks for the item count or binds a row, since
     * getItemCount, getItemViewType and onBindViewHolder all read postList and context without
     * null checks. Calling it again replaces the list and initializes Fresco again.
     */
    public void setPost(List<Post> postList, Context context) {
        this.postList = postList;
        this.context = context;
        user = new User(context);
        refreshLove();
        config = ImagePipelineConfig.newBuilder(context).build();
        Fresco.initialize(context, config);
        cacheImageUtils.setContext(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Type 1 uses the image layout and types 3 and 4 the video layout. Any other type falls
        // back to the image layout, but its holder gets neither picture views nor cover and play
        // views, so the bind fills only the shared text, heart and avatar views.
        if (viewType == 1) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imagepost_display_item, parent, false), viewType);
        } else if (viewType == 4 || viewType == 3) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videopost_display_item, parent, false), viewType);
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imagepost_display_item, parent, false), viewType);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Opens the detail screen for the post at the bound position; used by the title, the text,
        // and the picture area or cover once their image has loaded.
        final View.OnClickListener onClickListenerPostDetail = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tv_title.requestFocus();
                Intent intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("postUid", postList.get(position).getPostId());
                context.startActivity(intent);
            }
        };
        // Same type that chose the layout in onCreateViewHolder, so the branches below match the
        // views this holder looked up.
        int viewType = getItemViewType(position);
        final Post post = postList.get(position);
        holder.tv_title.setText(post.getTitle());
        holder.like.setTag(0);
        //展示红心与灰心的逻辑
        if (post.isFavourited) {
            holder.like.setImageResource(R.drawable.icon_like_red);
            holder.like.setTag(1);
        } else {
            holder.like.setImageResource(R.drawable.icon_like_gray);
            holder.like.setTag(0);
        }
        //下载头像的逻辑
        // The view is tagged with this avatar's url, so a load from an earlier bind leaves it alone.
        holder.iv_avatar.setTag(post.getUserAvatar());
        // Each bind starts a new thread for the avatar lookup, keeping it off the main thread, and
        // passes both the url and the target view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheImageUtils.setImageDownloadable(post.getUserAvatar(), holder.iv_avatar);
            }
        }).start();

        holder.tv_title.setText(post.getTitle());
        holder.tv_commentnum.setText(String.valueOf(post.getCommentNum()));
        holder.tv_favouritenum.setText(String.valueOf(post.getFavouriteNum()));
        holder.tv_content.setText(post.getContent());
        holder.tv_name.setText(post.getUserName());
        // A gray heart (tag 0) sends operation 11 and a red heart (tag 1) sends operation 16; the
        // tag changes only when the server answers with code 200.
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((int) holder.like.getTag() == 0) {
                    String url = "https://www.api-host.example/1.0/pv/posts/action/linkage?postUid=" + post.getPostId()
                            + "&userUid=" +
                            user.getUserId()
                            + "&operation=11";
                    actionToPost(holder, position, url, 11);
                } else if ((int) holder.like.getTag() == 1) {
                    String url = "https://www.api-host.example/1.0/pv/posts/action/linkage?postUid=" + post.getPostId()
                            + "&userUid=" +
                            user.getUserId()
                            + "&operation=16";
                    actionToPost(holder, position, url, 16);
                }
            }
        });
        // Like the detail listener but adds ACTION 1, and reads the post id from the captured Post
        // instead of indexing postList again.
        View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.tv_title.requestFocus();
                Intent intent = new Intent(context, PostDetailActivity.class);
                intent.putExtra("postUid", post.getPostId());
                intent.putExtra("ACTION", 1);
                context.startActivity(intent);
            }
        };
        holder.iv_comment.setOnClickListener(commentClickListener);
        holder.tv_commentnum.setOnClickListener(commentClickListener);
        Log.e("", "onBindViewHolder: if");
        if (viewType == 1) {
            //展示多张图的逻辑
            if (post.getImages().size() >= 3) {
                //下载第二张图
                ImageRequest imageRequest2;
                // A url holding a literal backslash-u sequence is first passed through
                // Downloader.decode before parsing; any other url is parsed as it is. The same
                // test is applied to every picture below.
                if (post.getImages().get(1).contains("\\u")) {
                    imageRequest2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Downloader.decode(post.getImages().get(1))))
                            .build();
                } else {
                    imageRequest2 = ImageRequestBuilder.newBuilderWithSource(Uri.parse(post.getImages().get(1)))
                            .build();
                }
                // setOldController lets Fresco reuse the controller the recycled view already
                // holds; tap-to-retry lets the user reload a failed image by tapping it.
                AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
                        .setTapToRetryEnabled(true)
                        .setOldController(holder.picture_star2.getController())
                        .setImageRequest(imageRequest2)
                        .build();
                holder.picture_star2.setController(controller2);
                //下载第三张图
                ImageRequest imageRequest3 = ImageRequestBuilder.newBuilderWithSource(post.getImages().get(2).contains("\\u") ?
                        Uri.parse(Downloader.decode(post.getImages().get(2)))
                        : Uri.parse(post.getImages().get(2)))
                        .build();
                AbstractDraweeController controller3 = Fresco.newDraweeControllerBuilder()
                        .setTapToRetryEnabled(true)
                        .setOldController(holder.picture_star3.getController())
                        .setImageRequest(imageRequest3)
                        .build();
                holder.picture_star3.setController(controller3);
            } else {
                // Fewer than three images: a recycled row drops the previous post's second and third.
                holder.picture_star2.setController(null);
                holder.picture_star3.setController(null);
            }
            // The first image is read without a size check, so image and video posts need a
            // non-empty image list.
            ImageRequest imageRequest;
            if (post.getImages().get(0).contains("\\u")) {
                Log.e("", "onBindViewHolder: if");
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Downloader.decode(post.getImages().get(0))))
                        .build();
            } else {
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(post.getImages().get(0)))
                        .build();
            }
                ControllerListener controllerListener = new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        // The picture area opens the detail screen only after the final image has
                        // been set. Until then a tap only triggers Fresco's tap-to-retry; the bind
                        // clears the listener a recycled row kept from its previous post.
                        holder.constraintLayout.setOnClickListener(onClickListenerPostDetail);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {

                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On failure the picture area keeps no click listener, so only
                        // tap-to-retry works there until a retry succeeds.
                        Log.e("", "onFailure: " + post.getImages());
                    }

                    @Override
                    public void onRelease(String id) {

                    }
                };
            holder.constraintLayout.setOnClickListener(null);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setTapToRetryEnabled(true)
                    .setControllerListener(controllerListener)
                    .setOldController(holder.picture_star.getController())
                    .setImageRequest(imageRequest)
                    .build();
            holder.picture_star.setController(controller);
        } else if (viewType == 3 || viewType == 4) {
            // Video rows show the post's first image as the cover, using the same backslash-u test
            // as the image rows.
            ImageRequest imageRequest;
            if (post.getImages().get(0).contains("\\u")) {
                Log.e("", "onBindViewHolder: if");
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(Downloader.decode(post.getImages().get(0))))
                        .build();
            } else {
                imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(post.getImages().get(0)))
                        .build();
            }
            ControllerListener controllerListener = new ControllerListener() {
                @Override
                public void onSubmit(String id, Object callerContext) {

                }

                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    // Same rule as the image rows: the cover opens the detail screen only once its
                    // image has loaded, and the bind clears the listener of a recycled row.
                    holder.iv_cover.setOnClickListener(onClickListenerPostDetail);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    Log.e("", "onFailure: " + post.getImages());
                }

                @Override
                public void onRelease(String id) {

                }
            };
            // Cleared before the new request, so a tap on the cover does nothing but retry until
            // onFinalImageSet for this post runs.
            holder.iv_cover.setOnClickListener(null);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setTapToRetryEnabled(true)
                    .setControllerListener(controllerListener)
                    .setOldController(holder.iv_cover.getController())
                    .setImageRequest(imageRequest)
                    .build();
            holder.iv_cover.setController(controller);
            // Type 4 shows the play icon and type 3 hides it; both share the video layout and the
            // same cover handling.
            if (viewType == 4) {
                holder.iv_play.setVisibility(View.VISIBLE);
                holder.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                holder.iv_play.setVisibility(View.GONE);
            }
        }

        // The title and text open the detail screen at once, unlike the picture area and cover,
        // which wait for their image.
        holder.tv_title.setOnClickListener(onClickListenerPostDetail);
        holder.tv_content.setOnClickListener(onClickListenerPostDetail);
    }

    /**
     * Looks up only the views its layout type has; the views of the other layout stay null, which
     * is why the bind touches them only under the matching type.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView picture_star;
        SimpleDraweeView picture_star2;
        SimpleDraweeView picture_star3;
        TextView tv_title;
        TextView tv_commentnum;
        TextView tv_content;
        TextView tv_favouritenum;
        TextView tv_name;
        ImageView like;
        ImageView iv_comment;
        RoundImageView iv_avatar;
        ImageView iv_play;
        SurfaceHolder holder;
        MediaPlayer player;
        SimpleDraweeView iv_cover;
        ConstraintLayout constraintLayout;

        ViewHolder(View view, int type) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            tv_commentnum = view.findViewById(R.id.tv_commentnum);
            tv_content = view.findViewById(R.id.tv_content);
            tv_favouritenum = view.findViewById(R.id.tv_favouritenum);
            tv_name = view.findViewById(R.id.tv_name);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            like = view.findViewById(R.id.iv_favourite);
            iv_comment = view.findViewById(R.id.iv_comment);
            if (type == 1) {
                picture_star = view.findViewById(R.id.pictures_more1);
                picture_star2 = view.findViewById(R.id.pictures_more2);
                picture_star3 = view.findViewById(R.id.pictures_more3);
                like.setTag(0);
                constraintLayout = view.findViewById(R.id.list_image_constraint);
            } else if (type == 4 || type == 3) {
                iv_play = view.findViewById(R.id.iv_play);
                iv_cover = view.findViewById(R.id.iv_cover);
            }
        }
    }


    /**
     * Sends the like or unlike request asynchronously with the user's token and applies the result
     * only on a 200 code. With an action other than 11 or 16, a 200 reply changes nothing on
     * screen but still stores the post back.
     */
    private void actionToPost(@NonNull final ViewHolder holder, final int position, String url, final int action) {
        okhttpManager.postAsynUrl(url, new OkhttpManager.OnResponseString() {
            @Override
            public void onFailure(Call call, IOException ex) {
                Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call call, String result) {
                JSONObject jsonObject;
                try {
                    // Reads the post by the position captured at click time, at the moment the
                    // reply arrives.
                    final Post post = postList.get(position);
                    jsonObject = new JSONObject(result);
                    // Other codes show the server's msg text. A reply that is not JSON, or lacks
                    // code or msg, lands in the outer catch and shows the generic server error.
                    if (jsonObject.getInt("code") == 200) {
                        try {
                            if (action == 11) {
                                holder.like.setImageResource(R.drawable.icon_like_red);
                                holder.like.setTag(1);
                                // The count shown is computed from the stored value before the
                                // setter runs, so screen and post agree: with 5 likes, a
                                // successful operation 11 shows 6 and stores 6, and a later
                                // operation 16 shows and stores 5.
                                holder.tv_favouritenum.setText(String.valueOf(post.getFavouriteNum() + 1));
                                post.setFavourited(true);
                                post.setFavouriteNum(post.getFavouriteNum() + 1);
                                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                            } else if (action == 16) {
                                holder.like.setImageResource(R.drawable.icon_like_gray);
                                holder.like.setTag(0);
                                Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
                                holder.tv_favouritenum.setText(String.valueOf(post.getFavouriteNum() - 1));
                                post.setFavourited(false);
                                post.setFavouriteNum(post.getFavouriteNum() - 1);
                            }
                            // Writes the same object back at the same index, so a later bind of
                            // this row reads the updated favourited flag and count.
                            postList.set(position, post);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Parses the reply a second time only to read its msg field for the toast.
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.err_server, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenInvalid() {

            }

            @Override
            public void onNoToken() {

            }

            @Override
            public void onDialogShow() {

            }
        }, user.getToken(), context);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The post's own type value is the view type, so onCreateViewHolder and onBindViewHolder
        // both branch on it.
        return postList.get(position).getType();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Relies on setPost having stored the context and config, and reuses them unchanged.
     */
    public void restart() {
        Fresco.initialize(context, config);
    }

    public void refreshLove() {
    }
}
