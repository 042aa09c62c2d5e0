package com.belvarex.android.coolfm.utils;

import android.util.Log;

import com.belvarex.android.coolfm.model.YouTubeVideo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeUploadsRetriever {

	private static final String TAG = YouTubeUploadsRetriever.class.getSimpleName();

	// YouTube Data API v3 URL and the app's API key
	public static final String API_URL = "https://www.googleapis.com/youtube/v3";
	public static final String API_KEY = "AIzaSyCoolFMStationKey00000000000000000";
	public static final int MAX_RESULTS = 50;

	// CountDownLatch counted down when the retrieval is done
	public CountDownLatch mLatch;

	private List<YouTubeVideo> mYouTubeVideos;

	/**
	 * Retrieves the uploaded videos of the given channel on a background
	 * Thread and counts down mLatch when done.
	 */
	public void getVideos(final String channelId) {
		mYouTubeVideos = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject channels = getJSON(API_URL
							+ "/channels?part=contentDetails&id="
							+ URLEncoder.encode(channelId, "UTF-8") + "&key=" + API_KEY);
					if (channels != null) {
						JSONArray channelItems = channels.getJSONArray("items");
						if (channelItems.length() > 0) {
							String uploads = channelItems.getJSONObject(0)
									.getJSONObject("contentDetails")
									.getJSONObject("relatedPlaylists").getString("uploads");
							JSONObject playlist = getJSON(API_URL
									+ "/playlistItems?part=snippet&playlistId=" + uploads
									+ "&maxResults=" + MAX_RESULTS + "&key=" + API_KEY);
							if (playlist != null) {
								mYouTubeVideos = readVideos(playlist.getJSONArray("items"));
							}
						} else {
							Log.e(TAG, "No channel with id " + channelId);
						}
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
					mYouTubeVideos = null;
				} finally {
					mLatch.countDown();
				}
			}
		}).start();
	}

	public List<YouTubeVideo> getYouTubeVideos() {
		return mYouTubeVideos;
	}

	private List<YouTubeVideo> readVideos(JSONArray items) throws JSONException {
		List<YouTubeVideo> videos = new ArrayList<YouTubeVideo>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
			videos.add(new YouTubeVideo(snippet.getString("title"),
					snippet.getJSONObject("resourceId").getString("videoId"),
					new YouTubeVideo.Thumbnail(snippet.getJSONObject("thumbnails")
							.getJSONObject("high").getString("url"))));
		}
		return videos;
	}

	/**
	 * Returns the JSON response of the given URL, or null when the request
	 * failed (the error response is logged).
	 */
	private JSONObject getJSON(String urlString) throws IOException, JSONException {
		HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(urlString)
				.openConnection();
		try {
			if (httpsUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return new JSONObject(readStream(httpsUrlConnection.getInputStream()));
			}
			InputStream errorStream = httpsUrlConnection.getErrorStream();
			if (errorStream != null) {
				Log.e(TAG, readStream(errorStream));
			}
			return null;
		} finally {
			httpsUrlConnection.disconnect();
		}
	}

	private String readStream(InputStream in) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder response = new StringBuilder();
		String line;
		while ((line = rd.readLine()) != null) {
			response.append(line).append('\n');
		}
		return response.toString();
	}
}
