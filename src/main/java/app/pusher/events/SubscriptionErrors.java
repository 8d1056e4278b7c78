package app.pusher.events;

import com.pusher.client.channel.SubscriptionEventListener;

/**
 * Holds only static methods; being final, it cannot be subclassed.
 */
public final class SubscriptionErrors {
	/**
	 * Does nothing; the error is not passed on to the listener.
	 */
	public static void reportError(SubscriptionEventListener listener,
			String message, Exception maybeCausedByEvent) {
	}
}
