package com.galnetia.amazon;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;
import com.galnetia.stspeaker.R;

/**
 * Holds the app's one Pinpoint analytics manager. The Cognito pool, the Pinpoint app and the
 * region are read from the resources (values/amazon.xml).
 */
public class AWSMobileClient {
	private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();

	private static AWSMobileClient instance;

	private final PinpointManager pinpointManager;

	private AWSMobileClient(Context context) {
		Regions region = Regions.fromName(context.getString(R.string.aws_region));
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				context, context.getString(R.string.aws_cognito_identity_pool_id), region);
		PinpointConfiguration config = new PinpointConfiguration(context,
				context.getString(R.string.aws_pinpoint_app_id), region, credentialsProvider);
		pinpointManager = new PinpointManager(config);
	}

	/**
	 * Builds the client on the first call; later calls keep the first one.
	 */
	public static synchronized void initializeMobileClientIfNecessary(Context context) {
		if (instance == null) {
			Log.d(LOG_TAG, "Initializing AWS Mobile Client...");
			instance = new AWSMobileClient(context.getApplicationContext());
		}
	}

	public static synchronized AWSMobileClient defaultMobileClient() {
		return instance;
	}

	public PinpointManager getPinpointManager() {
		return pinpointManager;
	}
}
