package com.welrevik.blots.lib;

/**
 * State of connection to remote server or other state of exchanging game data. This one
 * can change during gameplay
 *
 * @see GameBase
 */
public enum ConnectionStatus
{
    // not connected to server
    SERVER_DISCONNETED,
    // trying to connect to server
    SERVER_CONNECTING,
    // connected to server
    SERVER_CONNECTED,
    // reestablish server connection after failure
    SERVER_RETRIYING,    
    // non fatal error on server 
    SERVER_ERROR
}
