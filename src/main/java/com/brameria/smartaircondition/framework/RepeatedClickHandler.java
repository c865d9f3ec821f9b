package com.brameria.smartaircondition.framework;

/**
 * The type of the chat screens' repeatedClickHandler field, which they declare and never use; the
 * screens guard double taps with CommonUtil.canClickItem.
 */
public class RepeatedClickHandler {
}
