/*
 * Tests UrlLoadTask directly. load() starts a task with a Recorder callback, waits until it
 * reports success or an error, and returns the recorded calls as text such as "[response:{...},
 * success]". cache() reads, and can first plant, the Room entry for a URL, so a test can give an
 * entry a chosen age. The tests cover which request types use the cache and how old an entry may
 * be, how status codes and empty bodies map to callbacks, which inputs are refused before any
 * request, and what a POST carries.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.database.CacheDao;
import com.my.tv.startfmmobile.model.CacheEntry;
import com.my.tv.startfmmobile.utils.UrlLoadTask;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseCacheTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records "response:...", "success" and "error:..." in the order UrlLoadTask calls them. */
    private static class Recorder implements UrlLoadTask.Callback {
        /**
         * Order matters: a good reply is expected as a response followed by success, so assertions
         * compare the whole list.
         */
        final List<String> calls = new ArrayList<>();
        RequestBody body = new FormBody.Builder().build();
        HashMap<String, String> headers;

        @Override
        public void onStart() {
        }

        @Override
        public void onResponse(String json) {
            calls.add("response:" + json);
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return headers;
        }

        @Override
        public void onError(String error) {
            calls.add("error:" + error);
        }

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public RequestBody getRequestBody() {
            return body;
        }
    }

    private String load(int type, String url) {
        return load(type, url, new Recorder());
    }

    private String load(int type, String url, Recorder recorder) {
        new UrlLoadTask(context, type, url, null, recorder).execute();
        // Success or any error ends the wait; an error is found by its "error:" prefix because its
        // message varies.
        await("the request's end", () -> recorder.calls.contains("success") || recorder.calls.toString().contains("error:"));
        return recorder.calls.toString();
    }

    /** Room refuses the main thread, so the cache is read and written from another one. */
    private CacheEntry cache(String url, String json, Long timestamp) throws InterruptedException {
        // A one-element array carries the result out of the lambda, which can only capture
        // effectively final locals.
        CacheEntry[] read = new CacheEntry[1];
        Thread thread = new Thread(() -> {
            // A null timestamp means read only; otherwise the entry is written first and then read
            // back.
            if (timestamp != null) {
                CacheEntry entry = new CacheEntry();
                entry.setUrl(url);
                entry.setJson(json);
                entry.setTimestamp(timestamp);
                CacheDao.getInstance(context).insert(entry);
            }
            read[0] = CacheDao.getInstance(context).getByUrl(url);
        });
        thread.start();
        thread.join();
        return read[0];
    }

    private static boolean showsText(View view, String text) {
        boolean shown = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        // Depth-first search that stops at the first TextView whose text equals the wanted one.
        for (int i = 0; !shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown = showsText(((ViewGroup) view).getChildAt(i), text);
        }
        return shown;
    }

    /** Waits for the last request of the home chain; settle() alone can return between two steps. */
    private MainActivity openHome(int visit) {
        MainActivity activity = open(3);
        // Each home visit ends with one getchanneldetails request, so visit N is done when that
        // count reaches N.
        await("home visit " + visit, () -> server.count("plus/getchanneldetails") == visit);
        settle();
        return activity;
    }

    @Test
    public void reopenedHomeIsAnsweredFromTheCacheExceptTheListedEndpoints() {
        SongServiceTest.answerHome(server, "Breakfast", "Podcast One", "{\"activated\":\"0\"}");
        openHome(1);
        // The second visit gets different answers, so any value from the first set shows it came
        // from the cache.
        SongServiceTest.answerHome(server, "Drive", "Podcast Two", "{\"activated\":\"0\"}");
        MainActivity again = openHome(2);

        // Settings, latest audio and latest shows are requested once across both visits, while the
        // live request is repeated; that is why the header reads Drive but the sections still show
        // Podcast One.
        assertEquals(1, server.count("plus/settings"));
        assertEquals(1, server.count("action=latest_audio"));
        assertEquals(1, server.count("getLatestShows"));
        assertEquals(2, server.count("action=live&scope=audio"));
        assertEquals("Drive", ((TextView) again.findViewById(R.id.text_header_sub)).getText().toString());
        View sections = again.findViewById(R.id.recycler_main);
        assertTrue(showsText(sections, "Podcast One"));
    }

    @Test
    public void cachedEntryIsUsedOnlyWhenStampedAndYoungerThanFiveMinutes() throws Exception {
        String url = "https://api.example/list?page=1";
        server.answer("list?page=1", "{\"n\":\"net\"}");
        String net = "[response:{\"n\":\"net\"}, success]";
        // The first load has no entry, so it goes to the network; the timestamp it stores then
        // serves as "now" for the planted ages.
        assertEquals(net, load(11011, url));
        long now = cache(url, null, null).getTimestamp();

        // An entry 290000 ms old, under five minutes (300000 ms), is returned without a request.
        cache(url, "{\"n\":\"old\"}", now - 290000);
        assertEquals("[response:{\"n\":\"old\"}, success]", load(11011, url));
        assertEquals(1, server.count("list?page=1"));
        // Type 11111 ignores that same young entry and asks the network.
        assertEquals(net, load(11111, url));

        // At exactly 300000 ms the entry no longer counts, and a timestamp of -1 is never used;
        // the count of 4 is the first load, the 11111 load and these two.
        cache(url, "{\"n\":\"old\"}", now - 300000);
        assertEquals(net, load(11011, url));
        cache(url, "{\"n\":\"old\"}", -1L);
        assertEquals(net, load(11011, url));
        assertEquals(4, server.count("list?page=1"));
        // A network reply rewrites the entry with a current timestamp.
        assertTrue(cache(url, null, null).getTimestamp() >= now);
    }

    @Test
    public void forbiddenAndUnprocessableRepliesSucceedOthersGiveTheirMessage() throws Exception {
        server.answer("code=403", 403, "{\"error\":\"forbidden\"}");
        server.answer("code=422", 422, "{\"error\":\"invalid\"}");
        server.answer("code=500", 500, "{\"error\":\"down\"}");
        server.answer("code=200", "");
        String api = "https://api.example/?code=";
        // 403 and 422 replies are passed on as a response followed by success, under either type.
        assertEquals("[response:{\"error\":\"forbidden\"}, success]", load(11111, api + 403));
        assertEquals("[response:{\"error\":\"invalid\"}, success]", load(11011, api + 422));
        // A 500 reply gives the no-internet message; a 200 reply with an empty body gives the
        // json-null message and is not cached.
        assertEquals("[error:" + context.getString(R.string.str_error_no_internet) + "]",
                load(11011, api + 500));
        assertEquals("[error:" + context.getString(R.string.str_error_json_null) + "]",
                load(11011, api + 200));
        assertNull(cache(api + 200, null, null));

        int sent = server.requests().size();
        // A non-HTTP scheme, a null URL or type -1 fail with an empty message before any request,
        // so the server's request count stays the same.
        assertEquals("[error:]", load(11011, "ftp://api.example/?code=200"));
        assertEquals("[error:]", load(11011, null));
        assertEquals("[error:]", load(-1, api + 403));
        assertEquals(sent, server.requests().size());
    }

    @Test
    public void postSendsTheCallbacksBodyAndHeadersSkippingNullOnes() throws Exception {
        // A separate MockWebServer lets the raw request be taken and its method, body and headers
        // read.
        try (MockWebServer local = new MockWebServer()) {
            local.enqueue(new MockResponse().setBody("{\"ok\":true}"));
            Recorder recorder = new Recorder();
            recorder.body = new FormBody.Builder().add("email", "a@b.c").build();
            recorder.headers = new HashMap<>();
            recorder.headers.put("Authorization", "Bearer t");
            // A header whose value is null is expected to be left out rather than sent.
            recorder.headers.put("X-Empty", null);
            assertEquals("[response:{\"ok\":true}, success]", load(11111, local.url("/submit").toString(), recorder));

            RecordedRequest request = local.takeRequest();
            assertEquals("POST", request.getMethod());
            // The body is form-encoded, so "@" arrives as %40.
            assertEquals("email=a%40b.c", request.getBody().readUtf8());
            assertEquals("Bearer t", request.getHeader("Authorization"));
            assertNull(request.getHeader("X-Empty"));
        }
    }
}
