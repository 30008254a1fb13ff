/*
 * Shows an image given by URL, first from a file in the app cache directory and otherwise by
 * downloading it on a new thread. A download also saves the bytes to that file for next time. Both
 * paths hand the decoded bitmap to a Handler, which sets it on the view on the handler's thread. A
 * failed or non-200 download makes the view show a fixed placeholder drawable instead. The cache
 * file name comes from getURLPath, so reading and writing agree on it.
 */
package com.lordanor.leaperkim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lordanor.leaperkim.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyImageView extends AppCompatImageView {
    public final static int GET_DATA_SUCCESS = 1;
    public final static int NETWORK_ERROR = 2;
    public final static int SERVER_ERROR = 3;
    /**
     * 在主线程中设置bitmap
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A null bitmap from a failed decode is passed through unchanged.
                    setImageBitmap(bitmap);
                    break;
                case NETWORK_ERROR:
                case SERVER_ERROR:
                    setImageResource(R.drawable.img_patton2);
                    break;
            }
        }
    };

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 调用这个方法加载图片，自动判断是否已经缓存，然后选择使用缓存还是联网
     */
    public void loadImage(String imgUrl) {
        useCacheImage(imgUrl);
    }

    /**
     * 使用缓存的图片
     */
    public void useCacheImage(String imgUrl) {
        // A missing file reports length 0, as does an empty one, and either falls through to the
        // network. The cache read and decode run on the calling thread.
        File file = new File(getContext().getCacheDir(), getURLPath(imgUrl));
        if (file.length() > 0) {
            try {
                FileInputStream fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                Message message = Message.obtain();
                message.obj = bitmap;
                message.what = GET_DATA_SUCCESS;
                this.handler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //如果这张图片没有被缓存，那么就联网去加载
            useNetWorkImage(imgUrl);
        }
    }

    /**
     * 使用网络的图片，并且缓存
     */
    public void useNetWorkImage(final String imgUrl) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imgUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, at 10 seconds.
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10000);
                    int code = connection.getResponseCode();
                    // Any status other than 200 shows the placeholder through SERVER_ERROR.
                    if (code == HttpURLConnection.HTTP_OK) {
                        //得到网络流
                        InputStream is = connection.getInputStream();
                        //把网络流缓存起来
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        try {
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) > -1) {
                                baos.write(buffer, 0, len);
                            }
                            baos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body cut off is neither shown nor cached.
                            throw e;
                        }

                        // Two separate streams over copies of the same bytes let decoding and
                        // caching each start from the first byte. The file is written even if
                        // decoding yields null.
                        ByteArrayInputStream bais1 = new ByteArrayInputStream(baos.toByteArray());
                        ByteArrayInputStream bais2 = new ByteArrayInputStream(baos.toByteArray());
                        Bitmap bitmap = BitmapFactory.decodeStream(bais1);
                        //缓存图片
                        cacheImage(imgUrl, bais2);

                        Message message = Message.obtain();
                        message.obj = bitmap;
                        message.what = GET_DATA_SUCCESS;
                        handler.sendMessage(message);
                        is.close();
                    } else {
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
        }.start();
    }

    /**
     * 给定一个URL地址，把其中的"/"过滤掉，最后组成一个字符串
     */
    public String getURLPath(String url) {
        StringBuilder sb = new StringBuilder();
        // The regex matches each slash, so host/dir/img.png splits into host, dir and img.png and
        // joins back as hostdirimg.png.
        String[] temps = url.split("\\/");
        for (String s : temps) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 缓存图片
     */
    public void cacheImage(String imgUrl, InputStream is) {
        try {
            File file = new File(getContext().getCacheDir(), getURLPath(imgUrl));
            // Opening the stream replaces any earlier file of that name; the bytes are then copied
            // in 1024-byte chunks until the input ends.
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
