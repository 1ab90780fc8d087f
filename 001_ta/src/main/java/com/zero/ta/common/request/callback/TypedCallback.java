/*
 * Parses a string response into the subclass's type argument and delivers it through
 * onRequestSuccess, on the callback's looper thread when there is one. The type is read by
 * reflection from the direct generic superclass, so a subclass must extend TypedCallback with a
 * concrete argument. Any error while parsing becomes onServerRequestFailure.
 */
package com.zero.ta.common.request.callback;

import com.transsion.json.Tson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedCallback<E> extends BaseCallback {
    protected TypedCallback() {
        super();
    }

    /**
     * success result
     *
     * @param result : response result value
     */
    protected abstract void onRequestSuccess(int requestId, E result);

    public void onResponse(int requestId, String response) {
        this.parseAndDeliver(requestId, response);
    }

    private void parseAndDeliver(final int requestId, final String result) {
        try {
            Type type = this.getClass().getGenericSuperclass();
            // An anonymous subclass such as new TypedCallback<Foo>(){} passes this check. A deeper
            // subclass sees its own superclass instead, which may not be parameterized and then
            // fails here.
            if (!(type instanceof ParameterizedType))
                throw new RuntimeException("Missing type parameter.");
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A String argument gets the raw text and any other Class is parsed with Tson. A
            // parameterized argument such as List<X> is not a Class, so it yields null.
            final Object responseValue = "class java.lang.String".equals(type.toString()) ? result :
                    (type instanceof Class ?
                            Tson.fromJson(result, (Class) type) : null);

            if (handler != null) {
                handler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        onRequestSuccess(requestId, (E) responseValue);
                    }
                });
            } else {
                onRequestSuccess(requestId, (E) responseValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // When there is no handler, exceptions thrown by onRequestSuccess itself also end up
            // here.
            onServerRequestFailure(requestId, result, e);
        }
    }
}
