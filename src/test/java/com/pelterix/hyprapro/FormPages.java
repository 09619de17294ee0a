package com.pelterix.hyprapro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pages with a form (registration, forms) under Robolectric, whose WebView runs no script:
 * once the screen has asked the page to save (javascript:save();), does what the page's save()
 * does: posts the fields to the page and reports the reply through JSInterface.gotResult.
 */
public final class FormPages {

    private static final Pattern INPUT = Pattern.compile("<input name=\"(.*?)\">");

    private FormPages() {
    }

    /** Fills the fields of the page at pageUrl in order with values and runs its save(); returns the page's reply. */
    public static String save(WebView view, String pageUrl, String... values) throws Exception {
        assertEquals("javascript:save();", shadowOf(view).getLastLoadedUrl());
        String page = PageSupport.fetch(pageUrl);
        assertTrue(page.contains("function save()"));
        StringBuilder body = new StringBuilder();
        Matcher input = INPUT.matcher(page);
        for (int i = 0; input.find(); i++) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(input.group(1), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(values[i], StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply;
        try (InputStream in = post.getInputStream()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            reply = text.toString(StandardCharsets.UTF_8);
        }
        Object bridge = shadowOf(view).getJavascriptInterface("JSInterface");
        Method gotResult = bridge.getClass().getMethod("gotResult", boolean.class, String.class);
        PageSupport.onBridgeThread(bridge, gotResult, reply.startsWith("Fill in"), reply);
        return reply;
    }
}
