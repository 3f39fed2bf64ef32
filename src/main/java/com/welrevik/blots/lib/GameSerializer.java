/*
 * Converts a game to and from a binary record and decodes a stream of event commands. write emits
 * version 9, the sizes, a status code, the turn fields, a fixed number of move-history slots, each
 * cell and the chat log. read checks the same header against the target game, fills the game's own
 * arrays in place and returns the turn fields as a GameState. Both lock on the game object, the
 * monitor its synchronized methods use.
 */
package com.welrevik.blots.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public final class GameSerializer
{
    /**
     * Returns false on an IOException instead of throwing, and the stream may then hold a partial
     * record; the stream is flushed but not closed.
     */
    public static boolean write(GameBase game, OutputStream os)
    {
    	DataOutputStream dos = new DataOutputStream(os);
        synchronized(game)
        {
            try
            {
                dos.writeInt(9);
        
                // game information
                int totalCount = game.getCountTotal();
                byte[] cellTypes = game.getCellTypes();
                byte[] cellOwners = game.getCellOwners();
                // read only compares these three ints, so a record can only be read into a game
                // built with the same cell count, player count and turns per player.
                dos.writeInt(totalCount);
                dos.writeInt(game.getPlayerCount());
                dos.writeInt(game.getTurnsPerPlayer());
                
                // game state
                GameStatus status = game.getStatus() ;
                int data = -1;
                // The codes are fixed here rather than taken from the enum order (WAITING_IN_LOBBY
                // is declared second but written as 4), and parseStatus must mirror them.
                switch(status)
                {
                    case INITIALIZING:
                        data = 0;
                    break;
                    case WAITING:
                        data = 1;
                    break;
                    case INPROGRESS:
                        data = 2;
                    break;
                    case FINISHED:
                        data = 3;
                    break;
                    case WAITING_IN_LOBBY:
                        data = 4;
                    break;
                    case FATAL_ERROR:
                        data = 5;
                    break;
                } 
                dos.writeByte(data);
                dos.writeByte(game.getCurrentPlayerIndex());
                dos.writeInt(game.getMoveIndex());
                dos.writeByte(game.getMovesLeft());
                
                // move history
                Move[] moveHistory = game.getMoveHistory();
                // Exactly getTurnsPerPlayer slots are written whatever the array length; a null
                // slot or one past the array becomes the short -1, which read treats as empty.
                int movesTotal = game.getTurnsPerPlayer();
                for(int i = 0; i < movesTotal; i++)
                {
                	Move avMove = null;
                	if(i < moveHistory.length) {avMove = moveHistory[i];}
                	if(avMove == null)
                	{
                        dos.writeShort(-1);
                	}
                	else
                	{
                		dos.writeShort(avMove.cell);
                        dos.writeByte(avMove.previousOwner);
                        dos.writeByte(avMove.previousType);
                        MoveType type = avMove.type;
                        int value = -1;
                        // Move types are written as CAPTURE 0, CLAIM 1 and UNDO 2, which
                        // parseMoveType mirrors.
                        switch(type)
                        {
                            case CLAIM:
                                value = 1;
                            break;
                            case CAPTURE:
                                value = 0;
                            break;
                            case UNDO:
                                value = 2;
                            break;
                        }						
                        dos.writeByte(value);
                	}
                }
            
				// cell states
	            for(int i = 0; i < totalCount; i++)
	            {
	                dos.writeByte(cellTypes[i]);
	                // The owner byte is written only for a non-empty cell: an empty cell takes one
	                // byte, and a CLOP cell owned by player 2 takes two (1, 2).
	                if(cellTypes[i] != GameBase.CELL_EMPTY)
	                {
	                    dos.writeByte(cellOwners[i]);
	                }
	            }

	            // chat data
	            Vector chatLog = game.getChatLog();
	            int countChat = chatLog.size();
	            dos.writeInt(countChat);
	            for(int i = 0; i < countChat; i++)
	            {
	            	// Each entry is cast to ChatMessage; an entry of another type throws
	            	// ClassCastException, which this method does not catch.
	            	ChatMessage message = (ChatMessage) chatLog.get(i);
	            	dos.writeByte(message.playerIndex);
	            	dos.writeUTF(message.text);
	            }
	            
				// done
	            dos.flush();
	            return true;
            } 
            catch (IOException e) 
            {
				return false;
            }
        }
    }

    /** Returns state of the game. */
    public static GameState read(GameBase game, InputStream is) throws IOException
    {
    	// Fields are read in exactly the order write produces them, so a change on one side must
    	// be matched on the other. IOExceptions propagate, and format errors throw GameException
    	// with ERROR_UNPARSABLE_DATA.
    	DataInputStream dis = new DataInputStream(is);
        synchronized(game)
        {
        	// state of the game
            GameState state = new GameState();
            // The header checks throw before the game is touched; a failure later, during the
            // history or the cells, leaves the game partly overwritten.
            if(dis.readInt() != 9)
            {
                throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Version mismatch");
            }
            int totalCount = game.getCountTotal();
            if(dis.readInt() != totalCount)
            {
                throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Invalid size of stream");
            }
            if(dis.readInt() != game.getPlayerCount())
            {
                throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Invalid stream");
            }
            if(dis.readInt() != game.getTurnsPerPlayer())
            {
                throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Invalid stream");
            }
            
            // game state
            int data = dis.readByte();
            GameStatus status = parseStatus(data);
            // Status, current player, move index and moves left go only into the returned
            // GameState and are left for the caller to apply.
            state.status = status;
            state.currentPlayer = dis.readByte();
            state.moveIndex = dis.readInt();
            state.movesLeft = dis.readByte();
            
            // move history
            byte[] cellTypes = game.getCellTypes();
            byte[] cellOwners = game.getCellOwners();
            Move[] moveHistory = game.getMoveHistory();
            int movesTotal = game.getTurnsPerPlayer();
            for(int i = 0; i < movesTotal; i++)
            {
            	Move avMove = null;
            	// A negative short marks an empty slot and no further bytes are read for it.
            	// Otherwise three bytes follow (owner, type, move type). Slots past the game's
            	// array are still read, which keeps the stream aligned.
            	short index = dis.readShort();
            	if(index >= 0) {
            		avMove = new Move();
                    avMove.cell = index;
                    avMove.previousOwner = dis.readByte();
            		avMove.previousType = dis.readByte();
            		avMove.type = parseMoveType(dis.readByte());	            		
            	}
        		if(i < moveHistory.length) {
        			moveHistory[i] = avMove;
        		}
            }

            // note: we assume all linked arrays have same size.
            for(int i = 0; i < totalCount; i++)
            {
                int type = dis.readByte();
                int owner = 0;
                if(type != GameBase.CELL_EMPTY)
                {
                    owner = dis.readByte();
                }
                cellOwners[i] = (byte) owner;
                cellTypes[i] = (byte) type;
            }
            
            // chat log
            Vector chatLog = game.getChatLog();
            // The log is cleared first, so afterwards it holds exactly the messages from the
            // stream.
            chatLog.clear();
            int countChat = dis.readInt();
            for(int i = 0; i < countChat; i++)
            {
            	int playerIndex = dis.readByte();
            	String text = dis.readUTF();
            	ChatMessage message = new ChatMessage();
            	message.playerIndex = playerIndex;
            	message.text = text;
            	chatLog.add(message);
            }
			return state;
        }
    }

    /**
     * Returns the exception that ended the loop, or null if a callback returned false or the
     * thread was interrupted. The end of the stream arrives as an EOFException from readByte and
     * is returned like any other error.
     */
    public static Exception readEvents(InputStream is, GameEventListener listener)
    {
    	System.out.println(new Date().toString() + " readEvents enter.");
    	final DataInputStream dis = new DataInputStream(is);
    	Exception error = null;
    	try
        {
        	boolean done;
        	do 
        	{
            	System.out.println(new Date().toString() + " wait for event." );
            	int command = dis.readByte();
            	// Checked only after a command byte has been read, so that command's payload is
            	// left unread; Thread.interrupted also clears the flag.
            	if(Thread.interrupted()) {break;}
            	// done really means continue: a callback that returns true keeps the loop running,
            	// and command 1 keeps the default true.
            	done = true;
            	switch(command)
            	{
            		// Command 1 has one payload byte, which is skipped, and no callback runs.
            		case 1:
            			// value is read and ignored
            			dis.readByte();
            			break;
            		case 2:
            			GameStatus status = parseStatus(dis.readByte());
            			done = listener.onStatusChanged(status);
                		break;
            		case 3:
            			done = listener.onSync();
                		break;
            		case 4:
                		int playerIndex = dis.readByte();
                		int moveIndex = dis.readInt();
                		int movesLeft = dis.readByte();
                		done = listener.onTurnStarted((byte) playerIndex, moveIndex, (byte) movesLeft);
                		break;
            		// Layout: player byte, move index int, cell short, move type byte, moves left
            		// byte; the move type uses the codes from write.
            		case 5:
                		playerIndex = dis.readByte();
                		moveIndex = dis.readInt();
                		int cell = dis.readShort();
                		int moveType = dis.readByte();
                		movesLeft = dis.readByte();
                		done = listener.onMove((byte) playerIndex, moveIndex, (short) cell, parseMoveType(moveType), (byte) movesLeft);
                		break;
            		case 6:
                		playerIndex = dis.readByte();
                		done = listener.onGameFinished((byte) playerIndex);
                		break;
            		case 7:
                		playerIndex = dis.readByte();
                		String text = dis.readUTF();
                		done = listener.onChat((byte) playerIndex, text);
                		break;
            		default:
                    // The catch below turns this into the returned error instead of letting it
                    // propagate.
                    throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Unknown command " + command);
            	}
        	} while(done);
        } 
        catch (Exception e) 
        {
			error = e;
			e.printStackTrace();
        }
    	System.out.println(new Date().toString() + " readEvents exit.");
    	return error;
    }

	/**
	 * Inverse of the move type codes in write; any other value throws ERROR_UNPARSABLE_DATA.
	 */
	private static MoveType parseMoveType(int moveType) {
		MoveType type;
		switch(moveType)
		{
		    case 0:
		        type = MoveType.CAPTURE;
		    break;
		    case 1:
		        type = MoveType.CLAIM;
		    break;
		    case 2:
		        type = MoveType.UNDO;
		    break;
		    default:
        		throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Unknown move type " + moveType);
		}
		return type;
	}

	/**
	 * Inverse of the status codes in write; for example, byte 4 gives WAITING_IN_LOBBY and byte 6
	 * throws.
	 */
	private static GameStatus parseStatus(int data) {
		GameStatus status;
		switch(data)
		{
		    case 0:
		        status = GameStatus.INITIALIZING;
		    break;
		    case 1:
		        status = GameStatus.WAITING;
		    break;
		    case 2:
		        status = GameStatus.INPROGRESS;
		    break;
		    case 3:
		        status = GameStatus.FINISHED;
		    break;
		    case 4:
		        status = GameStatus.WAITING_IN_LOBBY;
		    break;
		    case 5:
		        status = GameStatus.FATAL_ERROR;
		    break;
		    default:
                throw new GameException(GameException.ERROR_UNPARSABLE_DATA, "Unknown game status " + data);
		}
		return status;
	}    
}
