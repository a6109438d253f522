package art.library.interop.web;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

//--------------------------------------------------------------
//-- Stand-in for the maker's library: a POST over HTTPS to a device with a self-signed certificate
//--------------------------------------------------------------
public class HttpsRequest
{
	public static byte[] requestBytes(String url, String user, String password, byte[] body, int connectTimeout, int readTimeout) throws Exception
	{
		// The device's own certificate is accepted whoever signed it
		TrustManager trustAll = new X509TrustManager()
		{
			public void checkClientTrusted(X509Certificate[] chain, String type) {}
			public void checkServerTrusted(X509Certificate[] chain, String type) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] {trustAll}, null);

		HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
		connection.setSSLSocketFactory(context.getSocketFactory());
		connection.setHostnameVerifier((host, session) -> true);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
		connection.setDoOutput(true);
		try (OutputStream output = connection.getOutputStream()) { output.write(body); }
		if (connection.getResponseCode() != 200) throw new Exception("HTTP " + connection.getResponseCode() + " " + url);
		try (InputStream input = connection.getInputStream()) { return input.readAllBytes(); }
	}
}
