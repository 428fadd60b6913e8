package com.aa.aipinpin.cache;

import android.util.Log;

import com.aa.aipinpin.net.DestinationConfig;
import com.aa.aipinpin.util.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载器
 */

public class Downloader {

    /**
     * Starts at DestinationConfig.CACHE; both the file names and the directory check in
     * downloadFile read it.
     */
    private static String downloadPath = DestinationConfig.CACHE;
    private static final int BUF_SIZE = 4096;

    /**
     * Paths are rebuilt from this value on each call, so files cached under an earlier directory
     * are not found after a change.
     */
    public static void setDownloadPath(String downloadPath) {
        Downloader.downloadPath = downloadPath;
    }

    /**
     * 根据所下载的文件的MD5生成缓存路径
     *
     * @param path 文件地址
     * @return 根据生成的MD5返回所下载的该文件的全路径
     */
    public static String getFullFileName(String path) {
        String shorFile = Md5.getMD5(path);
        Log.e("shorFile", "getFullFileName: " + (shorFile + ".aa"));
        // A directory /cache gives /cache/LovelySweetShe + digest + .aa. Because the digest covers
        // the whole URL string, two URLs that differ only in a query parameter get separate files.
        return downloadPath + File.separator + "LovelySweetShe" + shorFile + ".aa";
    }

    /**
     * downloadFile(下载文件，要接受一个URL的网络地址)
     *
     * @param downloadUrl String 下载链接
     * @return 下载文件路径
     */
    public static String downloadFile(String downloadUrl, int TYPE) throws IOException {
        int responseCode;
        // 得到文件的路径
        String path = getFullFileName(downloadUrl);
        // 检测文件路径是否有效
        if ("".equals(path)) {
            throw new IOException("下载地址错误");
        }

        // 首先检测目录是否存在，如不存在，要建立目录
        File fileDirectory = new File(downloadPath);
        // If a regular file sits at the directory path, mkdirs fails and the call ends with an
        // IOException.
        if (!fileDirectory.exists() || !fileDirectory.isDirectory()) {
            if (!fileDirectory.mkdirs()) {
                throw new IOException("目录创建失败！");
            }
        }
        // 检测文件是否存在，如不存在则需要新建文件
        File file = new File(path);
        // 文件存在，直接返回路径
        if (file.exists()) {
            Log.e("path", "downloadFile: " + path );
            return path;
        }
        // 文件不存在
        else {
            // 如果不存在则需要创建该文件
            if (!file.exists()) {
                // An empty file is created before the request. If the request or the download
                // fails, it is deleted again.
                if (!file.createNewFile()) {
                    throw new IOException("文件创建失败！");
                }
            }

            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;

            // 第一个try用来开启网络的连接,占用外部资源，如果服务器不返回请求则捕获IO异常
                HttpURLConnection httpURLConnection = null;
                try {
                    // 如果URL含有\\u形式的字符，则进行字符过滤
                    if (downloadUrl.contains("\\u")) {
                        downloadUrl = decode(downloadUrl);
                    }
                    URL url = new URL(downloadUrl);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    responseCode = httpURLConnection.getResponseCode();
                    // url正常，返回200
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = httpURLConnection.getInputStream();
                    }
                    // 请求资源转移，包括永久性或临时性转移
                    else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // 获取下一个要访问的url
                        URL url301 = new URL(httpURLConnection.getHeaderField("Location"));
                        // 重新访问
                        httpURLConnection = (HttpURLConnection) url301.openConnection();
                        responseCode = httpURLConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream = httpURLConnection.getInputStream();
                        }
                    }
                    // 403url，服务器请求被拒绝，此时再请求一次
                    else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        responseCode = httpURLConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            inputStream = httpURLConnection.getInputStream();
                        }
                    } else {
                        // For any other code, path becomes "0", so after the null-stream exception
                        // below a 404 returns "0". A failed redirect or 403 retry returns the real
                        // path with the file already deleted.
                        path = "0";
                        Log.e("download", "获取内容错误，错误代码：" + responseCode);
                    }

                    if (inputStream == null) {
                        throw new IOException("下载流为空！" + responseCode);
                    }
                    // 打开输出流，写入文件
                    fileOutputStream = new FileOutputStream(file);
                    byte[] temp = new byte[BUF_SIZE];
                    int length;
                    while ((length = inputStream.read(temp)) != -1) {
                        fileOutputStream.write(temp, 0, length);
                    }
                    fileOutputStream.close();
                    inputStream.close();
                    httpURLConnection.disconnect();
                    return path;
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("download", "downloadFile: 网络连接失败！" + decode(downloadUrl));
                    // 下载失败，删除不完整的文件
                    file.delete();
                } finally {
                    // 如果在下载中出错，要关闭输入输出流并断开连接
                    if (fileOutputStream != null) {
                        // A close that throws here leaves the method by IOException instead of by
                        // the return below.
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // 在请求失败的情况下返回路径，状态码异常时为0
                return path;
            }
    }

    /**
     * decode(字符过滤)
     *
     * @param unicodeStr String
     * @return String
     */
    public static String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuilder retBuf = new StringBuilder();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if (unicodeStr.charAt(i) == '\\') {
                if ((i < maxLoop - 5) && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr.charAt(i + 1) == 'U'))) {
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                } else {
                    retBuf.append(unicodeStr.charAt(i));
                }
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }
}
