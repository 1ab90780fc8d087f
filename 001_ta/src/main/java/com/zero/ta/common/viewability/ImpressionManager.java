package com.zero.ta.common.viewability;

import java.util.ArrayList;
import java.util.List;

/**
 * {@hide }
 * 视图监测会话的管理中心, 单例
 * <p>
 * Keeps one MeasureSession per target (compared by identity) and the list of sessions whose view is
 * registered; the monitor polls that list while it is not empty.
 */
public class ImpressionManager {

	/**
	 * Created eagerly when the class loads, so getInstance needs no lock.
	 */
	private static final ImpressionManager instance = new ImpressionManager();

	//已创建的会话, 按目标对象查找
	private final List<MeasureSession> sessions = new ArrayList<>();
	//已注册视图, 需要被轮询检测的会话
	private final List<MeasureSession> activeSessions = new ArrayList<>();

	private ImpressionManager() {
	}

	public static ImpressionManager getInstance() {
		return instance;
	}

	/**
	 * Returns the session already kept for this target, or creates and keeps a new one; a target
	 * measured again therefore gets its old session until removeSession(target) drops it.
	 */
	@SuppressWarnings("unchecked")
	public <T> MeasureSession<T> createSession(T target, MeasureConfig config) {
		MeasureSession<T> session = findSession(target);
		if (session == null) {
			session = new MeasureSession<>(target, config);
			sessions.add(session);
		}
		return session;
	}

	/**
	 * Drops the target's session and stops measuring it; a target without a session is ignored.
	 */
	public void removeSession(Object target) {
		MeasureSession session = findSession(target);
		if (session != null) {
			sessions.remove(session);
			// finish() takes the session out of the polled list through removeSession(session).
			session.finish();
		}
	}

	/**
	 * Called by MeasureSession.registerView: the session is polled from now on; the monitor starts
	 * with the first one.
	 */
	protected void addSession(MeasureSession session) {
		// A session registered again is neither added twice nor starts the monitor again.
		if (activeSessions.contains(session)) {
			return;
		}
		activeSessions.add(session);
		// Size 1 after adding means the list was empty before, so the monitor starts once per busy
		// spell.
		if (activeSessions.size() == 1) {
			MonitorBase.getInstance().start();
		}
	}

	/**
	 * Called by MeasureSession.finish: the session is no longer polled; the monitor stops with the
	 * last one.
	 */
	protected void removeSession(MeasureSession session) {
		// remove gives false for a session that was not polled, so end is never called for it.
		if (activeSessions.remove(session) && activeSessions.isEmpty()) {
			MonitorBase.getInstance().end();
		}
	}

	/**
	 * Called by the monitor on every tick. A copy is walked, because an impression listener may
	 * remove sessions.
	 */
	protected void checkImpressions() {
		for (MeasureSession session : new ArrayList<>(activeSessions)) {
			session.checkImpression();
		}
	}

	@SuppressWarnings("unchecked")
	private MeasureSession findSession(Object target) {
		for (MeasureSession session : sessions) {
			// The first session whose isTarget accepts the target is returned.
			if (session.isTarget(target)) {
				return session;
			}
		}
		return null;
	}
}
