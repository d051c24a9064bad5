package com.synetec.demo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.android.controller.ContentProviderController;

/**
 * The phone's address book for a test: each contact is {name, phone, email}, any of them null, with
 * ids from 1. Answers the Contacts, Phone and Email queries that the app makes.
 */
public class FakeContacts extends ContentProvider {
	private final String[][] contacts;

	private FakeContacts(String[][] contacts) {
		this.contacts = contacts;
	}

	/** Registers these contacts for the authority "com.android.contacts". */
	public static void install(String[]... contacts) {
		ContentProviderController.of(new FakeContacts(contacts)).create(ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name" });
			for (int i = 0; i < contacts.length; i++) {
				cursor.addRow(new Object[] { i + 1, contacts[i][0] });
			}
			return cursor;
		}
		// Phone or Email rows of one contact: selection "contact_id = <id>"; both keep it in data1
		String[] contact = contacts[Integer.parseInt(selection.replaceAll("\\D", "")) - 1];
		String value = contact[uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? 1 : 2];
		MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
		if (value != null) {
			cursor.addRow(new Object[] { value });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
