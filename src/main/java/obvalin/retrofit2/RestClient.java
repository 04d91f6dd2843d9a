/*
 * Builds and caches Retrofit instances that create ApiInterface proxies, all using Gson: one for
 * Config's server, one for a fixed test server, one for location updates and one for a maps
 * endpoint. Each instance lives in a plain static field and is built lazily. The main instance is
 * rebuilt when Config's server URL changes; outside release mode, the location and maps instances
 * are rebuilt on every call. httpClient adds timeouts, optional body logging and a language
 * header, while httpClientForLocation adds none of these. Both pass through httpClientTLS, which
 * installs a TLSSocketFactory and the connection specs.
 */
package obvalin.retrofit2;

import android.content.Context;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import obvalin.appdata.Config;
import obvalin.appdata.Dependencies;

public class RestClient {

    private static Retrofit retrofitApi = null;
    private static Retrofit retrofitLocation = null;
    private static Retrofit retrofitTestApi = null;
    private static Retrofit retrofitJungleApi = null;
    private static boolean isShowLog;

    public static ApiInterface getApiInterface(Context context) {
        // Comparing the cached base URL with Config's current one makes a server switch take
        // effect on the next call, without restarting.
        if (retrofitApi == null || !retrofitApi.baseUrl().toString().equals(Config.getServerUrl(context))) {
            // If building throws, the exception is only printed and whatever was cached before is
            // used below.
            try {
                retrofitApi = new Retrofit.Builder()
                        .baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient(context).build())
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // create makes a new proxy on each call, but the Retrofit instance and its OkHttp client
        // are shared.
        return retrofitApi.create(ApiInterface.class);
    }

    public static ApiInterface getApiTestInterface(Context context) {
        try {
            // Built once; unlike getApiInterface, the base URL is never checked again.
            if (retrofitTestApi == null) {
                retrofitTestApi = new Retrofit.Builder()
                        .baseUrl(Config.AppMode.NADEEM.getServerUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient(context).build())
                        .build();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return retrofitTestApi.create(ApiInterface.class);
    }


    public static ApiInterface getApiInterfaceForLocationUpdate(Context context) {
        // Cached only in release mode; otherwise it is rebuilt per call. It shares Config's server
        // URL but uses the location client, which has OkHttp's default timeouts and no language
        // header.
        if (retrofitLocation == null || !Config.isRelease()) {
            try {
                retrofitLocation = new Retrofit.Builder()
                        .baseUrl(Config.getServerUrl(context))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClientForLocation().build())
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return retrofitLocation.create(ApiInterface.class);
    }

    public static ApiInterface getJungleMapsApi() {
        // Rebuilt when the cache is empty, when not in release mode, or when Config's maps URL no
        // longer matches the cached base URL.
        if (retrofitJungleApi == null || !Config.isRelease() || !retrofitJungleApi.baseUrl().toString().equals(Config.jungleMapsUrl)) {
            try {
                retrofitJungleApi = new Retrofit.Builder()
                        .baseUrl(Config.jungleMapsUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClientForLocation().build())
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retrofitJungleApi.create(ApiInterface.class);
    }


    private static OkHttpClient.Builder httpClient(Context context) {
        // HttpLoggingInterceptor starts at level NONE, so bodies are logged only when the stored
        // SDK agent data enables logging.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        if (Dependencies.getSDKAgentData(context) != null && Dependencies.getSDKAgentData(context).isShowLog()) {
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        }

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Limiting the protocol list to HTTP/1.1 stops HTTP/2 from being negotiated.
        httpClient.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        httpClient.readTimeout(40, TimeUnit.SECONDS);
        httpClient.writeTimeout(40, TimeUnit.SECONDS);
        httpClient.connectTimeout(40, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        // The header value is read from Dependencies on each request, so a locale change applies
        // without rebuilding the client.
        httpClient.addInterceptor((Interceptor.Chain chain) -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder()
                    .header("accept-language", Dependencies.getStringLocale(context));

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        return httpClientTLS(httpClient);
    }

    private static OkHttpClient.Builder httpClientForLocation() {
        // This interceptor's level is never raised, so it logs nothing.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        httpClient.addInterceptor(logging);

        return httpClientTLS(httpClient);
    }

    private static OkHttpClient.Builder httpClientTLS( OkHttpClient.Builder httpClient) {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            X509TrustManager trustManager = null;
            // The platform default trust manager is passed explicitly only when the factory
            // returns exactly one X509TrustManager; otherwise the one-argument overload is used.
            if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                trustManager = (X509TrustManager) trustManagers[0];
                httpClient.sslSocketFactory(new TLSSocketFactory(), trustManager);
            }else {
                httpClient.sslSocketFactory(new TLSSocketFactory());
            }

            // OkHttp tries the specs in list order: a TLS 1.2-only copy of COMPATIBLE_TLS, then
            // COMPATIBLE_TLS itself, then CLEARTEXT, which allows plain http URLs.
            ConnectionSpec an = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            List<ConnectionSpec> conSpecList = new ArrayList<>();
            conSpecList.add(an);
            conSpecList.add(ConnectionSpec.COMPATIBLE_TLS);
            conSpecList.add(ConnectionSpec.CLEARTEXT);
            httpClient.connectionSpecs(conSpecList);
        }catch (Exception exc){
            exc.printStackTrace();
        }

        return httpClient;
    }
}
