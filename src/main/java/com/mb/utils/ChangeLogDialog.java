/*
 * show builds a dialog whose message is the plain text from readChangeLog. readChangeLog walks the
 * changelog XML with a pull parser: a release tag opens a block with its version attribute on its
 * own line, and each change tag adds a bullet line under it.
 */
package com.mb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.XmlResourceParser;

import com.mb.swipedial.donate.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows the changes of each release listed in res/xml/changelog.xml, newest first, in a dialog
 * with a close button.
 */
public class ChangeLogDialog {

	private final Activity mActivity;

	public ChangeLogDialog(Activity activity) {
		mActivity = activity;
	}

	public void show() {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.title_changelog)
				.setMessage(readChangeLog())
				.setPositiveButton(R.string.changelog_close, null)
				.show();
	}

	private String readChangeLog() {
		StringBuilder text = new StringBuilder();
		XmlResourceParser parser = mActivity.getResources().getXml(R.xml.changelog);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "release".equals(parser.getName())) {
					// A blank line separates releases, but none comes before the first.
					if (text.length() > 0) {
						text.append('\n');
					}
					text.append(parser.getAttributeValue(null, "version")).append('\n');
				} else if (event == XmlPullParser.START_TAG && "change".equals(parser.getName())) {
					// nextText leaves the parser on the change's end tag, so the next() below
					// moves past it.
					text.append("• ").append(parser.nextText()).append('\n');
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// A parse failure stops reading, and the text gathered so far is still shown.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		return text.toString();
	}
}
