/*
 * Holds one recent-calls row as the reading code builds it and RecientListAdapter draws it. The
 * constructor sets every field; afterwards only callType1, callType2, the group count and the call
 * log id list can change.
 */
package com.mb.recients;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One row of the recent calls list: the newest call of a run of consecutive calls from one
 * number, the types of the calls that follow it, and the call log ids of every call in the run.
 */
public class RecientStock {

	private String lookupKey;
	private Uri photoUri;
	private long photoID;
	private String name;
	private String number;
	private String numberE164;
	private String contactID;
	private int duration;
	private long date;
	private int numberType;
	private String numberLabel;
	/**
	 * Calls in the run besides this one: 2 here is shown as "(3)", and 0 means a single call.
	 */
	private int numberOfCallsInGroup;
	/**
	 * Call log type constants, or the voicemail type, one per icon slot; 0 means the slot is empty
	 * and its icon is hidden.
	 */
	private int callType0, callType1, callType2, callType3, callType4;
	/**
	 * Final and created empty; getCallLogIDs returns this same list, so ids added through either
	 * path belong to the row.
	 */
	private final ArrayList<String> callLogIDs = new ArrayList<String>();

	public RecientStock(String lookupKey, Uri photoUri, long photoID, String name, String number,
			String numberE164, String contactID, int duration, long date, int numberType,
			String numberLabel, int numberOfCallsInGroup, int callType0, int callType1,
			int callType2, int callType3, int callType4) {
		this.lookupKey = lookupKey;
		this.photoUri = photoUri;
		this.photoID = photoID;
		this.name = name;
		this.number = number;
		this.numberE164 = numberE164;
		this.contactID = contactID;
		this.duration = duration;
		this.date = date;
		this.numberType = numberType;
		this.numberLabel = numberLabel;
		this.numberOfCallsInGroup = numberOfCallsInGroup;
		this.callType0 = callType0;
		this.callType1 = callType1;
		this.callType2 = callType2;
		this.callType3 = callType3;
		this.callType4 = callType4;
	}

	/**
	 * Only the second and third call types have setters; slots 0, 3 and 4 stay as constructed.
	 */
	public void setCallType1(int type) { callType1 = type; }
	public void setCallType2(int type) { callType2 = type; }
	public void setNumberOfCallsInGroup(int count) { numberOfCallsInGroup = count; }
	public void addCallLogID(String id) { callLogIDs.add(id); }

	public String getLookupKey() { return lookupKey; }
	public Uri getPhotoUri() { return photoUri; }
	public long getPhotoID() { return photoID; }
	public String getName() { return name; }
	public String getNumber() { return number; }
	public String getNumberE164() { return numberE164; }
	public String getContactID() { return contactID; }
	public int getDuration() { return duration; }
	public long getDate() { return date; }
	public int getNumberType() { return numberType; }
	public String getNumberLabel() { return numberLabel; }
	public int getNumberOfCallsInGroup() { return numberOfCallsInGroup; }
	public int getCallType0() { return callType0; }
	public int getCallType1() { return callType1; }
	public int getCallType2() { return callType2; }
	public int getCallType3() { return callType3; }
	public int getCallType4() { return callType4; }
	public ArrayList<String> getCallLogIDs() { return callLogIDs; }
}
