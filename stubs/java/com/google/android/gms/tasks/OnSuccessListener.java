// Stand-in for Google Play services, used because no Play services app and no map servers exist here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
