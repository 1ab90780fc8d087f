/*
 * Holds one measured object with weak references to its view and media view, and reports its first
 * impression to a listener. registerView adds the session to ImpressionManager for polling, and
 * polling calls checkImpression. Once the ImpressionChecker reports enough visible time, the
 * listener fires once, and later checks and registrations are ignored. finish clears the view
 * reference and removes the session from polling.
 */
package com.zero.ta.common.viewability;

import android.view.View;

import com.zero.ta.api.view.MediaView;
import com.zero.ta.common.utils.LogConfig;

import java.lang.ref.WeakReference;

/**
 * {@hide }
 */
public class MeasureSession<T> {

	//当前需要进行视图监测的对象
	private T target;
	//view reference.
	private WeakReference<View> viewRef;
	/**
	 * Weak references let the views be collected while the session stays registered; getView then
	 * returns null and the checker reports not visible.
	 */
	private WeakReference<MediaView> mediaViewRef;
	private boolean impressed = false;
	protected Listener<T> listener;
	protected MeasureConfig config;
	//监测时视图的检测器
	private ImpressionChecker tracker = null;

	public MeasureSession(T target, MeasureConfig config) {
		this.target = target;
		this.config = config;
		// The checker reads config when it is created to pick its visibility test, so config must
		// already be assigned here.
		tracker = new ImpressionChecker(this);
	}

	//监测视图时的绑定view到MeasureSession的上
	public void registerView(View view, MediaView mediaView, Listener<T> listener) {
		LogConfig.logger.d("MeasureSession registerView," +
				"isImpression = " + impressed);
		//当已经进行过相应监测了,则不再注册了。
		if (!impressed) {
			this.viewRef = new WeakReference<>(view);
			this.mediaViewRef = new WeakReference<>(mediaView);
			this.listener = listener;
			//将当前视图监测对象放入到监测器管理中心进行被主线程轮询检测
			ImpressionManager.getInstance().addSession(this);
		}
	}

	protected boolean isTarget(T object) {
		// Identity comparison, not equals.
		return this.target == object;
	}

	protected View getView() {
		return this.viewRef != null ? this.viewRef.get() : null;
	}

	protected MediaView getMediaView() {
		return this.mediaViewRef != null ? this.mediaViewRef.get() : null;
	}

	public void finish() {
		if (viewRef != null) {
			viewRef.clear();
		}
		//将当前视图对象从监测器管理中心进行可视化监测轮询列表中移除
		ImpressionManager.getInstance().removeSession(this);
	}

	protected void checkImpression() {
		if(impressed) return;
		//逐帧进行检测是否满足可视化展现的条件
		//投影在当前界面上达到设置的指定值,并且指定的展示时间已经超过了设置的值
		if (tracker.isImpressed()) {
			if(listener != null){
				listener.onImpression(target);
				// impressed is set only when a listener exists, so a session without a listener
				// keeps being checked on every tick.
				impressed = true;
				LogConfig.logger.d("trigger the impression event");
			}
		}
	}

	public interface Listener<T> {
		void onImpression(T target);
	}
}
