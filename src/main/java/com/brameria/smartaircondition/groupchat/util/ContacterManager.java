package com.brameria.smartaircondition.groupchat.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the answers to group queries (QueryUCGroup) leave behind, shared by the whole app. The
 * packet reader thread writes these, so each is synchronized.
 */
public class ContacterManager {

	/** Group jid to group name. */
	public static final Map<String, String> RoomNameList = Collections.synchronizedMap(new HashMap<String, String>());
	/** Jids of the groups the user belongs to, in the order the server listed them. */
	public static final List<String> dowmloadNewRoomJidList = Collections.synchronizedList(new ArrayList<String>());
	/** Group jid to its message setting (GroupMsg). */
	public static final Map<String, String> dowmloadNewRoomJidMsgStyleList = Collections
			.synchronizedMap(new HashMap<String, String>());
	/** Jids of the members of the group last asked for. */
	public static final List<String> WEBucUserJidList = Collections.synchronizedList(new ArrayList<String>());
}
