package com.bradetec.util.msgutil.impl;

/**
 * The kinds of message a schema names in its message element.
 */
public enum MessageType {
	TEXT_MESSAGE,
	XML_MESSAGE,
	MULTI_PART_MESSAGE
}
