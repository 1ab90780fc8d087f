/*
 * Parses a server response string into the subclass's type argument E and hands it to
 * onDataParsed, posted to the creator's Looper when a Handler exists. E is read by reflection from
 * the direct subclass's generic superclass, so the subclass must extend TypedCallback with a
 * concrete type argument. Any exception during parsing, or during an inline onDataParsed, is
 * routed to onServerRequestFailure.
 */
package com.zero.ta.common.callback;

import com.transsion.json.Tson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypedCallback<E> extends BaseCallback {

    protected TypedCallback() {
        super();
    }

    protected TypedCallback(boolean skipHandler) {
        super(skipHandler);
    }

    protected abstract void onDataParsed(int requestCode, E data);

    public void onServerRequestSuccess(int requestCode, String responseString) {
        parseAndDeliver(requestCode, responseString);
    }

    private void parseAndDeliver(final int requestCode, final String responseString) {
        try {
            // E is resolved from the subclass's generic superclass declaration
            Type genericSuperclass = this.getClass().getGenericSuperclass();
            if (!(genericSuperclass instanceof ParameterizedType)) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType superClass = (ParameterizedType) genericSuperclass;

            Type type = superClass.getActualTypeArguments()[0];
            final Object data;
            // Comparing toString with "class java.lang.String" passes the raw string through for a
            // String argument. A parameterized argument such as List<Foo> is not a Class and
            // yields null data. Any other Class argument is parsed as JSON.
            if ("class java.lang.String".equals(type.toString())) {
                data = responseString;
            } else if (!(type instanceof Class)) {
                data = null;
            } else {
                data = Tson.fromJson(responseString, (Class<?>) type);
            }

            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    public void run() {
                        TypedCallback.this.onDataParsed(requestCode, (E) data);
                    }
                });
            } else {
                TypedCallback.this.onDataParsed(requestCode, (E) data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            this.onServerRequestFailure(requestCode, responseString, throwable);
        }

    }
}
