/*
 * Performs blocking HTTP GET and POST requests with OkHttp for JavaScript, through get and post
 * functions that createJSObject binds to this instance. Each call turns the string-valued
 * properties of a JS options object into request headers and builds a Call with createGetRequest
 * or createPostRequest. It runs that Call synchronously in a GetTask or PostTask and hands the
 * RequestResult, converted to a JS object, to the JS callback on the same thread. Each request
 * gets its own client, but all clients share one static connection pool, so keep-alive connections
 * are reused across requests.
 */
package tv.zenmetor.telrofen.engine.system;

import android.content.Context;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.telrofen.engine.executor.CoreWorker;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;

public class RequestHandler {
    public JSContext jsContext;
    /**
     * OkHttp reads these arguments as at most 15 idle connections, each kept alive for up to 5
     * minutes.
     */
    public static final ConnectionPool connectionPool = new ConnectionPool(15, 5L, TimeUnit.MINUTES);

    public RequestHandler(Context c, JSContext jsContext){
        this.jsContext = jsContext;
    }

    /**
     * Adds every map entry as a header, and an empty map sends no custom headers. Redirects are
     * not followed, so a 3xx reply reaches the caller with its own status and headers rather than
     * the target's. The timeout is in milliseconds and limits connecting, writing and reading each
     * on its own rather than the request as a whole; OkHttp treats 0 as no limit.
     */
    public GetTask createGetRequest(String url, Map<String, String> headers, int timeout) {
        Request.Builder requestBuilder = new Request.Builder()
                .url(url);

        Headers.Builder headersBuilder = new Headers.Builder();

        for (Map.Entry<String, String> header : headers.entrySet())
            headersBuilder.add(header.getKey(), header.getValue());

        Request request = requestBuilder.headers(headersBuilder.build()).build();
        OkHttpClient tmpClient = new OkHttpClient()
                .newBuilder()
                .followRedirects(false)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool)
                .build();

        return new GetTask(tmpClient.newCall(request));
    }

    /**
     * Built the same way as createGetRequest; the only difference is the body string attached as
     * the POST payload.
     */
    public PostTask createPostRequest(String url, Map<String, String> headers, String body, int timeout) {
        MediaType MEDIA_TYPE_OTHERS = MediaType.parse("text");
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_OTHERS, body));

        Headers.Builder headersBuilder = new Headers.Builder();

        for (Map.Entry<String, String> header : headers.entrySet())
            headersBuilder.add(header.getKey(), header.getValue());

        Request request = requestBuilder.headers(headersBuilder.build()).build();
        OkHttpClient tmpClient = new OkHttpClient()
                .newBuilder()
                .followRedirects(false)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool)
                .build();

        return new PostTask(tmpClient.newCall(request));
    }

    public JSObject createJSObject(){
        JSObject obj = jsContext.createJSObject();
        try {
            obj.setProperty("get", jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("get", String.class, JSValue.class, int.class, JSValue.class))));
            obj.setProperty("post", jsContext.createJSFunction(this, Method.create(Void.class, RequestHandler.class.getMethod("post", String.class, JSValue.class, String.class, int.class, JSValue.class))));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Blocks the thread the JS engine calls it on until the request finishes, fails or times out,
     * and only then invokes callback.
     */
    public void get(String url, JSValue options, int timeout, JSValue callback){
        JSObject optionsObj = options.cast(JSObject.class);
        Map<String, Object> tmpMap = QuickJSUtils.toMap(jsContext, optionsObj);

        HashMap<String, String> headers = new HashMap<String, String>();
        // Only string values become headers: options {"Accept": "text/plain", "retry": 3} yield
        // the single header Accept, because 3 arrives as a number, not a String.
        for(String key : tmpMap.keySet()){
            Object value = tmpMap.get(key);
            if(value instanceof String)
                headers.put(key, (String)value);
        }

        GetTask task = createGetRequest(url, headers, timeout);
        RequestResult result = task.execute();

        JSObject jsRequestResult = result.toJSObject(jsContext);

        // The callback is invoked with no this value and one argument shaped as {body, headers,
        // statusCode, message}.
        JSFunction func = callback.cast(JSFunction.class);
        func.invoke(null, jsRequestResult);
    }

    /**
     * Same flow as get, with body sent as the request payload.
     */
    public void post(String url, JSValue options, String body, int timeout, JSValue callback){
        JSObject optionsObj = options.cast(JSObject.class);
        Map<String, Object> tmpMap = QuickJSUtils.toMap(jsContext, optionsObj);

        HashMap<String, String> headers = new HashMap<String, String>();
        for(String key : tmpMap.keySet()){
            Object value = tmpMap.get(key);
            if(value instanceof String)
                headers.put(key, (String)value);
        }

        PostTask task = createPostRequest(url, headers, body, timeout);
        RequestResult result = task.execute();

        JSObject jsRequestResult = result.toJSObject(jsContext);

        JSFunction func = callback.cast(JSFunction.class);
        func.invoke(null, jsRequestResult);
    }

    /**
     * Wraps one prepared Call so it can be run as a CoreWorker task and cancelled from another
     * thread.
     */
    public static class GetTask implements CoreWorker.WorkerTask {
        public Call call;

        public GetTask(Call call){
            this.call = call;
        }

        /**
         * Never throws. Any failure, including a timeout or a cancel, is printed, and the result
         * keeps whatever was gathered so far, so statusCode -1 with an empty body and message
         * means no response arrived.
         */
        public RequestResult execute() {
            String body = "";
            HashMap<String, String> headers = new HashMap<>();
            int statusCode = -1;
            String message = "";
            Response response = null;
            ResponseBody responseBody = null;

            try {
                response = call.execute();
                // Header names are lowercased and only the first value of each name is kept, so
                // two Set-Cookie lines yield just the first cookie under "set-cookie".
                for(String name : response.headers().names()){
                    headers.put(name.toLowerCase(), (String) response.headers(name).get(0));
                }

                statusCode = response.code();
                message = response.message();
                responseBody = response.body();
                // string() reads the whole body into memory. If reading fails, statusCode and
                // message still hold the values taken from the response.
                if(responseBody!=null)
                    body = responseBody.string();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // The body and the response are closed in separate try blocks, so a failure closing
            // one does not stop the other from being released.
            try{
                if(responseBody!=null)
                    responseBody.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(response!=null)
                    response.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return new RequestResult(body, headers, statusCode, message);
        }

        @Override
        public void cancel() {
            if(call!=null)
                try {
                    call.cancel();
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Same as GetTask apart from its name; the POST body is already part of the Call.
     */
    public static class PostTask implements CoreWorker.WorkerTask {

        public Call call;

        public PostTask(Call call){
            this.call = call;
        }

        public RequestResult execute() {
            String body = "";
            HashMap<String, String> headers = new HashMap<>();
            int statusCode = -1;
            String message = "";
            Response response = null;
            ResponseBody responseBody = null;

            try {
                response = call.execute();
                for(String name : response.headers().names()){
                    headers.put(name.toLowerCase(), (String) response.headers(name).get(0));
                }

                statusCode = response.code();
                message = response.message();
                responseBody = response.body();
                if(responseBody!=null)
                    body = responseBody.string();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(responseBody!=null)
                    responseBody.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if(response!=null)
                    response.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            return new RequestResult(body, headers, statusCode, message);
        }

        @Override
        public void cancel() {
            if(call!=null)
                try {
                    call.cancel();
                }
                catch (Exception e ){
                    e.printStackTrace();
                }
        }
    }

    /**
     * Holds one response, converted for JavaScript by toJSObject.
     */
    public static class RequestResult implements CoreWorker.WorkerResult {
        public String mBody;
        public Map<String, String> mHeaders;
        public int mStatusCode;
        public String mMessage;

        public RequestResult(String body, Map<String, String>headers, int statusCode, String message){
            this.mBody = body;
            this.mHeaders = headers;
            this.mStatusCode = statusCode;
            this.mMessage = message;
        }

        /**
         * headers becomes a nested plain object keyed by the lowercased names, and a null header
         * map yields an empty object. The body goes through QuickJSUtils.toJS, while message is
         * made into a JS string directly.
         */
        @Override
        public JSObject toJSObject(JSContext context) {
            JSObject obj = context.createJSObject();
            JSObject headersObj = context.createJSObject();

            if(mHeaders!=null){
                for(Map.Entry<String, String> header : mHeaders.entrySet()){
                    headersObj.setProperty(header.getKey(), context.createJSString(header.getValue()));
                }
            }

            obj.setProperty("body", QuickJSUtils.toJS(context, mBody));
            obj.setProperty("headers", headersObj);
            obj.setProperty("statusCode", context.createJSNumber(mStatusCode));
            obj.setProperty("message", context.createJSString(mMessage));

            return obj;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RequestResult{");
            sb.append("mBody='").append(mBody).append('\'');
            sb.append(", mHeaders=").append(mHeaders);
            sb.append(", mStatusCode=").append(mStatusCode);
            sb.append(", mMessage='").append(mMessage).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
