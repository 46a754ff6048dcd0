/*
 * Checks the Authorization header that SessionRequestInterceptor sets on outgoing OkHttp requests,
 * using a token stored in the default shared preferences. A second interceptor stands in for the
 * network and records the header of each request it receives. Two calls are sent, and the recorded
 * headers are compared.
 */
package com.prinelio.client.data.rest;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import com.prinelio.client.GZApplication;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SessionRequestInterceptorTest {

    /**
     * Holds one entry per call, in call order; an entry is null when a request carried no
     * Authorization header.
     */
    private final List<String> sentAuthorizations = new ArrayList<>();
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        GZApplication app = (GZApplication) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is in place before the first call is made.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accessToken", "stored").commit();
        // The second interceptor answers in place of the network and records what was sent.
        client = new OkHttpClient.Builder()
                .addInterceptor(new SessionRequestInterceptor())
                .addInterceptor(chain -> {
                    // Records the header after SessionRequestInterceptor has run, since it sits
                    // later in the chain.
                    sentAuthorizations.add(chain.request().header("Authorization"));
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
                })
                .build();
    }

    @Test
    public void addsTheStoredTokenButKeepsTheCallersHeader() throws Exception {
        client.newCall(new Request.Builder().url("https://data.service.example/m/c/v6/en").build()).execute().close();
        client.newCall(new Request.Builder().url("https://data.service.example/m/auth/accesstoken")
                .header("Authorization", "Bearer old").build()).execute().close();

        // The request with no header of its own gains the stored token with a Bearer prefix, while
        // a request that already sets the header keeps its own value.
        assertEquals("Bearer stored", sentAuthorizations.get(0));
        assertEquals("Bearer old", sentAuthorizations.get(1));
    }
}
