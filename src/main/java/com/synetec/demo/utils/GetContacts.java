/*
 * Reads the device contacts through the contacts content provider, sorted by display name in
 * locale order, and returns their display names as a list. For each contact row, a second query
 * reads that contact's phone rows by contact id before the name is added.
 */
package com.synetec.demo.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class GetContacts {
	private Activity activity;
	public List<String> contacts;

	public GetContacts (Activity activity) {
		this.activity = activity;
	}

	public List<String> getAllContact() {
		// A new list is built on every call and also stored in the public field, so a list
		// returned by an earlier call is not changed by later calls.
		contacts = new ArrayList<String>();
		Cursor cur = activity.getContentResolver().query( // 获取手机联系人
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				ContactsContract.Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
		ContentResolver cr = activity.getContentResolver();
		while (cur.moveToNext()) {
			int nameIdx = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME); // 获取姓名索引
			String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); // 获取id
			// 获取联系人姓名
			String disPlayName = cur.getString(nameIdx);
			// 查看该用户所有的电话号码
			Cursor phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);
			while (phones.moveToNext()) {
				phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			// Each per-contact phone cursor is closed before moving to the next contact, so only
			// one phone cursor is open at a time during the walk.
			phones.close();
			contacts.add(disPlayName);
		}
		cur.close();
		return contacts;
	}
}
