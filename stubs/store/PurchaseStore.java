package store;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the app store's in-app billing, which is not available here. Every purchase request
 * is answered "unpaid", later on the main looper. Nothing in the app makes it answer "paid"; only a
 * test's own call to setPaidForTest can.
 */
public class PurchaseStore {

	public interface OnPurchaseListener {
		void onPurchaseFinished(boolean paid);
	}

	private static boolean paidForTest = false;

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static void requestPurchase(final OnPurchaseListener listener) {
		final boolean paid = paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(paid);
			}
		});
	}
}
