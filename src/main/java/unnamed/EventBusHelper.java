package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own small event bus (getDefault and getBus are one bus). register finds the public
 * one-argument methods marked with unnamed.Subscribe or unnamed.EventSubscriber; post calls each
 * registered method whose argument type fits the object. threadMode MAIN calls it on the main
 * thread (directly when posted there, else through the main looper), MAIN_ORDERED always through
 * the main looper, BACKGROUND and ASYNC on the background executor, POSTING on the posting thread.
 */
public class EventBusHelper {

	private static final EventBusHelper bus = new EventBusHelper();

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBusHelper getDefault() {
		return bus;
	}

	public static EventBusHelper getBus() {
		return bus;
	}

	public synchronized void register(Object subscriber) {
		for (Method method : subscriber.getClass().getMethods()) {
			ThreadMode mode = threadModeOf(method);
			if (mode == null || method.getParameterTypes().length != 1) {
				continue;
			}
			Subscription s = new Subscription(subscriber, method, mode);
			if (!subscriptions.contains(s)) {
				subscriptions.add(s);
			}
		}
	}

	public synchronized void unregister(Object subscriber) {
		for (int i = subscriptions.size() - 1; i >= 0; i--) {
			if (subscriptions.get(i).subscriber == subscriber) {
				subscriptions.remove(i);
			}
		}
	}

	public void post(final Object event) {
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (this) {
			for (Subscription s : subscriptions) {
				if (s.method.getParameterTypes()[0].isInstance(event)) {
					targets.add(s);
				}
			}
		}
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Subscription s : targets) {
			Runnable call = new Runnable() {
				@Override
				public void run() {
					s.invoke(event);
				}
			};
			switch (s.mode) {
			case MAIN:
				if (onMain) {
					call.run();
				} else {
					mainHandler.post(call);
				}
				break;
			case MAIN_ORDERED:
				mainHandler.post(call);
				break;
			case BACKGROUND:
				if (onMain) {
					BackgroundExecutor.getInstance().execute(call);
				} else {
					call.run();
				}
				break;
			case ASYNC:
				BackgroundExecutor.getInstance().execute(call);
				break;
			default:
				call.run();
			}
		}
	}

	private static ThreadMode threadModeOf(Method method) {
		Subscribe subscribe = method.getAnnotation(Subscribe.class);
		if (subscribe != null) {
			return subscribe.threadMode();
		}
		EventSubscriber eventSubscriber = method.getAnnotation(EventSubscriber.class);
		return eventSubscriber != null ? eventSubscriber.threadMode() : null;
	}

	private class Subscription {
		final Object subscriber;
		final Method method;
		final ThreadMode mode;

		Subscription(Object subscriber, Method method, ThreadMode mode) {
			this.subscriber = subscriber;
			this.method = method;
			this.mode = mode;
		}

		void invoke(Object event) {
			synchronized (EventBusHelper.this) {
				// Skips a delivery posted before its subscriber unregistered.
				if (!subscriptions.contains(this)) {
					return;
				}
			}
			try {
				method.invoke(subscriber, event);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Subscription)) {
				return false;
			}
			Subscription other = (Subscription) o;
			return other.subscriber == subscriber && other.method.equals(method);
		}

		@Override
		public int hashCode() {
			return method.hashCode();
		}
	}
}
