/*
 * Downloads a captcha image for a given id from the user server and decodes it into a Drawable.
 * The request carries the device source and the UI language. It returns null when no server URL is
 * known or the reply code is not 200.
 */
package com.lenovo.lsf.account.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

public class PsCaptServerToolkit {
	private PsCaptServerToolkit() {
	}

	/**
	 * Locale text uses an underscore, e.g. zh_CN, which becomes zh-CN for the lang parameter.
	 */
	private static String getLang(Context context) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		String language = configuration.locale.toString();
		return language.replace('_', '-');
	}

	public static Drawable captGetImage(Context context, String t_id) {
		Drawable d = null;
		String USS = PsServerInfo.queryServerUrl(context, "uss");
		if (USS != null) {
			String urlString = USS + "capt/1.2/getimage?" + "t=" + t_id
					+ "&source=" + PsDeviceInfo.getSource(context) + "&lang="
					+ getLang(context);

			PsPushHttpRequest mRequest = new PsPushHttpRequest(false);
			PsPushHttpReturn result = null;
			// The body arrives fully buffered, so the stream can still be decoded after the
			// connection is shut down. On failure the code stays -1 and no image is decoded.
			result = mRequest.executeHttpGetInputStream(context, urlString);
			if (result.getCode() == 200)
				d = Drawable.createFromStream(result.getStream(), "");
		}
		return d;
	}

}
