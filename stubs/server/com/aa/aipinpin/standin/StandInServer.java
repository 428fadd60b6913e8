/*
 * 替身：本应用自己的服务器，即帖子/评论的点赞接口和聊天 WebSocket（同一个端口），
 * 建在 okhttp 的 mockwebserver 上，供本机运行和测试使用。
 */
package com.aa.aipinpin.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StandInServer {
    private final MockWebServer server = new MockWebServer();
//    点过赞的 "帖子id/用户id" 与 "评论id/用户id"
    private final Set<String> likedPosts = ConcurrentHashMap.newKeySet();
    private final Set<String> likedComments = ConcurrentHashMap.newKeySet();
//    已登录用户的连接
    private final Map<Long, WebSocket> online = new ConcurrentHashMap<>();
    private final AtomicLong messageId = new AtomicLong();

    public StandInServer start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().withWebSocketUpgrade(new ChatConnection(request.getHeader("operatorId")));
                }
                HttpUrl url = request.getRequestUrl();
                if ("/1.0/pv/posts/action/linkage".equals(url.encodedPath())) {
                    return like(request, likedPosts, url.queryParameter("postUid"), "11", "16");
                } else if ("/v1/pv/postComments/action/linkage".equals(url.encodedPath())) {
                    return like(request, likedComments, url.queryParameter("postCommentUid"), "25", "24");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

//    收到的 HTTP 请求数（含 WebSocket 握手）
    public int requestCount() {
        return server.getRequestCount();
    }

//    该用户是否已登录聊天
    public boolean isOnline(long userId) {
        return online.containsKey(userId);
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * 点赞/取消点赞：没有 token 返回 401；状态改变返回 code 200，否则返回其他 code 和 msg。
     */
    private MockResponse like(RecordedRequest request, Set<String> liked, String targetUid, String likeOp, String unlikeOp) {
        String token = request.getHeader("token");
        if (token == null || token.isEmpty()) {
            return new MockResponse().setResponseCode(401);
        }
        String userUid = request.getRequestUrl().queryParameter("userUid");
        String operation = request.getRequestUrl().queryParameter("operation");
        String key = targetUid + "/" + userUid;
        if (targetUid == null || userUid == null) {
            return json(400, "参数错误");
        } else if (likeOp.equals(operation)) {
            return liked.add(key) ? json(200, null) : json(400, "已经点过赞了");
        } else if (unlikeOp.equals(operation)) {
            return liked.remove(key) ? json(200, null) : json(400, "还没有点赞");
        }
        return json(400, "参数错误");
    }

    private static MockResponse json(int code, String msg) {
        return new MockResponse().setBody(reply(code, msg));
    }

    private static String reply(int code, String msg) {
        try {
            return new JSONObject().put("code", code).putOpt("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 一条聊天连接：用户先取自请求头 operatorId，再由 type 1 登录确定；type 0 是心跳；
     * 带 targetId 的消息加上 id 和 time 转给目标用户的连接（目标不在线则丢弃）。
     */
    private class ChatConnection extends WebSocketListener {
        private Long userId;

        ChatConnection(String operatorId) {
            try {
                userId = Long.valueOf(operatorId);
            } catch (NumberFormatException e) {
                userId = null;
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                int type = message.getInt("type");
                if (type == 0) {
                    return;
                } else if (type == 1) {
                    userId = message.getLong("userId");
                    WebSocket first = online.putIfAbsent(userId, webSocket);
                    if (first != null && first != webSocket) {
                        webSocket.send(reply(50421, "重复登录"));
                    }
                    return;
                }
                WebSocket target = online.get(message.getLong("targetId"));
                message.put("id", messageId.incrementAndGet());
                message.put("time", System.currentTimeMillis());
                message.putOpt("operatorId", userId);
                if (target != null) {
                    target.send(new JSONObject().put("code", 200).put("data", message).toString());
                }
            } catch (JSONException e) {
                webSocket.send(reply(1000, "参数错误"));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone(webSocket);
        }

        private void gone(WebSocket webSocket) {
            if (userId != null) {
                online.remove(userId, webSocket);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer " + server.url());
        System.out.println("-Daipinpin.api.url=" + server.url() + " -Daipinpin.chat.url=" + server.url());
        Thread.currentThread().join();
    }
}
