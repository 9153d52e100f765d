// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// Ein bereits erledigter Auftrag: das Ergebnis geht auf dem Hauptthread an den Listener.
public class Task<T> {
	private final T result;

	public Task(T result) { this.result = result; }

	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
		return this;
	}
}
