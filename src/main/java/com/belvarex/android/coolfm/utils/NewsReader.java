package com.belvarex.android.coolfm.utils;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.belvarex.android.coolfm.model.News;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewsReader {

	private static final String TAG = NewsReader.class.getSimpleName();

	public static final String NEWS_RSS_URL = "https://www.radio-station.example/rss.xml";
	private static final String MEDIA_NAMESPACE = "http://search.yahoo.com/mrss/";

	public void getNews(NewsReaderCallback callback) {
		new GetNewsTask(callback).execute();
	}

	private List<News> parseNews(InputStream inputStream) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(inputStream, null);
		List<News> newsList = new ArrayList<>();
		News news = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if ("item".equals(name)) {
					news = new News();
				} else if (news != null) {
					readItemElement(parser, name, news);
				}
			} else if (eventType == XmlPullParser.END_TAG && "item".equals(name) && news != null) {
				newsList.add(news);
				news = null;
			}
			eventType = parser.next();
		}
		return newsList;
	}

	private void readItemElement(XmlPullParser parser, String name, News news)
			throws XmlPullParserException, IOException {
		String url = parser.getAttributeValue(null, "url");
		String type = parser.getAttributeValue(null, "type");
		if (parser.getNamespace().length() > 0) {
			if (MEDIA_NAMESPACE.equals(parser.getNamespace()) && "content".equals(name)
					&& news.getImageURL() == null && (type == null || type.startsWith("image/"))) {
				news.setImageURL(url);
			}
		} else if ("title".equals(name)) {
			news.setTitle(parser.nextText().trim());
		} else if ("link".equals(name)) {
			news.setLink(parser.nextText().trim());
		} else if ("description".equals(name)) {
			news.setDescription(parser.nextText().trim());
		} else if ("pubDate".equals(name)) {
			news.setPubDate(parser.nextText().trim());
		} else if ("enclosure".equals(name) && type != null && type.startsWith("image/")) {
			news.setImageURL(url);
		}
	}

	private class GetNewsTask extends AsyncTask<Void, Void, List<News>> {

		private final NewsReaderCallback mCallback;
		private String mError;

		GetNewsTask(NewsReaderCallback callback) {
			mCallback = callback;
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			Log.i(TAG, "Reading news from " + NEWS_RSS_URL);
			HttpURLConnection httpUrlConnection = null;
			try {
				httpUrlConnection = (HttpURLConnection) new URL(NEWS_RSS_URL).openConnection();
				int responseCode = httpUrlConnection.getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					mError = "News could not be loaded: HTTP " + responseCode;
					return null;
				}
				InputStream inputStream = new BufferedInputStream(httpUrlConnection.getInputStream());
				try {
					return parseNews(inputStream);
				} finally {
					inputStream.close();
				}
			} catch (IOException | XmlPullParserException e) {
				mError = "News could not be loaded: " + e.getMessage();
				return null;
			} finally {
				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(List<News> newsList) {
			if (newsList != null) {
				mCallback.success(newsList);
			} else {
				mCallback.failure(mError);
			}
		}
	}

	public interface NewsReaderCallback {
		void success(List<News> newsList);

		void failure(String error);
	}
}
