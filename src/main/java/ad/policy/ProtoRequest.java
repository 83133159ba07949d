/*
 * A Volley POST whose body and answer are both protobuf messages. When Volley sends the request,
 * getBody serializes requestData through toBytes. The answer's raw bytes go through the subclass's
 * parse in parseNetworkResponse, and the result is paired with the answer's cache headers.
 * deliverResponse then passes it to the listener. A parse failure becomes a ParseError, which
 * Volley routes to the error listener instead.
 */
package ad.policy;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

/**
 * A Volley POST whose body is a protobuf message (toBytes) and whose answer is parsed into one
 * (parse).
 */
public abstract class ProtoRequest<T extends ProtoMessage> extends Request<T> {
    private final ProtoMessage requestData;
    private final Response.Listener<T> listener;

    public ProtoRequest(String url, ProtoMessage requestData, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.requestData = requestData;
        this.listener = listener;
    }

    /**
     * Reads the message from the answer's body.
     */
    public abstract ProtoMessage parse(byte[] bytes) throws InvalidProtocolBufferNanoException;

    /**
     * The wire form of the request message.
     */
    public byte[] toBytes(ProtoMessage requestData) {
        return MessageNano.toByteArray(requestData);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cast to T is not checked here, so parse must return an instance of the request's
            // own T.
            return Response.success((T) parse(response.data), HttpHeaderParser.parseCacheHeaders(response));
        } catch (InvalidProtocolBufferNanoException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() {
        return toBytes(requestData);
    }

    @Override
    public String getBodyContentType() {
        // This type matches the raw protobuf bytes that toBytes produces.
        return "application/octet-stream";
    }
}
