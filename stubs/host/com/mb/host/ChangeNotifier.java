package com.mb.host;

/*
 * Stands in for the phone's content-change delivery, as the two provider stand-ins use it. Robolectric's
 * ContentResolver.notifyChange reaches observers of the URI itself and of its ancestors (those that
 * asked for descendants); on the phone, observers registered on URIs below the changed one hear of it
 * too (a cursor on contacts/group/Friends when contacts change). notifyTree does both.
 */

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

final class ChangeNotifier {

	private ChangeNotifier() {
	}

	static void notifyTree(Context context, Uri changed) {
		context.getContentResolver().notifyChange(changed, null);
		String path = changed.getPath() == null ? "" : changed.getPath();
		String below = path.endsWith("/") ? path : path + "/";
		List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
		for (Object entry : entries) {
			Uri registered = ReflectionHelpers.getField(entry, "uri");
			ContentObserver observer = ReflectionHelpers.getField(entry, "observer");
			String registeredPath = registered.getPath() == null ? "" : registered.getPath();
			if (changed.getAuthority().equals(registered.getAuthority()) && registeredPath.startsWith(below)) {
				observer.dispatchChange(false, changed);
			}
		}
	}
}
