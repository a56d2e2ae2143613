/*
 * Tracks whether a fragment is visible in its container and how long it has been visible, using
 * onBecomeVisible and onBecomeHidden to mark the start and end. While visible, onResume and
 * onPause pause and restart the timer, so background time is not counted. Subclasses override the
 * empty hooks (onVisible, onLeave, onRequestSucceeded, onRequestFailed). Requests post their
 * results to the shared handler, which reaches the fragment only through a weak reference.
 */
package com.elvevik.gou.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.MessageHandler;
import com.fenvolin.net.handler.RequestException;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment implements WebviewActions {

	private boolean loaded = false;
	/**
	 * Visible time in milliseconds from earlier resume-to-pause spans. It does not include the
	 * running span.
	 */
	private long accumulatedTime = 0;
	/**
	 * Start of the current running span in milliseconds. 0 means the timer is paused or the
	 * fragment is hidden.
	 */
	private long resumeTime = 0;
	private long startTime = 0;

	protected static final Logger LOG = LoggerFactory.getLogger("elvevik");

	protected Handler handler = new WeakFragmentHandler(this);

	public void onLeave() {
	}

	@Override
	public void onBecomeVisible() {
		// Only a change from hidden to visible resets the timer, so repeated calls while visible
		// are ignored. onVisible only runs while the fragment has an activity.
		if (!isLoaded()) {
			setLoaded(true);
			accumulatedTime = 0;
			startTime = System.currentTimeMillis();
			resumeTime = System.currentTimeMillis();
			if (getActivity() != null) {
				onVisible();
			}
		}
	}

	@Override
	public void onBecomeHidden() {
		if (isLoaded()) {
			setLoaded(false);
			onLeave();
			startTime = 0;
			resumeTime = 0;
			accumulatedTime = 0;
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	protected android.support.v4.content.LocalBroadcastManager getImageLoader() {
		return ElveVikApplication
				.getLocalBroadcastManager();
	}

	@Override
	public void onReload() {
	}

	public long getStartTime() {
		return startTime;
	}

	public void onReset() {
	}

	public long getDuration() {
		// Includes the running span when one is open. For example, with 3000 ms accumulated and a
		// resume 2000 ms ago the result is 5000, and after a pause it is just accumulatedTime.
		if (resumeTime == 0) {
			return accumulatedTime;
		}
		return accumulatedTime + (System.currentTimeMillis() - resumeTime);
	}

	public void onVisible() {
	}

	public boolean handleKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onRequestFailed(int requestCode, RequestException error) {
	}

	protected void onRequestSucceeded(int requestCode, Object data) {
	}

	public void addAccumulatedTime(long deltaTime) {
		accumulatedTime += deltaTime;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoaded()) {
			resumeTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isLoaded()) {
			accumulatedTime = accumulatedTime
					+ (System.currentTimeMillis() - resumeTime);
			resumeTime = 0;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fragment destroyed while visible still gets onBecomeHidden, and therefore onLeave.
		if (loaded) {
			onBecomeHidden();
		}
	}

	// Delivers request results only while the fragment is still attached to a live activity
	private static class WeakFragmentHandler extends MessageHandler {
		/**
		 * The weak reference keeps pending messages from holding the fragment in memory. Each
		 * callback reads it again and drops the result once the fragment is collected.
		 */
		private WeakReference<BaseFragment> ref;

		public WeakFragmentHandler(BaseFragment fragment) {
			ref = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		protected void onSuccess(int requestCode, Object obj) {
			if (ref.get() != null && ref.get().getActivity()!=null&&!ref.get().getActivity().isFinishing()&& !ref.get().isDetached()) {
				ref.get().onRequestSucceeded(requestCode, obj);
			}
		}
		@Override
		protected void onFailure(int requestCode, RequestException e) {
			if (ref.get() != null && ref.get().getActivity()!=null&&!ref.get().getActivity().isFinishing()&& !ref.get().isDetached()) {
				ref.get().onRequestFailed(requestCode, e);
			}
		}
	}
}
