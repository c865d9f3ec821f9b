package com.brameria.smartaircondition.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.network.ExecutorHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.VCard;

/**
 * IM account helpers: ids taken from JIDs, and the vCards that hold avatars, and the remarks and
 * descriptions the user keeps for friends (as fields of the user's own vCard, see
 * userNickNameField and userDescField).
 */
public class DoOpenfireUtil {

	/**
	 * The account part of a JID: "abc@host/res" gives "abc"; text without '@' is returned as it is,
	 * null gives "".
	 */
	public static String getAccountId(String jid) {
		if (jid == null) {
			return "";
		}
		int at = jid.indexOf('@');
		return at >= 0 ? jid.substring(0, at) : jid;
	}

	/**
	 * Display name of a roster entry: its name, or "" when it has none. A name that is a JID is cut
	 * to its account part.
	 */
	public static String getNickname(String name) {
		if (name == null) {
			return "";
		}
		return name.contains("@") ? getAccountId(name) : name;
	}

	/**
	 * The current user's own vCard, loaded from the server.
	 */
	public static VCard getVcard(Connection connection) throws XMPPException {
		VCard vCard = new VCard();
		vCard.load(connection);
		return vCard;
	}

	/**
	 * The avatar of user (an account id or a JID) from the user's vCard; null when there is no
	 * connection, no vCard or no picture.
	 */
	public static Drawable getUserImage(Connection connection, String user) {
		Bitmap bitmap = getUserBitmap(connection, user);
		return bitmap == null ? null : new BitmapDrawable(SoftApplication.softApplication.getResources(), bitmap);
	}

	/** The picture of user's vCard, as getUserImage reads it; null when there is none. */
	public static Bitmap getUserBitmap(Connection connection, String user) {
		if (connection == null || StringUtil.isNullOrEmpty(user)) {
			return null;
		}
		try {
			String jid = user.contains("@") ? user : user + "@" + connection.getServiceName();
			VCard vCard = new VCard();
			vCard.load(connection, jid);
			byte[] avatar = vCard.getAvatar();
			if (avatar == null || avatar.length == 0) {
				return null;
			}
			return BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		} catch (Exception e) {
			LogUtil.log("getUserImage " + user + ": " + e);
		}
		return null;
	}

	/**
	 * Makes the picture file the current user's avatar.
	 */
	public static void changeImage(Connection connection, File file) throws XMPPException, IOException {
		byte[] bytes = readFile(file);
		VCard vCard = new VCard();
		try {
			vCard.load(connection);
		} catch (XMPPException e) {
			if (!isNoVcard(e)) {
				throw e;
			}
			// no vCard stored yet: a new one is saved
			LogUtil.log("changeImage: no vCard yet, " + e);
		}
		vCard.setAvatar(bytes, "image/jpeg");
		vCard.save(connection);
	}

	/**
	 * Stores the remark and description the user keeps for friendId in the user's own vCard. It
	 * talks to the server on a thread of its own; failures are only logged.
	 */
	public static void saveFriendVcard(final Connection connection, final String friendId, final String remark,
			final String desc) {
		if (connection == null || StringUtil.isNullOrEmpty(friendId)) {
			return;
		}
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					VCard vCard = new VCard();
					try {
						vCard.load(connection);
					} catch (XMPPException e) {
						if (!isNoVcard(e)) {
							throw e;
						}
						LogUtil.log("saveFriendVcard: no vCard yet, " + e);
					}
					vCard.setField(userNickNameField(friendId), remark == null ? "" : remark);
					vCard.setField(userDescField(friendId), desc == null ? "" : desc);
					vCard.save(connection);
				} catch (Exception e) {
					LogUtil.log("saveFriendVcard " + friendId + ": " + e);
				}
			}
		});
	}

	/**
	 * vCard field holding the remark (nickname) kept for friendId, e.g. "USERNICKNAME_13800000000".
	 */
	public static String userNickNameField(String friendId) {
		return "USERNICKNAME_" + fieldSafe(friendId);
	}

	/**
	 * vCard field holding the description kept for friendId, e.g. "USERDESC_13800000000".
	 */
	public static String userDescField(String friendId) {
		return "USERDESC_" + fieldSafe(friendId);
	}

	// true when the server answered that no vCard is stored yet
	private static boolean isNoVcard(XMPPException e) {
		XMPPError error = e.getXMPPError();
		return error != null && XMPPError.Condition.item_not_found.toString().equals(error.getCondition());
	}

	// an XML element name may hold letters, digits, '_', '-' and '.'
	private static String fieldSafe(String id) {
		return id.replaceAll("[^A-Za-z0-9_.\\-]", "_");
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return CommonUtil.readBytes(in);
		} finally {
			in.close();
		}
	}
}
