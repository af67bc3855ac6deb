/*
 * Shadows ContextImpl so that service-intent validation runs only for apps targeting Lollipop or
 * later; for older targets the check is skipped and implicit service intents go through.
 */
package com.caldanor.watchtv;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents as Android has it: an implicit service intent is refused
 * only for apps that target Lollipop or later (Robolectric refuses it for every app). Registered
 * for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

	@RealObject
	private Context context;

	@Override
	protected void validateServiceIntent(Intent service) {
		// The target SDK comes from the real context's application info; at exactly LOLLIPOP the
		// inherited check still runs.
		if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
			super.validateServiceIntent(service);
	}
}
