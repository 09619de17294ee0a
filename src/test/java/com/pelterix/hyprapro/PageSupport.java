package com.pelterix.hyprapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The web pages under Robolectric, whose WebView neither fetches nor runs them: a page is fetched
 * from the stand-in at the URL the screen loaded, and its button is pressed by calling the bridge
 * method that its onclick names, with its (text) arguments, as the page's script would; the page's
 * submit() loads the page that its form's fields lead to, as the web view would.
 */
public final class PageSupport {

    private static final Pattern BUTTON = Pattern.compile("<button onclick=\"androidInterface\\.(\\w+)\\((.*?)\\)\">(.*?)</button>");
    private static final Pattern ARG = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|(true|false)");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(.)");
    private static final Pattern SCRIPT = Pattern.compile("<script>androidInterface\\.(\\w+)\\((.*?)\\)</script>");
    private static final Pattern FORM = Pattern.compile("<form action=\"(.*?)\">(.*?)</form>");
    private static final Pattern INPUT = Pattern.compile("<input (?:type=\"hidden\" )?name=\"(\\w+)\"(?: value=\"(.*?)\")?>");

    private PageSupport() {
    }

    /** The page the stand-in serves for the URL that the web view last loaded. */
    public static String loaded(WebView view) throws Exception {
        return fetch(shadowOf(view).getLastLoadedUrl());
    }

    /** GET url, as a web view would load it; fails unless the server answers with a page. */
    public static String fetch(String url) throws Exception {
        URL parsed = new URL(url);
        URL encoded = new URI(parsed.getProtocol(), null, parsed.getHost(), parsed.getPort(), parsed.getPath(),
                parsed.getQuery(), null).toURL();
        HttpURLConnection connection = (HttpURLConnection) encoded.openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Presses the page's button of that label: calls its bridge method on the web view's bridge. */
    public static void press(String page, String label, WebView view) throws Exception {
        Matcher button = BUTTON.matcher(page);
        while (button.find()) {
            if (unescape(button.group(3)).equals(label)) {
                call(view, button.group(1), unescape(button.group(2)));
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + page);
    }

    /** Calls the bridge method with the (quoted) arguments of a page's call, as the page's script would. */
    private static void call(WebView view, String name, String arguments) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("androidInterface");
        List<Object> args = new ArrayList<>();
        Matcher arg = ARG.matcher(arguments);
        while (arg.find()) {
            args.add(arg.group(1) == null ? (Object) Boolean.valueOf(arg.group(2))
                    : ESCAPE.matcher(arg.group(1)).replaceAll(e -> e.group(1).equals("n") ? "\n" : Matcher.quoteReplacement(e.group(1))));
        }
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                for (int i = 0; i < args.size(); i++) {
                    // the web view's bridge gives 0 for a string where a number is asked
                    if (method.getParameterTypes()[i] == long.class) {
                        args.set(i, 0L);
                    }
                }
                onBridgeThread(bridge, method, args.toArray());
                return;
            }
        }
        throw new AssertionError("no bridge method " + name + " for " + args);
    }

    /** Calls the bridge method as a page's script does: on the web view's own thread. */
    static void onBridgeThread(Object bridge, Method method, Object... args) throws InterruptedException {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread script = new Thread(() -> {
            try {
                method.invoke(bridge, args);
            } catch (Exception e) {
                failure.set(e);
            }
        }, "JavaBridge");
        script.start();
        script.join();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /**
     * Once the screen has loaded javascript:submit(...), does what the page's submit() does: types
     * values into the fields of the page at pageUrl, in order, and the web view loads what the
     * form's GET leads to (its fields in the query), whose script calls the bridge as it loads.
     */
    public static String submit(WebView view, String pageUrl, String... values) throws Exception {
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().startsWith("javascript:submit("));
        String page = fetch(pageUrl);
        Matcher form = FORM.matcher(page);
        assertTrue(page, page.contains("function submit()") && form.find());
        StringBuilder query = new StringBuilder();
        Matcher input = INPUT.matcher(form.group(2));
        for (int typed = 0; input.find(); ) {
            query.append(query.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(input.group(2) != null ? unescape(input.group(2)) : values[typed++]);
        }
        String url = new URL(new URL(pageUrl), unescape(form.group(1))) + "?" + query;
        view.loadUrl(url);
        String next = fetch(url);
        Matcher script = SCRIPT.matcher(next);
        while (script.find()) {
            call(view, script.group(1), script.group(2));
        }
        return next;
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
