// Replacement for part of the okhttputils HTTP helper (not served by any registry): the app's server setting.
// When the system property "readdog.server" names a base URL (e.g. http://127.0.0.1:8089), every http(s) URL
// keeps its path and query but takes that scheme, host and port. When it is unset, URLs are left alone.
package com.zhy.http.okhttp;

public class ServerSetting {
    public static final String PROPERTY = "readdog.server";

    public static String apply(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.trim().isEmpty() || url == null) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int start = url.indexOf("://") + 3;
        int end = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, start);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String rest = url.substring(end);
        return base + (rest.startsWith("/") || rest.isEmpty() ? rest : "/" + rest);
    }
}
