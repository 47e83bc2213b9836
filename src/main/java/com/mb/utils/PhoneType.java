package com.mb.utils;

/**
 * One phone number of a contact: the number, its ContactsContract phone type and its label.
 */
public class PhoneType {

	public String Number;
	public int Type;
	public String Label;

	public PhoneType(String number, int type, String label) {
		Number = number;
		Type = type;
		Label = label;
	}

	public String getNumber() {
		return Number;
	}

	public int getType() {
		return Type;
	}

	public String getLabel() {
		return Label;
	}
}
