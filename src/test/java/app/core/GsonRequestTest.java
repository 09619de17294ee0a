/*
 * Covers GsonRequest three ways: a dispatch request through OrderService to a local test server, a
 * direct parse of a body that isn't JSON, and a request to a path the server doesn't serve. The
 * last two also check which message VolleyManager.errorMessage picks for parse and server errors.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.pelterix.common.types.TextResponse;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private StandInServer server;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        TestSupport.finish(server);
    }

    @Test
    public void theDispatchReplyIsParsedIntoItsModel() {
        AtomicReference<TextResponse> reply = new AtomicReference<>();
        // Empty first argument and null position; the reply's value must be the service address
        // the test server hands out.
        OrderService.fetchPro(context, "", null, server.baseUrl(StandInServer.DISPATCH), reply::set,
                error -> fail(String.valueOf(error)));

        TestSupport.idleUntil(() -> reply.get() != null);

        assertEquals(1, reply.get().status);
        assertEquals(server.baseUrl(StandInServer.SERVICE), reply.get().value);
        // the request is a JSON POST with one-letter keys: no position gives -1
        assertEquals("-1", server.last("pro").get("b"));
    }

    @Test
    public void aReplyThatIsNotTheModelIsAParseError() {
        // Null listeners are enough here because only parseNetworkResponse is called and nothing
        // is queued.
        GsonRequest<TextResponse> request = new GsonRequest<>("http://127.0.0.1/x", "{}", TextResponse.class,
                new Gson(), null, null);

        // An HTML body can't be read as a TextResponse, so the result is a failed response
        // carrying a ParseError rather than a thrown exception.
        Response<TextResponse> response = request.parseNetworkResponse(
                new NetworkResponse("<html>down</html>".getBytes(StandardCharsets.UTF_8)));

        assertFalse(response.isSuccess());
        assertTrue(response.error instanceof ParseError);
        assertEquals(context.getString(R.string.error_parse), VolleyManager.errorMessage(response.error, context));
    }

    @Test
    public void anEndpointTheServerLacksEndsInTheErrorListener() {
        AtomicReference<VolleyError> failure = new AtomicReference<>();
        // The unknown path gets a 404, which reaches the error listener and maps to the
        // server-error message.
        VolleyManager.getInstance(context).addRequest(context, new GsonRequest<TextResponse>(
                server.baseUrl(StandInServer.SERVICE) + "/NoSuchEndpoint", "{}", TextResponse.class, new Gson(),
                ok -> fail("no reply expected"), failure::set));

        TestSupport.idleUntil(() -> failure.get() != null);

        assertEquals(404, failure.get().networkResponse.statusCode);
        assertEquals(context.getString(R.string.error_server), VolleyManager.errorMessage(failure.get(), context));
    }
}
