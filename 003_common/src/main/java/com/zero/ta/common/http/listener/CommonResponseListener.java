/*
 * Turns a server response into a typed result E and delivers it to onRequestSuccess. Byte bodies
 * are decoded as UTF-8, with a leading byte order mark stripped. They then take the same path as
 * string bodies through parseResponse, which finds E on the subclass's generic superclass. A
 * String type passes the text through, a plain class is parsed as JSON with Tson, and any other
 * type, such as a parameterized one, yields null. Delivery is posted to the inherited handler when
 * there is one and otherwise made on the calling thread. Any exception while parsing goes to
 * onServerRequestFailure.
 */
package com.zero.ta.common.http.listener;

import android.os.Looper;

import com.transsion.json.Tson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CommonResponseListener<E> extends ResponseBaseListener {

	protected CommonResponseListener() {
	    super();
	}

	protected CommonResponseListener(Looper looper) {
        super(looper);
	}


	@Override
	public void onServerRequestSuccess(final int code, String content) {
		parseResponse(code, content);
	}

	@Override
	public void onServerRequestSuccess(final int code, byte[] content) {

		String str = null;
		try {
			str = getResponseString(content,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If decoding throws, str stays null and null is still handed to parseResponse.
		parseResponse(code, str);
	}


	@SuppressWarnings("unchecked")
    public void parseResponse(final int code, String content) {
		try {
			// The result type is read from the direct superclass, so only a subclass that names E
			// concretely, such as new CommonResponseListener<Foo>(){}, gets parsed. Any other
			// subclass throws here, and the catch below reports it as a failure.
			Type type = getClass().getGenericSuperclass();
			if (!(type instanceof ParameterizedType)) {
				throw new RuntimeException(
						"Missing type parameter.");
			}
			Type genericType = ((ParameterizedType) type)
					.getActualTypeArguments()[0];

			final E result;
            // Matching the type's string form accepts String exactly, so the raw text is passed on
            // unparsed.
            if("class java.lang.String".equals(genericType.toString())) {
                result = (E) content;
            } else if(genericType instanceof Class) {
                result = Tson.fromJson(content, (Class<E>) genericType);
            } else {
                result = null;
            }

			// result is final so the posted Runnable can capture it.
			if(handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onRequestSuccess(code, result);
					}
				}) ;
			} else {
				onRequestSuccess(code, result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onServerRequestFailure(code, content, e);
		}
	}


	protected abstract void onRequestSuccess(int httpCode, E result);


	private String getResponseString(byte[] content,String charset) throws UnsupportedEncodingException
	{
		String str=content == null ? null : new String(content, charset);
		if (str != null && str.startsWith("\ufeff")) {
			str = str.substring(1);
		}
		return str;
	}
}
