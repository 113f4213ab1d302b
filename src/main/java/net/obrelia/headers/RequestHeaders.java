/*
 * Assembles the list of d_2 entries for a request in a fixed order. It starts with the scheme and
 * method chosen by usePlaintext and useGet, then entries built from authority, defaultPath and
 * userAgent, then CONTENT_TYPE_HEADER and TE_HEADER. Next it appends entries from serializing the
 * r0_2 headers with l2_2.d, in serialized order, keeping only the names isRegularHeader accepts.
 * The constants are shared static instances, so the same objects appear in every returned list.
 */
package net.obrelia.headers;

import com.google.common.base.Preconditions;

import io.grpc.h0_2;
import io.grpc.internal.l2_2;
import io.grpc.internal.q0_2;
import io.grpc.r0_2;

import okio.ByteString;

import zb.d_2;

import java.util.ArrayList;
import java.util.List;

class RequestHeaders {

    public static final d_2 SCHEME_HTTPS = new d_2(d_2.g, "https");
    public static final d_2 SCHEME_HTTP = new d_2(d_2.g, "http");
    public static final d_2 METHOD_POST = new d_2(d_2.e, "POST");
    public static final d_2 METHOD_GET = new d_2(d_2.e, "GET");
    public static final d_2 CONTENT_TYPE_HEADER = new d_2(q0_2.h.d(), "application/grpc");
    public static final d_2 TE_HEADER = new d_2("te", "trailers");

    /**
     * headers, defaultPath and authority must be non-null or Preconditions throws
     * NullPointerException; userAgent and the two flags are not checked.
     */
    public static List<d_2> createRequestHeaders(
            r0_2 headers, String defaultPath, String authority, String userAgent, boolean useGet,
            boolean usePlaintext) {
        Preconditions.checkNotNull(headers, "headers");
        Preconditions.checkNotNull(defaultPath, "defaultPath");
        Preconditions.checkNotNull(authority, "authority");
        headers.e(q0_2.h);
        headers.e(q0_2.i);
        r0_2.g_2<String> USER_AGENT_KEY = q0_2.j;
        headers.e(USER_AGENT_KEY);

        // Presizes the list for the seven fixed entries added below plus the count that h0_2.a
        // returns for headers.
        List<d_2> requestHeaders = new ArrayList<>(h0_2.a(headers) + 7);
        if (usePlaintext) {
            requestHeaders.add(SCHEME_HTTP);
        } else {
            requestHeaders.add(SCHEME_HTTPS);
        }
        if (useGet) {
            requestHeaders.add(METHOD_GET);
        } else {
            requestHeaders.add(METHOD_POST);
        }
        requestHeaders.add(new d_2(d_2.h, authority));
        requestHeaders.add(new d_2(d_2.f, defaultPath));
        requestHeaders.add(new d_2(USER_AGENT_KEY.d(), userAgent));

        requestHeaders.add(CONTENT_TYPE_HEADER);
        requestHeaders.add(TE_HEADER);

        // Serialized headers alternate between key and value entries
        byte[][] serializedHeaders = l2_2.d(headers);
        // Steps by two so that i indexes each key and i+1 its value; a length of 4 visits i=0 and
        // i=2.
        for (int i = 0; i < serializedHeaders.length; i += 2) {
            ByteString key = ByteString.of(serializedHeaders[i]);
            if (isRegularHeader(key.utf8())) {
                ByteString value = ByteString.of(serializedHeaders[i+1]);
                requestHeaders.add(new d_2(key, value));
            }
        }
        return requestHeaders;
    }

    /**
     * Rejects names starting with a colon and, ignoring case, the names from q0_2.h and q0_2.j,
     * which the fixed CONTENT_TYPE_HEADER and user-agent entries already carry.
     */
    private static boolean isRegularHeader(final String name) {
        if (name.startsWith(":")) {
            return false;
        }
        if (q0_2.h.d().equalsIgnoreCase(name)) {
            return false;
        }
        if (q0_2.j.d().equalsIgnoreCase(name)) {
            return false;
        }
        return true;
    }
}
