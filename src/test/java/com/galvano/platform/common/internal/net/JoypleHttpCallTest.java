/*
 * Tests JoypleHttpCall's callback-based call and its blocking get against the game server started
 * by UnityHost. Before each test a new account signs up and its tokens are restored into
 * JoypleSession. call wraps a result list in a ServerResponseHandler and pumps the host until a
 * result appears, and sent counts the requests the server recorded for a path. The cases are one
 * token reissue and retry, server and HTTP errors passed to the caller, and get not reissuing.
 */
package com.galvano.platform.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galvano.gameserver.GameServer;
import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.example.UnityHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoypleHttpCallTest {
    private UnityHost host;
    private JSONObject me;

    @Before
    public void setUp() throws Exception {
        host = UnityHost.start();
        me = host.server.account.signUp("Ann", null);
        JoypleSession.restoreSessionByTokenInfo(me.getString("access_token"), me.getString("refresh_token"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static JoypleHttpRequest.Builder request(String path) {
        return new JoypleHttpRequest.Builder(path).reqeustType(HttpRequestType.API);
    }

    private JoypleResult<JSONObject> call(JoypleHttpRequest.Builder request) {
        final List<JoypleResult<JSONObject>> results = new ArrayList<>();
        JoypleHttpCall.call(request.build(), new ServerResponseHandler("test", results::add));
        // results is checked between pump calls; with no result after 20 seconds, get(0) below
        // throws and the test fails.
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            host.pump(50);
        }
        return results.get(0);
    }

    private int sent(String path) {
        int n = 0;
        // The server keeps every request of the test, so a count covers all earlier calls too.
        for (GameServer.Request r : host.server.requests) n += r.path.equals(path) ? 1 : 0;
        return n;
    }

    @Test
    public void reissuesExpiredTokenAndRetriesOnce() throws Exception {
        host.server.account.expireAccessTokens();
        assertTrue(call(request(JoypleAccountAPI.FRIENDS_URI)).getContent().has("friends"));
        // The expired token makes the server refuse the first friends request; the reissue with
        // the refresh token is followed by one resend, so friends was sent twice.
        assertEquals(2, sent(JoypleAccountAPI.FRIENDS_URI));
        assertEquals(me.getString("refresh_token"), host.server.requests.stream().filter(r -> r.path.equals(JoypleAccountAPI.REISSUED_URI)).findFirst().get().headers.get("refresh-token"));
        assertNotEquals(me.getString("access_token"), JoypleSession.getAccessToken());
        assertNotEquals(me.getString("refresh_token"), JoypleSession.getRefreshToken());
        assertTrue(call(request(JoypleAccountAPI.FRIENDS_URI)).isSuccess());
        // The new tokens let the next call succeed at once, so the reissue endpoint was still hit
        // only once.
        assertEquals(1, sent(JoypleAccountAPI.REISSUED_URI));
    }

    @Test
    public void errorsReachTheCaller() {
        JoypleResult<JSONObject> r = call(request(JoypleAccountAPI.ADD_FRIENDS_URI).method(HttpMethod.POST).addParameter("f_userkey", 1));
        assertEquals("-201 user not found", r.getErrorCode() + " " + r.getErrorMessage());
        // A path with no route returns its HTTP status, 404, as the error code.
        assertEquals(404, call(request("/v1/nowhere")).getErrorCode());
        // With both tokens invalid the reissue fails with -5, and the friends request, sent once,
        // is not retried.
        JoypleSession.restoreSessionByTokenInfo("old", "old");
        r = call(request(JoypleAccountAPI.FRIENDS_URI));
        assertEquals("-5 invalid refresh token", r.getErrorCode() + " " + r.getErrorMessage());
        assertEquals(1, sent(JoypleAccountAPI.FRIENDS_URI));
    }

    @Test
    public void getAnswersSynchronously() throws Exception {
        assertEquals(1, JoypleHttpCall.get(request(JoypleAccountAPI.FRIENDS_URI).build()).getInt("status"));
        host.server.account.expireAccessTokens();
        final JSONObject expired = JoypleHttpCall.get(request(JoypleAccountAPI.FRIENDS_URI).build());
        // get hands back the server's JSON as it is, here the -4 error for an expired token,
        // without reissuing.
        assertEquals(-4, expired.getJSONObject("error").getInt("errorCode"));
        assertEquals(0, sent(JoypleAccountAPI.REISSUED_URI));
    }
}
