package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK: a platform hands a share to its own client app with an ACTION_SEND
 * intent when that app is installed, and reports onComplete; without the app it reports onError.
 */
public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	/** the action code handed to the listener */
	static final int ACTION_SHARE = 9;

	private final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** the package of the platform's own client app */
	protected abstract String getClientPackage();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		try {
			context.getPackageManager().getPackageInfo(getClientPackage(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, new IllegalStateException(getClientPackage() + " is not installed"));
			}
			return;
		}
		String text = params.text == null ? "" : params.text.trim();
		if (params.url != null && !text.contains(params.url)) {
			text = (text + " " + params.url).trim();
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setPackage(getClientPackage());
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(send);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/**
	 * What a share carries.
	 */
	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String imageUrl;
		public int shareType;
	}
}
