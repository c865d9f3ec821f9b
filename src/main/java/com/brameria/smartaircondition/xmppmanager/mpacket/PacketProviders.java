package com.brameria.smartaircondition.xmppmanager.mpacket;

import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.groupchat.util.InviteMsgProvider;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Teaches Smack the app's own packets, so their answers arrive as IMUseridPacket and GetUCgroups.
 */
public class PacketProviders {

	/** Call once before the first connection; calling again does no harm. */
	public static void register() {
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider(IMUseridProvider.ELEMENT_NAME, IMUseridProvider.NAMESPACE, new IMUseridProvider());
		pm.addIQProvider(GetUCgroups.ELEMENT_NAME, GetUCgroups.NAMESPACE, new GetUCgroups.Provider());
		pm.addExtensionProvider(InviteMsgProvider.ELEMENT_NAME, InviteMsgProvider.NAMESPACE, new InviteMsgProvider());
	}
}
