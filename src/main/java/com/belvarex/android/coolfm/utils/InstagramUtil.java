package com.belvarex.android.coolfm.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belvarex.android.coolfm.R;
import com.belvarex.android.coolfm.model.InstagramMedium;
import com.belvarex.android.coolfm.model.InstagramMediumCaption;
import com.belvarex.android.coolfm.model.InstagramMediumImages;
import com.belvarex.android.coolfm.model.InstagramMediumVideos;
import com.belvarex.android.coolfm.model.InstagramUser;
import com.belvarex.android.coolfm.model.Medium;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches a user's recent Instagram media by chaining three AsyncTasks: exchange the code for an
 * access token, search for the user's id, then read that user's recent media. A latch with count 1
 * must be set before downloadInstagramMedia(). The chain counts it down once, either after the
 * media list is stored or after a handled failure. Callers await it and then call
 * getInstagramMedia().
 */
public class InstagramUtil {

	private static final String TAG = InstagramUtil.class.getSimpleName();

	// CountDownLatch object needed
	private CountDownLatch mLatch;

	// Android Context
	private Context mContext;

	// Instagram's important fields
	private String mClientId;
	private String mClientSecret;
	private String mAccessToken;
	private String mCode;
	private String mInstagramUsername;
	private List<InstagramMedium> mInstagramMedia;

	// Instagram's URLs and parameter names
	public static final String API_URL = "https://api.instagram.com/v1";
	public static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
	public static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String REDIRECT_URI = "redirect_uri";
	/**
	 * Under the OAuth 2.0 code grant, this must equal the redirect_uri used in the authorization
	 * request that produced the code.
	 */
	public static final String REDIRECT_URI_VALUE = "http://www.station.example/";
	public static final String RESPONSE_TYPE = "response_type";
	public static final String CODE = "code";
	public static final String GRANT_TYPE = "grant_type";
	public static final String SCOPE = "scope";
	public static final String DISPLAY = "display";

	/**
	 * Initializes the class with a Context and retrieves the authentication
	 * initials required for use.
	 * 
	 * @param context
	 *            - Interface to application's global information about the
	 *            environment
	 */
	public InstagramUtil(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * Initialization makes sure the initials needed for Instagram's
	 * authentication process are populated.
	 */
	private void init() {
		// Get to know the client ID and client secret
		mClientId = mContext.getResources().getString(
				R.string.instagram_client_id);
		mClientSecret = mContext.getResources().getString(
				R.string.instagram_client_secret);
	}

	/**
	 * This is the starting point where the download of the Instagram photos
	 * and videos of the given Instagram account begins. An Instagram username
	 * and the code received upon an Instagram account access must be provided.
	 * 
	 * @param instagramUsername
	 *            - Instagram username to be used in this instance
	 * @param code
	 *            - The code represented by a String that was granted by
	 *            Instagram upon its auth with the Instagram username
	 */
	public void downloadInstagramMedia(String instagramUsername, String code) {
		this.mInstagramUsername = instagramUsername;
		this.mCode = code;
		// A token kept from an earlier successful exchange skips the exchange step, and the new
		// code is then not used.
		if (mAccessToken != null) {
			new GetCoolFMUserIDTask().execute(mAccessToken);
		} else {
			new GetAccessTokenTask().execute();
		}
	}

	/**
	 * Helper method for reading the InputStream of a connection
	 * 
	 * @param in
	 *            - InputStream to read
	 * @return String object containing the JSON response
	 */
	private String readStream(InputStream in) {
		String line;
		StringBuilder response = new StringBuilder();
		// getErrorStream() can return null, so the error-logging threads rely on this returning an
		// empty string.
		if (in == null) {
			return "";
		}
		try (BufferedReader rd = new BufferedReader(new InputStreamReader(in))) {
			while ((line = rd.readLine()) != null) {
				response.append(line);
				// readLine() strips line terminators and '\r' is put back. The JSON tokener treats
				// it as whitespace, so parsing is unaffected.
				response.append('\r');
			}
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage());
			e.printStackTrace();
		}
		return response.toString();
	}

	/**
	 * This inner class is responsible for retrieving the access token of the
	 * authenticating Instagram user to this application.
	 */
	private class GetAccessTokenTask extends
			AsyncTask<Void, Void, InputStream> {

		private final String TAG = GetAccessTokenTask.class.getSimpleName();
		private HttpsURLConnection httpsUrlConnection;

		@Override
		protected InputStream doInBackground(Void... params) {
			Log.i(TAG, "Entered doInBackground().");
			try {
				// Prepare a parameter string to be added to the URL to the
				// Instagram's access_token retrieval URL.
				String param = CLIENT_ID + "=" + mClientId + "&"
						+ CLIENT_SECRET + "=" + mClientSecret + "&"
						+ GRANT_TYPE + "=" + "authorization_code" + "&"
						+ REDIRECT_URI + "=" + REDIRECT_URI_VALUE + "&" + CODE
						+ "=" + mCode;
				// The same parameters go both into the query string and into the POST body below.
				String tokenURLString = TOKEN_URL + "?" + param;
				URL tokenURL = new URL(tokenURLString);
				httpsUrlConnection = (HttpsURLConnection) tokenURL
						.openConnection();
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setDoInput(true);
				// Output must be enabled before getOutputStream() can be called.
				httpsUrlConnection.setDoOutput(true);

				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						httpsUrlConnection.getOutputStream());
				outputStreamWriter.write(param);
				outputStreamWriter.flush();
				// The body is written and closed before getResponseCode(), which completes the
				// request.
				outputStreamWriter.close();

				// Only 200 counts as success. Any other code returns null, which onPostExecute
				// turns into a latch count-down.
				if (httpsUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Connected successfully then read InputStream
					return new BufferedInputStream(
							httpsUrlConnection.getInputStream());
				} else {
					/*
					 * The request failed; log the error response.
					 */
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The error body is logged on its own thread, and null is returned
							// without waiting for it.
							InputStream errorStream = httpsUrlConnection
									.getErrorStream();
							String failureResponse = readStream(errorStream);
							Log.e(TAG, failureResponse);
						}
					}).start();
					return null;
				}

			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(final InputStream inputStream) {
			Log.i(TAG, "Entered onPostExecute().");
			if (inputStream != null) {
				Log.i(TAG, "inputStream NOT null.");

				// Prepare a new InstagramUser object to store the
				// Instagram user properties
				final InstagramUser user = new InstagramUser();
				// Start a runnable thread to avoid blocking the UI
				new Thread(new Runnable() {
					public void run() {
						String JSONResponse = readStream(inputStream);
						JSONObject object;
						try {
							object = (JSONObject) new JSONTokener(JSONResponse)
									.nextValue();
							// Stored in the outer field so later calls to downloadInstagramMedia()
							// skip the exchange.
							mAccessToken = object.getString("access_token");

							user.setId(object.getJSONObject("user").getString(
									"id"));
							user.setUsername(object.getJSONObject("user")
									.getString("username"));
							user.setFullName(object.getJSONObject("user")
									.getString("full_name"));
							user.setProfilePicture(object.getJSONObject("user")
									.getString("profile_picture"));

							// Provide previously retrieved access token to
							// retrieve the searched user's id
							new GetCoolFMUserIDTask().execute(mAccessToken);

						} catch (JSONException e) {
							Log.e(TAG, e.getLocalizedMessage());
							e.printStackTrace();
							// A malformed token response ends the chain here. Without this
							// count-down, awaiting callers would block.
							mLatch.countDown();
						}
					}
				}).start();
			} else {
				Log.i(TAG, "HttpResponse IS NULL.");
				// Make sure we count down if anything was null for some reason
				mLatch.countDown();
			}
		}
	}

	/**
	 * This inner class is responsible for using the Instagram access token to
	 * retrieve the searched user's id.
	 */
	private class GetCoolFMUserIDTask extends
			AsyncTask<String, Void, InputStream> {

		private final String TAG = GetCoolFMUserIDTask.class.getSimpleName();
		/**
		 * This field shadows the outer mAccessToken, so inside this task the name refers to the
		 * value passed as params[0].
		 */
		private String mAccessToken;

		@Override
		protected InputStream doInBackground(String... params) {
			mAccessToken = params[0];
			if (mAccessToken != null) {
				Log.i(TAG, "accessToken NOT null.");
				try {
					// The search asks for count=1, and onPostExecute reads only the first element
					// of "data".
					BufferedInputStream inputStream;
					// Prepare a URL string with it's content based on
					// accessToken
					URL coolFMIDURL = new URL(API_URL + "/users/" + "search?q="
							+ mInstagramUsername + "&" + "access_token="
							+ mAccessToken + "&count=1");
					final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) coolFMIDURL
							.openConnection();
					if (httpsUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// Connected successfully then read InputStream
						inputStream = new BufferedInputStream(
								httpsUrlConnection.getInputStream());
					} else {
						/*
						 * The request failed; log the error response.
						 */
						new Thread(new Runnable() {
							@Override
							public void run() {
								InputStream errorStream = httpsUrlConnection
										.getErrorStream();
								String failureResponse = readStream(errorStream);
								Log.e(TAG, failureResponse);
							}
						}).start();
						inputStream = null;
					}
					return inputStream;
				} catch (IOException e) {
					Log.e(TAG, e.getLocalizedMessage());
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "mAccessToken IS null.");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final InputStream inputStream) {
			Log.i(TAG, "Entered onPostExecute().");
			if (inputStream != null) {
				Log.i(TAG, "inputStream NOT null.");
				// Start a runnable thread to avoid blocking the UI
				new Thread(new Runnable() {
					public void run() {
						String JSONResponse = readStream(inputStream);
						JSONObject object;
						try {
							String coolFMID = null;
							object = (JSONObject) new JSONTokener(JSONResponse)
									.nextValue();
							// An empty "data" array makes getJSONObject(0) throw, which goes to
							// the handler below and counts the latch down.
							JSONArray dataJSONArray = object
									.getJSONArray("data");
							// Extract the id key from the first index since
							// it's only one result we're looking for here
							coolFMID = dataJSONArray.getJSONObject(0)
									.getString("id");
							if (mAccessToken != null && coolFMID != null) {
								// Since access token and user id were
								// successfully retrieved now it's time to
								// retrieve the user's media
								new GetCoolFMInstagramMediaTask().execute(
										mAccessToken, coolFMID);
							} else {
								// Make sure to count down if the access token
								// or the id is missing
								mLatch.countDown();
							}
						} catch (JSONException e) {
							Log.e(TAG, e.getLocalizedMessage());
							e.printStackTrace();
							mLatch.countDown();
						}
					}

				}).start();
			} else {
				// Reached whenever doInBackground returned null: a missing token, a non-200
				// response or an I/O error.
				Log.e(TAG, "mAccessToken IS null.");
				mLatch.countDown();
			}
		}
	}

	/**
	 * This inner class is responsible for using the searched user's id to
	 * retrieve medias belonging to that particular user and process them in a
	 * list of InstagramMedia objects.
	 */
	private class GetCoolFMInstagramMediaTask extends
			AsyncTask<String, Void, InputStream> {

		private final String TAG = GetCoolFMInstagramMediaTask.class
				.getSimpleName();

		@Override
		protected InputStream doInBackground(String... params) {
			String accessToken = params[0];
			String coolFMID = params[1];
			Log.i(TAG, "coolFMID NOT null.");
			try {
				final BufferedInputStream inputStream;
				// Prepare a URL string with it's content based on coolFMID and
				// accessToken
				URL coolFMInstagramURL = new URL(API_URL + "/users/" + coolFMID
						+ "/" + "media/recent/" + "?" + "access_token="
						+ accessToken);
				final HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) coolFMInstagramURL
						.openConnection();
				if (httpsUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Connected successfully then read InputStream
					inputStream = new BufferedInputStream(
							httpsUrlConnection.getInputStream());
				} else {
					/*
					 * The request failed; log the error response.
					 */
					new Thread(new Runnable() {
						@Override
						public void run() {
							InputStream errorStream = httpsUrlConnection
									.getErrorStream();
							String failureResponse = readStream(errorStream);
							Log.e(TAG, failureResponse);
						}
					}).start();
					inputStream = null;
				}
				return inputStream;
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final InputStream inputStream) {
			Log.i(TAG, "Entered onPostExecute().");
			if (inputStream != null) {
				Log.i(TAG, "inputStream NOT null.");
				// Start a runnable thread to avoid blocking the UI
				new Thread(new Runnable() {
					public void run() {
						String JSONResponse = readStream(inputStream);
						JSONObject object;
						try {
							object = (JSONObject) new JSONTokener(JSONResponse)
									.nextValue();
							JSONArray dataJSONArray = object
									.getJSONArray("data");
							// Process the data array by separating it to single
							// InstagramMedium objects corresponding to a
							// single Instagram photo or media
							mInstagramMedia = extractMediaFromJSONArray(dataJSONArray);
						} catch (JSONException e) {
							Log.e(TAG, e.getLocalizedMessage());
							e.printStackTrace();
						} finally {
							// Counting down in finally releases waiters whether or not parsing
							// succeeded. On failure, mInstagramMedia keeps its previous value,
							// which is null on the first run. The count-down follows the
							// assignment, so an awaiting caller sees the new list.
							mLatch.countDown();
						}
					}

				}).start();
			} else {
				Log.e(TAG, "InputStream IS NULL.");
				// A failed media request ends the chain without touching mInstagramMedia.
				mLatch.countDown();
			}
		}
	}

	/**
	 * This method takes the JSONArray data array provided from Instagram and
	 * reads it one by one to create InstagramMedium objects to append to a List
	 * of InstagramMedia.
	 * 
	 * @param dataJSONArray
	 *            - The main data media JSON array received from Instagram.
	 * @return List of InstagramMedia containing all the medias as
	 *         InstagramMedium objects corresponding to the name of the medium
	 *         as returned by Instagram.
	 * @throws JSONException
	 *             - Thrown if something is wrong in the JSON array.
	 */
	private List<InstagramMedium> extractMediaFromJSONArray(
			JSONArray dataJSONArray) throws JSONException {
		Log.i(TAG, "Entered extractMediaFromJSONArray().");
		List<InstagramMedium> instagramMedia = new ArrayList<InstagramMedium>();
		// One InstagramMedium per array element, in array order. An empty array gives an empty
		// list, not null.
		for (int i = 0; i < dataJSONArray.length(); i++) {
			JSONObject coolFMMediaJSONObject = dataJSONArray.getJSONObject(i);
			InstagramMedium instagramMedium = new InstagramMedium();
			// Get the following returned fields: id, type, images, videos,
			// caption, link, and created_time.
			String id = getInstagramMediumId(coolFMMediaJSONObject);
			String type = getInstagramMediumType(coolFMMediaJSONObject);
			// Images are required for every medium. A missing variant throws JSONException, which
			// discards the whole list, not just this item.
			InstagramMediumImages images = getInstagramMediumImages(coolFMMediaJSONObject);
			InstagramMediumVideos videos = null;
			// Some medium don't have videos returned, so return null if no
			// video was found, e.g. if medium is an image
			if (type != null && type.equals("video")) {
				// For a "video" medium, the "videos" object with both resolutions is required, and
				// a missing one aborts the whole list in the same way.
				videos = getInstagramMediumVideos(coolFMMediaJSONObject);
			}
			InstagramMediumCaption caption = getInstagramMediumCaption(coolFMMediaJSONObject);
			String link = getInstagramMediumLink(coolFMMediaJSONObject);
			// The helper returns a primitive long, boxed here. A missing or null created_time
			// becomes 0.
			Long createdTime = getInstagramMediumCreatedTime(coolFMMediaJSONObject);
			// Set all the fields of the Instagram medium
			instagramMedium.setId(id);
			instagramMedium.setType(type);
			instagramMedium.setImages(images);
			instagramMedium.setVideos(videos);
			instagramMedium.setCaption(caption);
			instagramMedium.setLink(link);
			instagramMedium.setCreatedTime(createdTime);
			// Add the medium to the recently created List of InstagramMedia
			instagramMedia.add(instagramMedium);
		}
		Log.d(TAG, "Recent InstagramMedia count: " + instagramMedia.size());
		return instagramMedia;
	}

	/**
	 * This method returns the instagram medium id.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The id as a string
	 * @throws JSONException
	 *             - JSON exception
	 */
	private String getInstagramMediumId(JSONObject coolFMMediaJSONObject)
			throws JSONException {
		// isNull() is true both for an absent key and for JSON null, and either gives null.
		// getString() turns a numeric id into its text.
		return coolFMMediaJSONObject.isNull("id") ? null : coolFMMediaJSONObject
				.getString("id");
	}

	/**
	 * This method returns the instagram medium type.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The type as a string "video" or "image"
	 * @throws JSONException
	 *             - JSON exception
	 */
	private String getInstagramMediumType(JSONObject coolFMMediaJSONObject)
			throws JSONException {
		return coolFMMediaJSONObject.isNull("type") ? null : coolFMMediaJSONObject
				.getString("type");
	}

	/**
	 * This method returns the instagram medium InstagramMediumImages.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The InstagramMediumImages holding the medium's medium with all
	 *         different resolutions
	 * @throws JSONException
	 *             - JSON exception
	 */
	private InstagramMediumImages getInstagramMediumImages(
			JSONObject coolFMMediaJSONObject) throws JSONException {
		// All three variants (low_resolution, thumbnail, standard_resolution) must be present.
		// Width and height go through getString(), so a JSON number 320 becomes "320" and then
		// 320. Non-integer text throws NumberFormatException.
		InstagramMediumImages images = new InstagramMediumImages();
		// Get the medium lowResolution image data
		JSONObject lowResolutionImageJSONObject = coolFMMediaJSONObject
				.getJSONObject("images").getJSONObject("low_resolution");
		String imageLowResolutionURL = lowResolutionImageJSONObject
				.getString("url");
		int imageLowResolutionWidth = Integer
				.valueOf(lowResolutionImageJSONObject.getString("width"));
		int imageLowResolutionHeight = Integer
				.valueOf(lowResolutionImageJSONObject.getString("height"));
		// Create a new medium object
		Medium medium = new Medium();
		medium.setUrl(imageLowResolutionURL);
		medium.setWidth(imageLowResolutionWidth);
		medium.setHeight(imageLowResolutionHeight);
		images.setLowResolution(medium);
		// Get the medium thumbnail data
		JSONObject imageThumbnailJSONObject = coolFMMediaJSONObject
				.getJSONObject("images").getJSONObject("thumbnail");
		String thumbnailURL = imageThumbnailJSONObject.getString("url");
		int thumbnailWidth = Integer.valueOf(imageThumbnailJSONObject
				.getString("width"));
		int thumbnailHeight = Integer.valueOf(imageThumbnailJSONObject
				.getString("height"));
		// Create a new medium object
		Medium thumbnailMedium = new Medium();
		thumbnailMedium.setUrl(thumbnailURL);
		thumbnailMedium.setWidth(thumbnailWidth);
		thumbnailMedium.setHeight(thumbnailHeight);
		images.setThumbnail(thumbnailMedium);
		// Get the medium standardResolution data
		JSONObject standardResolutionJSONObject = coolFMMediaJSONObject
				.getJSONObject("images").getJSONObject("standard_resolution");
		String imageStandardResolutionURL = standardResolutionJSONObject
				.getString("url");
		int imageStandardResolutionWidth = Integer
				.valueOf(standardResolutionJSONObject.getString("width"));
		int imageStandardResolutionHeight = Integer
				.valueOf(standardResolutionJSONObject.getString("height"));
		// Create a new medium object
		Medium standardResolutionMedium = new Medium();
		standardResolutionMedium.setUrl(imageStandardResolutionURL);
		standardResolutionMedium.setWidth(imageStandardResolutionWidth);
		standardResolutionMedium.setHeight(imageStandardResolutionHeight);
		images.setStandardResolution(standardResolutionMedium);

		return images;
	}

	/**
	 * This method returns the instagram medium InstagramMediumVideos.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The InstagramMediumVideos holding the medium's videos with all
	 *         different resolutions
	 * @throws JSONException
	 *             - JSON exception
	 */
	private InstagramMediumVideos getInstagramMediumVideos(
			JSONObject coolFMMediaJSONObject) throws JSONException {
		// Only the low_resolution and standard_resolution video variants are read. Both must be
		// present, each with url, width and height.
		InstagramMediumVideos videos = new InstagramMediumVideos();
		// Get the medium lowResolution video data
		JSONObject lowResolutionVideosJSONObject = coolFMMediaJSONObject
				.getJSONObject("videos").getJSONObject("low_resolution");
		String videoLowResolutionURL = lowResolutionVideosJSONObject
				.getString("url");
		int videoLowResolutionWidth = Integer
				.valueOf(lowResolutionVideosJSONObject.getString("width"));
		int videoLowResolutionHeight = Integer
				.valueOf(lowResolutionVideosJSONObject.getString("height"));
		// Create a new medium object
		Medium medium = new Medium();
		medium.setUrl(videoLowResolutionURL);
		medium.setWidth(videoLowResolutionWidth);
		medium.setHeight(videoLowResolutionHeight);
		videos.setLowResolution(medium);
		// Get the medium standardResolution data
		JSONObject standardResolutionVideosJSONObject = coolFMMediaJSONObject
				.getJSONObject("videos").getJSONObject("standard_resolution");
		String videoStandardResolutionURL = standardResolutionVideosJSONObject
				.getString("url");
		int videoStandardResolutionWidth = Integer
				.valueOf(standardResolutionVideosJSONObject.getString("width"));
		int videoStandardResolutionHeight = Integer
				.valueOf(standardResolutionVideosJSONObject.getString("height"));
		// Create a new medium object
		Medium standardResolutionMedium = new Medium();
		standardResolutionMedium.setUrl(videoStandardResolutionURL);
		standardResolutionMedium.setWidth(videoStandardResolutionWidth);
		standardResolutionMedium.setHeight(videoStandardResolutionHeight);
		videos.setStandardResolution(standardResolutionMedium);

		return videos;
	}

	/**
	 * This method returns the instagram medium InstagramMediumCaption.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The InstagramMediumCaption containing the medium's caption
	 *         information
	 * @throws JSONException
	 *             - JSON exception
	 */
	private InstagramMediumCaption getInstagramMediumCaption(
			JSONObject coolFMMediaJSONObject) throws JSONException {
		InstagramMediumCaption caption = null;
		JSONObject captionJSONObject = null;
		
		// An absent or null caption leaves the result null. A present caption must contain
		// created_time, text, id and a "from" object with id, username and full_name, or
		// JSONException is thrown.
		if(!coolFMMediaJSONObject.isNull("caption"))
		{
			captionJSONObject = coolFMMediaJSONObject.getJSONObject("caption");
		}
		
		if (captionJSONObject != null) {
			caption = new InstagramMediumCaption();
			// Get the following fields for the caption: created_time, text,
			// from(is in a structure of an InstagramUser)
			Long captionCreatedTime = Long.valueOf(captionJSONObject
					.getString("created_time"));
			String captionText = captionJSONObject.getString("text");
			JSONObject fromJSONObject = captionJSONObject.getJSONObject("from");
			InstagramUser from = new InstagramUser();
			from.setId(fromJSONObject.getString("id"));
			from.setUsername(fromJSONObject.getString("username"));
			from.setFullName(fromJSONObject.getString("full_name"));
			// The caption author's profile picture is left empty
			from.setProfilePicture("");
			String captionId = captionJSONObject.getString("id");
			// Set all fields to the newly created caption object
			caption.setCreatedTime(captionCreatedTime);
			caption.setText(captionText);
			caption.setFrom(from);
			caption.setId(captionId);
		}

		return caption;
	}

	/**
	 * This method returns the instagram medium link.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The Instagram medium link associated
	 * @throws JSONException
	 *             - JSON exception
	 */
	private String getInstagramMediumLink(JSONObject coolFMMediaJSONObject)
			throws JSONException {
		return coolFMMediaJSONObject.isNull("link") ? null : coolFMMediaJSONObject
				.getString("link");
	}

	/**
	 * This method returns the instagram medium created time.
	 * 
	 * @param coolFMMediaJSONObject
	 *            - JSONObject containing the medium
	 * @return The medium created time in the format returned by Instagram
	 * @throws JSONException
	 *             - JSON exception
	 */
	private long getInstagramMediumCreatedTime(JSONObject coolFMMediaJSONObject)
			throws JSONException {
		// 0 stands for a missing or null created_time. Otherwise the value is parsed from its text
		// form.
		return coolFMMediaJSONObject.isNull("created_time") ? 0 : Long
				.valueOf(coolFMMediaJSONObject.getString("created_time"));
	}

	/**
	 * Getter for the CountDownLatch object currently used.
	 * 
	 * @return - The CountDownLatch object used.
	 */
	public CountDownLatch getLatch() {
		return mLatch;
	}

	/**
	 * Setter for the CountDownLatch object.
	 * 
	 * @param latch
	 *            - CountDownLatch object to set.
	 */
	public void setLatch(CountDownLatch latch) {
		this.mLatch = latch;
	}

	/**
	 * Getter for instagram client id
	 * 
	 * @return The client id assigned
	 */
	public String getClientId() {
		return mClientId;
	}

	/**
	 * This method returns the list of recent Instagram media.
	 * 
	 * @return List of Instagram media
	 */
	public List<InstagramMedium> getInstagramMedia() {
		return mInstagramMedia;
	}
}
