/*
 * Keeps a list of car models parsed from a JSON config. initCarData first loads the cached copy
 * from AppDataManager, then fetches the remote file on a background thread. A fetched config
 * replaces the in-memory one, and the cache, only when nothing is loaded yet or its version is
 * higher. Entries are sorted by sNum in descending order, and lookups by hardware version return
 * the first match.
 */
package com.lordanor.leaperkim.utils;

import android.util.Log;

import com.lordanor.leaperkim.bean.CarBaseInfo;
import com.lordanor.leaperkim.bean.CarBaseInfoResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarDataManager {
    private static CarDataManager mInstance;
    /**
     * volatile, so a config swapped in by the download thread is seen by readers on other threads.
     */
    private volatile CarBaseInfoResponse mCarBaseInfoResponse;

    /**
     * Counts failed attempts in the current request chain; requestCarInfo sets it back to 0.
     */
    private int retryTime = 0;

    private static final String webServerUrl = "https://config.vendor.example/appconfig.txt";


    public static CarDataManager getInstance() {
        if (mInstance == null) {
            synchronized (CarDataManager.class) {
                if (mInstance == null) {
                    mInstance = new CarDataManager();
                }
            }
        }
        return mInstance;
    }

    public CarBaseInfoResponse getmCarBaseInfoResponse() {
        return mCarBaseInfoResponse;
    }

    public void initCarData() {
        // The "" default matters because parseResponse calls isEmpty on its argument; on first run
        // it returns null instead of failing.
        String carInfoData = AppDataManager.getInstance().getString(AppDataManager.KEY.KEY_CAR_INFOS_DATA, "");
        mCarBaseInfoResponse= parseResponse(carInfoData);
        requestCarInfo();
    }

    /**
     * Because entries are sorted by sNum in descending order, the entry with the highest sNum wins
     * when several share a hardware version. Returns null when no config is loaded or nothing
     * matches.
     */
    public CarBaseInfo getCarInfoByHardVersion(String hardVersion) {
        if (mCarBaseInfoResponse != null && mCarBaseInfoResponse.getData() != null && !mCarBaseInfoResponse.getData().isEmpty()) {
            for (CarBaseInfo carInfo : mCarBaseInfoResponse.getData()) {
                if (carInfo.getHardwareVersion().equals(hardVersion)) {
                    return carInfo;
                }
            }
        }
        return null;
    }

    public void requestCarInfo() {
        retryTime = 0;
        startRequest();
    }

    /**
     * Each attempt runs on a new thread. Any exception starts another attempt at once, with no
     * delay, for up to four attempts in total. A response other than 200 simply ends the attempt
     * and is not retried.
     */
    private void startRequest() {
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(webServerUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 4.01; Windows NT)");

                connection.setConnectTimeout(6000);
                connection.setReadTimeout(6000);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the lines are joined with no separator; this
                    // is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    final String  result = builder.toString();
                    Log.e("result",result);
                    // 仅在远程配置版本更新时替换并缓存
                    CarBaseInfoResponse response = parseResponse(result);
                    // Unparsable text is dropped without a retry, because parseResponse catches
                    // its own errors.
                    if (response == null) {
                        return;
                    }
                    // Example: with version 3 loaded, a remote version 3 is ignored and a version
                    // 4 replaces it.
                    if (mCarBaseInfoResponse != null && response.getVersion()
                            <= mCarBaseInfoResponse.getVersion()) {
                        return;
                    }
                    mCarBaseInfoResponse = response;
                    // Caches the raw text rather than the parsed object, so the next initCarData
                    // parses exactly the same config.
                    AppDataManager.getInstance().setData(AppDataManager.KEY.KEY_CAR_INFOS_DATA,result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (retryTime < 3) {
                    retryTime++;
                    startRequest();
                }
            } finally {
                // Runs on success, on failure and on the early returns, so the connection is
                // always disconnected.
                if (connection != null) {
                    connection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null for an empty string or any JSON error. A single entry with a missing or
     * mistyped field rejects the whole config.
     */
    private CarBaseInfoResponse parseResponse(String resultStr) {
        if (resultStr.isEmpty()) {
            return null;
        }

        CarBaseInfoResponse response = new CarBaseInfoResponse();
        try {
            JSONObject response_obj = new JSONObject(resultStr);
            response.setVersion(response_obj.getInt("version"));
            List<CarBaseInfo> carInfos = new ArrayList<>();
            JSONArray datas = response_obj.getJSONArray("data");
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data_obj = datas.getJSONObject(i);
                CarBaseInfo carInfo = new CarBaseInfo();
                carInfo.setName(data_obj.getString("name"));
                carInfo.setsNum(data_obj.getInt("sNum"));
                carInfo.setGifUrl(data_obj.getString("gifUrl"));
                carInfo.setContinuousSoftHardSet(data_obj.getBoolean("continuousSoftHardSet"));
                carInfo.setSysVol(data_obj.getString("SysVol"));
                carInfo.setHardwareVersion(data_obj.getString("hardwareVersion"));
                carInfo.setImgUrl(data_obj.getString("imgUrl"));
                carInfo.setVolToBattery(Util.getIntListByStr(data_obj.getString("volToSoc")));
                carInfos.add(carInfo);
            }
            // Sorts by sNum from highest to lowest; for example, sNum values 1, 5, 3 end up
            // ordered 5, 3, 1.
            Collections.sort(carInfos, (o1, o2) -> Integer.compare(o2.getsNum(), o1.getsNum()));
            response.setData(carInfos);
            return response;
        } catch (Exception e) {
            return null;
        }

    }

}
