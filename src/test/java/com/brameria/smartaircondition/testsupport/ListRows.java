package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;

/** What a screen's list shows: the texts of a chat list, the row that shows a text. */
public final class ListRows {

	private ListRows() {
	}

	/** The messages a chat list shows, oldest first (none before it has an adapter). */
	public static List<ChatMsgEntity> entities(ListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? new ArrayList<ChatMsgEntity>()
				: new ArrayList<ChatMsgEntity>(((ChatMsgAdapter) adapter).getChatMsgEntityList());
	}

	/** The texts of the messages a chat list shows, oldest first. */
	public static List<String> messages(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (ChatMsgEntity e : entities(list)) {
			texts.add(e.getText());
		}
		return texts;
	}

	/** Whether one of the chat list's messages contains the text. */
	public static boolean shows(ListView list, String text) {
		for (String t : messages(list)) {
			if (t != null && t.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of the list that shows the text (laid out as on screen), or null. */
	public static View row(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (holds(child, text)) {
				return child;
			}
		}
		return null;
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView) {
			return text.contentEquals(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (holds(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
