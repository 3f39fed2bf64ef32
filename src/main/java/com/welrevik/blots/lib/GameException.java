/*
 * Runtime error that carries a numeric code and a message. When no message or an empty one is
 * given, a fixed text for the code is used instead, and getMessage puts the code in front of the
 * message.
 */
package com.welrevik.blots.lib;

public final class GameException extends RuntimeException
{

    /**
     * Error will be used for return code 
     */
    public static final int ERROR_ILLEGAL_ARGUMENT = 1001;
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_GAME_NOT_FOUND = 2001;
    public static final int ERROR_PLAYER_NOT_FOUND = 2002;
    public static final int ERROR_ILLEGAL_PLAYER_INDEX = 2003;
    public static final int ERROR_UNPARSABLE_DATA = 2004;
    public static final int ERROR_ILLEGAL_STATE = 2006;
    public static final int ERROR_ILLEGAL_FIELD = 2007;
    public static final int ERROR_JOIN_NO_SLOTS = 2008;
    public static final int ERROR_ILLEGAL_PARAMETER = 3001;
    public static final int ERROR_SERVER_NOT_AVAILABLE = 3002;
    public static final int ERROR_NOT_SYNC = 3003;
    
    
    /**
     * Public and mutable; it starts at ERROR_UNKNOWN, but every constructor overwrites it through
     * setError.
     */
    public int errorCode = ERROR_UNKNOWN;
    public String message;

    
    public GameException() 
    {
    	setError(ERROR_UNKNOWN, null);
    }
    
    public GameException(int code)
    {
    	setError(code, null);
    }

    public GameException(int code, String message)
    {
    	setError(code, message);
    }

	/**
	 * Example: new GameException(2007) stores the message "Game field is not valid", so getMessage
	 * returns "2007: Game field is not valid".
	 */
	private void setError(int code, String message) {
		errorCode = code;
    	if(message == null || message.length() <= 0)
    	{
    		this.message = describeError(code);
    	}
    	else
    	{
        	this.message = message;
    	}
	}

    /**
     * Codes with no case, such as ERROR_UNKNOWN (1000), fall through to the default text.
     */
    private static String describeError(int errorCode)
    {
        String text;
        
    	switch(errorCode)
        {
	        case ERROR_ILLEGAL_ARGUMENT:
	            text = "Illegal argument";
	        break;
	        case ERROR_ILLEGAL_FIELD:
	            text = "Game field is not valid";
	        break; 
	        case ERROR_GAME_NOT_FOUND:
	            text = "Game not found";
	        break;
	        case ERROR_PLAYER_NOT_FOUND:
	            text = "Player not found";
	        break;
	        case ERROR_ILLEGAL_PLAYER_INDEX:
	            text = "Invalid player's index";
	        break;
	        case ERROR_UNPARSABLE_DATA:
	            text = "Cannot parse data";
	        break;
	        case ERROR_ILLEGAL_STATE:
	            text = "Action is not allowed at this state";
	        break;
	        case ERROR_JOIN_NO_SLOTS:
	            text = "Cannot join game";
	        break;
	        case ERROR_ILLEGAL_PARAMETER:
	            text = "Illegal parameter's value";
	        break;
	        case ERROR_NOT_SYNC:
	            text = "Game desynchronized";
	        break;
	        case ERROR_SERVER_NOT_AVAILABLE:
	            text = "Server is not availble at the moment";
	        break;
	        default:
	        	text = "Unknwon error";
        }
    	return text;
    }

	/**
	 * Built from the public fields on each call, so changes made to errorCode or message after
	 * construction show up here.
	 */
	@Override
	public final String getMessage() {
    	return errorCode + ": " + message;
	}

	/** false for errors in the 3000 range */
	public final boolean isRecoverable() {
		// Only codes 3000 to 3999 give false, which covers ERROR_ILLEGAL_PARAMETER (3001),
		// ERROR_SERVER_NOT_AVAILABLE (3002) and ERROR_NOT_SYNC (3003); ERROR_ILLEGAL_STATE (2006)
		// and ERROR_UNKNOWN (1000) give true.
		return errorCode < 3000 || errorCode >= 4000;
	}
}
