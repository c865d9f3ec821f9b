package com.brameria.smartaircondition.chat.bean;

/**
 * One face of a face panel: its picture, the code that stands for it in a message text (e.g.
 * "[f01]") and its words (a device face's words are what it tells the device).
 */
public class ChatEmoji {

	private int id;
	private String character;
	private String faceName;

	public ChatEmoji(int id, String character, String faceName) {
		this.id = id;
		this.character = character;
		this.faceName = faceName;
	}

	/** drawable resource of the face */
	public int getId() {
		return id;
	}

	/** code of the face in a message text; empty for the delete key */
	public String getCharacter() {
		return character;
	}

	public String getFaceName() {
		return faceName;
	}
}
