/*
 * Syncs weight and body fat readings between the app and Google Fit through a GoogleApiClient
 * built in the constructor. connect or logIn starts the client; onConnected then registers a
 * custom body fat data type and a weight recording subscription, and once the type comes back the
 * OnGoogleFitConnected event is posted on the bus. The read, delete and upload methods need both a
 * connected client and that type, and each request blocks for up to a minute. Settings holds the
 * login flag and the times of the last successful read and upload, which getNewValues and
 * getLastPutTime use.
 */
package net.cachapa.libra.business.repository;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.DataTypeResult;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.business.event.OnGoogleFitConnected;
import net.cachapa.libra.util.BusHelper;

public class GoogleFitApi {
	private static final String TAG = "GoogleFitApi";
	/**
	 * Name of the custom data type created on connect; FIELD_BODY_FAT is its single float field.
	 */
	private static final String TYPE_BODY_FAT = "net.cachapa.libra.body_fat";
	private static final String FIELD_BODY_FAT = "body_fat";

	/**
	 * Passed to startResolutionForResult and matched again in onActivityResult to reconnect after
	 * the user resolves a failure.
	 */
	private static final int REQUEST_OAUTH = 1;

	/**
	 * Each pair couples a preference key with a second value that Settings receives along with it.
	 */
	private static final Pair<String, Boolean> CONNECT_TO_GOOGLE_FIT = new Pair<>("connect_to_google_fit", false);
	private static final Pair<String, Long> GOOGLE_FIT_LAST_GET = new Pair<>("google_fit_last_get", 0L);
	private static final Pair<String, Long> GOOGLE_FIT_LAST_PUT = new Pair<>("google_fit_last_put", 0L);

	private Settings mSettings;

	private GoogleApiClient mClient;

	private String mPackageName;
	/**
	 * Stays null until createCustomDataType succeeds, yet getValues, deleteValues and putValues
	 * all put it into their requests.
	 */
	private DataType mBodyFatDataType;

	public GoogleFitApi(Activity parentActivity) {
		mPackageName = parentActivity.getPackageName();
		mSettings = Settings.getInstance(parentActivity);
		buildFitnessClient(parentActivity);
	}

	private void addCustomDataType() {
		DataTypeCreateRequest request = new DataTypeCreateRequest.Builder()
				.setName(TYPE_BODY_FAT)
				.addField(FIELD_BODY_FAT, Field.FORMAT_FLOAT)
				.build();
		// The request is asynchronous, so the type is only stored later, inside the callback.
		PendingResult<DataTypeResult> result = Fitness.ConfigApi.createCustomDataType(mClient, request);

		result.setResultCallback(new ResultCallback<DataTypeResult>() {
			@Override
			public void onResult(DataTypeResult dataTypeResult) {
				// Without the type nothing can be read, deleted or uploaded, so the connection is
				// not announced.
				if (!dataTypeResult.getStatus().isSuccess()) {
					return;
				}
				mBodyFatDataType = dataTypeResult.getDataType();
				BusHelper.post(new OnGoogleFitConnected());
			}
		});
	}

	private void buildFitnessClient(final Activity parentActivity) {
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(parentActivity)
				.addApi(Fitness.HISTORY_API)
				// onConnected creates the body fat type and subscribes to weights through these
				.addApi(Fitness.CONFIG_API)
				.addApi(Fitness.RECORDING_API)
				.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {

							@Override
							public void onConnected(Bundle bundle) {
								Log.i(TAG, "Connected!!!");
								addCustomDataType();
								subscribe();
							}

							@Override
							public void onConnectionSuspended(int i) {
								// Other suspension causes are ignored without logging.
								if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
								}
							}
						}
				)
				.addOnConnectionFailedListener(
						new GoogleApiClient.OnConnectionFailedListener() {
							// Called whenever the API client fails to connect.
							@Override
							public void onConnectionFailed(ConnectionResult result) {
								Log.i(TAG, "Connection failed. Cause: " + result.toString());
								// Without a resolution only the Play Services error dialog is
								// shown; with one, a resolution activity is started whose result
								// comes back through onActivityResult.
								if (!result.hasResolution()) {
									// Show the localized error dialog
									try {
										GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), parentActivity, 0).show();
									} catch (Exception e) {
										e.printStackTrace();
									}
									return;
								}
								// The failure has a resolution. Resolve it.
								try {
									Log.i(TAG, "Attempting to resolve failed connection");
									result.startResolutionForResult(parentActivity, REQUEST_OAUTH);
								} catch (IntentSender.SendIntentException e) {
									Log.e(TAG, "Exception while starting resolution activity", e);
								}
							}
						}
				);

		mClient = builder.build();
	}

	private List<Value> getValues(long startTime) {
		if (!mClient.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}

		// Clamps the start to at least 1 ms, so a stored last-get time of 0 reads from 1.
		startTime = Math.max(startTime, 1);
		// The end lies 364 days after now, so points dated in the future are read as well.
		long endTime = System.currentTimeMillis() + 364l * 24 * 3600 * 1000;
		Log.i(TAG, "Retrieving data");
		DataReadRequest readRequest = new DataReadRequest.Builder().read(DataType.TYPE_WEIGHT).read(mBodyFatDataType).setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS).build();

		// Stays null when the read fails, so callers get null rather than an empty list.
		List<Value> values = null;

		DataReadResult result = Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);
		Status status = result.getStatus();
		if (!status.isSuccess()) {
			Log.i(TAG, "Error while retrieving (" + status.getStatusCode() + ")");
		} else {
			List<DataSet> sets = result.getDataSets();
			values = readDataSet(sets);
			Log.i(TAG, "Retrieved " + values.size() + " values");
			// The last-get time moves forward only after a successful read, so getNewValues
			// retries the same range after a failure.
			mSettings.setLong(GOOGLE_FIT_LAST_GET, System.currentTimeMillis());
		}

		return values;
	}

	private List<Value> readDataSet(List<DataSet> sets) {
		List<DataPoint> weightDataPoints = null;
		List<DataPoint> fatDataPoints = null;
		// Any set whose type is not weight is taken as body fat; if several sets share a kind, the
		// last one wins.
		for (DataSet set : sets) {
			if (set.getDataType().equals(DataType.TYPE_WEIGHT)) {
				weightDataPoints = set.getDataPoints();
			} else {
				fatDataPoints = set.getDataPoints();
			}
		}

		List<Value> values = new LinkedList<>();

		// Walks the fat points alongside the weights, so both lists are expected in ascending time
		// order.
		int fatIndex = 0;
		for (DataPoint point : weightDataPoints) {
			// Weights are instants, which have a timestamp and no interval
			long timestamp = point.getTimestamp(TimeUnit.MILLISECONDS);
			float weight = point.getValue(point.getDataType().getFields().get(0)).asFloat();
			Value value = new Value(timestamp, weight);
			// Skips fat points older than the weight and attaches one with an equal timestamp;
			// e.g. weights at 10 and 20 with fats at 5 and 20 drop fat 5, leave weight 10 without
			// fat and give weight 20 fat 20.
			while (fatIndex < fatDataPoints.size()) {
				DataPoint fatPoint = fatDataPoints.get(fatIndex);
				long fatTimestamp = fatPoint.getTimestamp(TimeUnit.MILLISECONDS);
				if (fatTimestamp > timestamp) {
					break;
				}
				fatIndex++;
				if (fatTimestamp == timestamp) {
					float fat = fatPoint.getValue(fatPoint.getDataType().getFields().get(0)).asFloat();
					value.setFat(fat);
					break;
				}
			}
			values.add(value);
		}

		return values;
	}

	/**
	 * Asks Fit to keep recording weight readings; the outcome is only logged.
	 */
	private void subscribe() {
		Fitness.RecordingApi.subscribe(mClient, DataType.TYPE_WEIGHT)
				.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						if (status.isSuccess()) {
							if (status.getStatusCode() == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
								Log.i(TAG, "Existing subscription for activity detected.");
							} else {
								Log.i(TAG, "Successfully subscribed!");
							}
						} else {
							Log.i(TAG, "There was a problem subscribing.");
						}
					}
				});
	}

	public void connect() {
		// Connects only after logIn has set the flag, so a logged-out user never starts the
		// client.
		if (isLoggedIn()) {
			mClient.connect();
		}
	}

	public void deleteValue(long timestamp) {
		// Passes the same time as start and end; deleteValues widens it into a window around that
		// instant.
		deleteValues(timestamp, timestamp);
	}

	public void deleteValues(long startTime, long endTime) {
		if (!mClient.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}

		// Widen the interval by one millisecond on each side
		startTime--;
		// This keeps a single timestamp from being a zero-length interval: deleteValue(1000)
		// deletes from 999 to 1001.
		endTime++;

		Log.i(TAG, "Deleting values: startTime=" + startTime + " endTime=" + endTime);
		DataDeleteRequest request = new DataDeleteRequest.Builder()
				.addDataType(DataType.TYPE_WEIGHT)
				.addDataType(mBodyFatDataType)
				.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();
		Status status = Fitness.HistoryApi.deleteData(mClient, request).await(1, TimeUnit.MINUTES);
		if (!status.isSuccess()) {
			Log.i(TAG, "Error while deleting (" + status.getStatusCode() + ")");
		} else {
			Log.i(TAG, "Values deleted");
		}
	}

	public void disconnect() {
		if (mClient.isConnected()) {
			mClient.disconnect();
		}
	}

	public List<Value> getAllValues() {
		return getValues(1);
	}

	public long getLastPutTime() {
		return mSettings.getLong(GOOGLE_FIT_LAST_PUT);
	}

	public List<Value> getNewValues() {
		return getValues(mSettings.getLong(GOOGLE_FIT_LAST_GET));
	}

	public boolean isLoggedIn() {
		return mSettings.getBoolean(CONNECT_TO_GOOGLE_FIT);
	}

	public void logIn() {
		mSettings.setBoolean(CONNECT_TO_GOOGLE_FIT, true);
		mClient.connect();
	}

	public void logOut() {
		// Clearing both sync times makes a later login read everything again from time 1.
		mSettings.deletePreference(GOOGLE_FIT_LAST_GET);
		mSettings.deletePreference(GOOGLE_FIT_LAST_PUT);

		mSettings.setBoolean(CONNECT_TO_GOOGLE_FIT, false);

		// Connects, blocking up to a minute, only so that disableFit can be sent; if the
		// connection is not made, Fit is not disabled.
		mClient.blockingConnect(1, TimeUnit.MINUTES);
		if (mClient.isConnected()) {
			// Disable Google Fitness
			PendingResult<Status> result = Fitness.ConfigApi.disableFit(mClient);
			Status status = result.await();
			if (!status.isSuccess()) {
				Log.i(TAG, "Error while disconnecting (" + status.getStatusCode() + ")");
			}
			mClient.disconnect();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reconnects after a successful resolution unless a connection is already in progress or
		// up.
		if (requestCode == REQUEST_OAUTH && resultCode == Activity.RESULT_OK) {
			if (!mClient.isConnecting() && !mClient.isConnected()) {
				mClient.connect();
			}
		}
	}

	public void putValues(List<Value> values) {
		if (!mClient.isConnected()) {
			throw new IllegalStateException("Client not connected");
		}

		if (!values.isEmpty()) {
			// Clears the range from the first to the last value's time before uploading, so
			// re-sent values replace older ones instead of being duplicated; this assumes the list
			// is sorted by time.
			deleteValues(values.get(0).getTime(), values.get(values.size() - 1).getTime());

			Log.i(TAG, "Uploading " + values.size() + " values");

			DataSet weightSet = DataSet.create(new DataSource.Builder()
					.setAppPackageName(mPackageName)
					.setDataType(DataType.TYPE_WEIGHT)
					.setName("Libra - weight")
					.setType(DataSource.TYPE_RAW)
					.build());
			// Only values with isFatSet true get a point in this set.
			DataSet fatSet = DataSet.create(new DataSource.Builder()
					.setAppPackageName(mPackageName)
					.setDataType(mBodyFatDataType)
					.setType(DataSource.TYPE_RAW)
					.build());

			for (Value value : values) {
				weightSet.add(weightSet.createDataPoint()
						.setTimestamp(value.getTime(), TimeUnit.MILLISECONDS)
						.setFloatValues(value.getWeight()));
				if (value.isFatSet()) {
					fatSet.add(fatSet.createDataPoint()
							.setTimestamp(value.getTime(), TimeUnit.MILLISECONDS)
							.setFloatValues(value.getFat()));
				}
			}

			// Fat is uploaded only after the weights succeed, and the last-put time is updated
			// only when every insert succeeds.
			Status status = Fitness.HistoryApi.insertData(mClient, weightSet).await(1, TimeUnit.MINUTES);
			if (!status.isSuccess()) {
				Log.i(TAG, "Error while uploading (" + status.getStatusCode() + ")");
			} else {
				// An empty fat set is not sent; the weight upload alone counts as success.
				if (!fatSet.getDataPoints().isEmpty()) {
					Status fatStatus = Fitness.HistoryApi.insertData(mClient, fatSet).await(1, TimeUnit.MINUTES);
					if (!fatStatus.isSuccess()) {
						Log.i(TAG, "Error while uploading (" + fatStatus.getStatusCode() + ")");
					} else {
						Log.i(TAG, "Uploaded " + values.size() + " values");
						mSettings.setLong(GOOGLE_FIT_LAST_PUT, System.currentTimeMillis());
					}
				} else {
					Log.i(TAG, "Uploaded " + values.size() + " values");
					mSettings.setLong(GOOGLE_FIT_LAST_PUT, System.currentTimeMillis());
				}
			}
		}
	}
}
