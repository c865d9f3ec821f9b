package com.brameria.smartaircondition.groupchat.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Reads a user's avatar from the vCard on the IM server. Blocking: call it off the UI thread.
 */
final class VCardAvatar {

	private VCardAvatar() {
	}

	/** The avatar of jid, or null when there is no connection, no vCard or no photo in it. */
	static Drawable load(XMPPConnection connection, String jid, Resources resources) {
		if (connection == null || !connection.isAuthenticated() || jid == null) {
			return null;
		}
		try {
			VCard vCard = new VCard();
			vCard.load(connection, jid);
			byte[] avatar = vCard.getAvatar();
			if (avatar == null || avatar.length == 0) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
			return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
		} catch (Exception e) {
			// no vCard or no answer: the default picture stays
			return null;
		}
	}
}
