// Stand-in of the host platform: the URLs under which this deployment is reached.
package kd.bos.url;

public class UrlService {
	/** The domain and context path, without a trailing slash; from the system property "domain.contextUrl". */
	public static String getDomainContextUrl() {
		String url = System.getProperty("domain.contextUrl", "http://localhost:8080");
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
