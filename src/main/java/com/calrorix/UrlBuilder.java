/*
 * Parses a URL into its parts, lets callers look up, add or replace query parameters as raw
 * "key=value" strings, and reassembles the URL. The constructor splits the query on '&' and
 * re-encodes each value. getParam, hasValue and setParam search that list by key, ignoring case.
 * build joins the list and hands the parts to buildUri. User info from the parsed URL is not
 * carried over, because only the scheme, host, port, path and fragment are kept.
 */
package com.calrorix;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {

    private String scheme;
    private String host;
    private int port;
    private String path;
    private String fragment;
    private String query;
    private Uri uri;
    private List<String> queryParams;

    public UrlBuilder(String url) {
        uri = Uri.parse(url);
        scheme = uri.getScheme();
        host = uri.getHost();
        // Uri.getPort gives -1 when the URL names no port.
        port = uri.getPort();
        path = uri.getEncodedPath();
        query = uri.getEncodedQuery();
        fragment = uri.getEncodedFragment();
        queryParams = new ArrayList<String>();

        // A URL with no query still gives an empty list.
        if (query == null) query = "";
        String[] keyVals = query.split("&");
        String tempStr;

        for (String keyVal : keyVals) {
            if (TextUtils.isEmpty(keyVal)) continue;
            tempStr = keyVal;
            int index = keyVal.indexOf("=");
            if (index >  -1) {
                String value = keyVal.substring(index + 1);
                if (!TextUtils.isEmpty(value)) {
                    // Each value is decoded and then form-encoded, so "q=hello%20world" becomes
                    // "q=hello+world". replace swaps every occurrence of the value text within the
                    // pair. A pair without '=' is kept as it is.
                    tempStr = keyVal.replace(value, URLEncoder.encode(Uri.decode(value)));
                }
            }
            queryParams.add(tempStr);
        }
    }

    public boolean hasParam(String param) {
        return getParam(param) != null;
    }

    /**
     * Returns the whole "key=value" pair of the first match, not just the value, or null when no
     * key matches.
     */
    public String getParam(String param) {
        String keyVal = null;
        for (String queryParam : queryParams) {
            if (matchesParam(param, queryParam)) {
                keyVal = queryParam;
                break;
            }
        }

        return keyVal;
    } // getParam

    public boolean hasValue(String param) {
        String keyVal = getParam(param);
        // True only for a pair with text after '=': "a=1" counts, while "a" and "a=" do not.
        return (keyVal != null && keyVal.contains("=") && !keyVal.endsWith("="));
    }

    public void setParam(String param, String value) {
        boolean containsParam = false;
        // The value is stored exactly as given, without the encoding the constructor applies.
        String keyVal = param + "=" + value;
        for (int i = 0; i < queryParams.size(); ++i) {
            if (matchesParam(param, queryParams.get(i))) {
                queryParams.set(i, keyVal);
                containsParam = true;
                break;
            }
        }

        if (!containsParam)
            queryParams.add(keyVal);
    }

    private boolean matchesParam(String param, String queryParam) {
        boolean matches = false;
        // Only the text before the first '=' is compared, ignoring case; a pair with no '=' is
        // compared whole.
        String[] params = queryParam.split("=");
        if (params.length > 0) {
            if (param.equalsIgnoreCase(params[0]))
                matches = true;
        }

        return matches;
    } // matchesParam

    public String build() {
        URI outUri = null;
        String ret = null;
        try {
            // The query field is rebuilt from the list on every call, so calling build repeatedly
            // never duplicates parameters.
            query = "";
            for (String tempParam : queryParams) {

                if (query.length() == 0) {
                    query += tempParam;
                }
                else {
                    query += "&" + tempParam;
                }

            } // for tempParam

            // query is never null here, so even an empty list gives a URL ending in '?'.
            outUri = buildUri(scheme, host, port, path, query, fragment);

            ret = outUri.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns null when the assembled text is not a valid URI.
        return ret;

    } // build

    /** This method simply creates a URI object from the supplied parameters.

     * @param scheme         Ex. http
     * @param host           Ex. www.example.com
     * @param port           500 or -1 for default
     * @param path           Ex. /mydocuments.html
     * @param queryString    null or Ex. param1=value1&param2=value2
     * @param fragment       null or Ex. referenceToSomething
     * @return The url
     * @throws URISyntaxException invalid URI
     */
    public static URI buildUri(String scheme, String host, int port, String path, String queryString, String fragment) throws URISyntaxException {

        //see java.net.URI class

        // [scheme:]scheme-specific-part[#fragment]
        // [scheme:][//authority][path][?query][#fragment]
        // [scheme:][user-info@host:port][path][?query][#fragment]
        // authority = [user-info@]host[:port]

        StringBuilder tempURI = new StringBuilder();

        //[scheme:][//authority] //[user-info@]host:port
        if (host != null) {
            // Without a host, the scheme and port are dropped too, leaving only the path, query
            // and fragment.
            if (scheme != null) {
                tempURI.append(scheme).append("://");
            }

            tempURI.append(host);

            // Only a positive port is written, so the -1 from parsing leaves the default port.
            if (port > 0) {
                tempURI.append(':').append(port);
            }

        } // if host != null

        //[/path][?query][#fragment]
        if (path == null || !path.startsWith("/")) {
            // The result always has a path beginning with '/': a null path gives "/" and "a" gives
            // "/a".
            tempURI.append('/');
        }
        //Add path
        if (path != null) {
            tempURI.append(path);
        }

        //Add Query
        if (queryString != null) {
            tempURI.append('?').append(queryString);
        }

        //Add fragment
        if (fragment != null) {
            tempURI.append('#').append(fragment);
        }

        return new URI(tempURI.toString());
    }// buildUri

}
