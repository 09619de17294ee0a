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
 * method that its onclick names, with its (text) arguments, as the page's script would; a form's
 * submit loads the page that its fields lead to, as the web view would.
 */
public final class PageSupport {

    private static final Pattern BUTTON = Pattern.compile("<button onclick=\"androidInterface\\.(\\w+)\\((.*?)\\)\">(.*?)</button>");
    private static final Pattern ARG = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|(true|false)");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(.)");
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
        Object bridge = shadowOf(view).getJavascriptInterface("androidInterface");
        Matcher button = BUTTON.matcher(page);
        while (button.find()) {
            if (unescape(button.group(3)).equals(label)) {
                List<Object> args = new ArrayList<>();
                Matcher arg = ARG.matcher(unescape(button.group(2)));
                while (arg.find()) {
                    args.add(arg.group(1) == null ? (Object) Boolean.valueOf(arg.group(2))
                            : ESCAPE.matcher(arg.group(1)).replaceAll(e -> e.group(1).equals("n") ? "\n" : Matcher.quoteReplacement(e.group(1))));
                }
                for (Method method : bridge.getClass().getMethods()) {
                    if (method.getName().equals(button.group(1)) && method.getParameterCount() == args.size()) {
                        for (int i = 0; i < args.size(); i++) {
                            // the web view's bridge gives 0 for a string where a number is asked
                            if (method.getParameterTypes()[i] == long.class) {
                                args.set(i, 0L);
                            }
                        }
                        // a page's script calls the bridge on the web view's own thread
                        AtomicReference<Throwable> failure = new AtomicReference<>();
                        Thread script = new Thread(() -> {
                            try {
                                method.invoke(bridge, args.toArray());
                            } catch (Exception e) {
                                failure.set(e);
                            }
                        }, "JavaBridge");
                        script.start();
                        script.join();
                        if (failure.get() != null) {
                            throw new AssertionError(failure.get());
                        }
                        return;
                    }
                }
                throw new AssertionError("no bridge method " + button.group(1) + " for " + args);
            }
        }
        throw new AssertionError("no button " + label + " in " + page);
    }

    /**
     * Types values into the fields of the page's form, in order, and presses its submit button of
     * that label: the web view loads what the form's GET leads to (its fields in the query).
     */
    public static String submit(String page, String label, WebView view, String... values) throws Exception {
        Matcher form = FORM.matcher(page);
        while (form.find()) {
            if (form.group(2).contains("<button type=\"submit\">" + label + "</button>")) {
                StringBuilder query = new StringBuilder();
                Matcher input = INPUT.matcher(form.group(2));
                for (int typed = 0; input.find(); ) {
                    query.append(query.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                            .append(input.group(2) != null ? unescape(input.group(2)) : values[typed++]);
                }
                String url = new URL(new URL(shadowOf(view).getLastLoadedUrl()), unescape(form.group(1))) + "?" + query;
                view.loadUrl(url);
                return fetch(url);
            }
        }
        throw new AssertionError("no form button " + label + " in " + page);
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
