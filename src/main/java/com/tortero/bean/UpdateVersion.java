package com.tortero.bean;

/**
 * Version info: clientversion has one url, while guideversion has an array of urls.
 */
public class UpdateVersion {

	public Clientversion clientversion;

	public class Clientversion {
		public String url;
		public String version;
	}

	public Guideversion guideversion;

	public class Guideversion {
		public String version;
		public String[] url;

	}
}
