/*
 * Checked exception type with only an empty and a message constructor, both passing straight to
 * Exception.
 */
package com.galdarix.uhome.ukong.exception;

public class ConnectFailedException extends Exception {

	
	private static final long serialVersionUID = 207232003029493323L;

public ConnectFailedException(){
	super();
}
public ConnectFailedException(String exception) {
        super(exception);
    }

}
